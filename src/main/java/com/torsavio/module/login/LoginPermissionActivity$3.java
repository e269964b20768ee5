package com.torsavio.module.login;

import android.view.View;

import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Floating-window row click: opens the system screen for the overlay permission.
 */
class LoginPermissionActivity$3 implements View.OnClickListener {
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("LoginPermissionActivity.kt", LoginPermissionActivity$3.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.login.LoginPermissionActivity$3", "android.view.View", "v", "", "void"), 26);
	}
	final LoginPermissionActivity activity;
	LoginPermissionActivity$3(LoginPermissionActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new LoginPermissionClickHandler3(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(LoginPermissionActivity$3 outerthis, View v, JoinPoint joinPoint0) {
		outerthis.activity.requestWindowPermission();
	}
}
