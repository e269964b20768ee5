package com.torsavio.module.update.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

/**
 * Unpacks the saved state array as {handler, clicked view, join point}; the order must match
 * UpdateDialog.UpdateNowClickListener.onClick.
 */
public class UpdateListenerClickJob extends AroundClosure{
	public UpdateListenerClickJob(Object[] args){
		super(args);
	}
	@Override
	public Object run(Object[] args){
		Object[] saved = state;
		UpdateDialog.UpdateNowClickListener.onClickBody((UpdateDialog.UpdateNowClickListener)saved[0],(View)saved[1],(JoinPoint)saved[2]);
		return null;
	}
}
