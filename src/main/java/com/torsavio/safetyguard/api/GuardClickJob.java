package com.torsavio.safetyguard.api;

import android.view.View;

import com.fenrano.api.JoinPointClosure;

import org.aspectj.lang.JoinPoint;

public class GuardClickJob extends JoinPointClosure{
	public GuardClickJob(Object[] args){
		super(args);
	}
	@Override
	public Object proceed(Object[] args){
		Object[] saved = state;
		// The state order {view, clicked view, join point} must match the order onClick packs it.
		SafetyGuardView.onClickBody((SafetyGuardView)saved[0],(View)saved[1],(JoinPoint)saved[2]);
		return null;
	}
}
