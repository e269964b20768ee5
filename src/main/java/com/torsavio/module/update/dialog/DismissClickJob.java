package com.torsavio.module.update.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

/**
 * Unpacks {handler, view, join point} in the same order UpdateDialog.CloseClickListener.onClick packs it.
 */
public class DismissClickJob extends AroundClosure{
	public DismissClickJob(Object[] args){
		super(args);
	}
	@Override
	public Object run(Object[] args){
		Object[] saved = state;
		UpdateDialog.CloseClickListener.onClickBody((UpdateDialog.CloseClickListener)saved[0],(View)saved[1],(JoinPoint)saved[2]);
		return null;
	}
}
