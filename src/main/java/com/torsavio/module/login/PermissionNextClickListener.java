/*
 * Leaves the permission screen for the home screen. onClick wraps the tap in a join point for
 * ViewClickAspect.checkDelay. onClickAroundBody, which the aspect runs, performs the move without
 * checking any permission.
 */
package com.torsavio.module.login;

import android.view.View;

import com.bralevex.library.aop.aspect.ViewClickAspect;
import com.bralevex.library.baselibrary.utils.JumpUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Next click: goes on to the home screen and closes this one.
 */
class PermissionNextClickListener implements View.OnClickListener {
	/**
	 * One static description of onClick, built when the class loads.
	 */
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("LoginPermissionActivity.kt", PermissionNextClickListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.login.PermissionNextClickListener", "android.view.View", "v", "", "void"), 27);
	}
	final LoginPermissionActivity activity;
	PermissionNextClickListener(LoginPermissionActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new PermissionNextClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(PermissionNextClickListener outerthis, View v, JoinPoint joinPoint0) {
		JumpUtil.INSTANCE.gotoMainActivity();
		// Finishing after the jump removes the permission screen from the back stack, so back from
		// home does not return here.
		outerthis.activity.finish();
	}
}
