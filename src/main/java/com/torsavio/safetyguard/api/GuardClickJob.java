/*
 * Closure that the click aspect runs to invoke SafetyGuardView.onClickBody, unpacking the saved
 * state as guard view, clicked view and join point.
 */
package com.torsavio.safetyguard.api;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class GuardClickJob extends AroundClosure{
	public GuardClickJob(Object[] args){
		super(args);
	}
	@Override
	public Object run(Object[] args){
		Object[] saved = state;
		SafetyGuardView.onClickBody((SafetyGuardView)saved[0],(View)saved[1],(JoinPoint)saved[2]);
		return null;
	}
}
