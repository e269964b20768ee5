/*
 * Starts the overlay permission flow from the permission screen's floating-window row. Clicks
 * reach ViewClickAspect.checkDelay as join points. onClickAroundBody, run through the aspect,
 * hands the work to the activity.
 */
package com.torsavio.module.login;

import android.view.View;

import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Floating-window row click: opens the system screen for the overlay permission.
 */
class WindowPermissionClickListener implements View.OnClickListener {
	/**
	 * Static description of onClick created at class load.
	 */
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("LoginPermissionActivity.kt", WindowPermissionClickListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.login.WindowPermissionClickListener", "android.view.View", "v", "", "void"), 26);
	}
	final LoginPermissionActivity activity;
	WindowPermissionClickListener(LoginPermissionActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new WindowPermissionClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(WindowPermissionClickListener outerthis, View v, JoinPoint joinPoint0) {
		// The activity owns the request so its callback can redraw the rows when the settings
		// screen returns.
		outerthis.activity.requestWindowPermission();
	}
}
