/*
 * Requests microphone access for the permission screen's recording row. A click is turned into a
 * join point and passed to ViewClickAspect.checkDelay. The request lives in onClickAroundBody and
 * runs only through the aspect.
 */
package com.torsavio.module.login;

import android.Manifest;
import android.view.View;
import androidx.core.app.ActivityCompat;

import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Microphone row click: asks for the recording permission.
 */
class RecordPermissionClickListener implements View.OnClickListener {
	/**
	 * Made once when the class loads; each click's join point is built from it.
	 */
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("LoginPermissionActivity.kt", RecordPermissionClickListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.login.RecordPermissionClickListener", "android.view.View", "v", "", "void"), 25);
	}
	final LoginPermissionActivity activity;
	RecordPermissionClickListener(LoginPermissionActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new RecordPermissionClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(RecordPermissionClickListener outerthis, View v, JoinPoint joinPoint0) {
		// Request code 2; the activity's result handler refreshes every row, so the code only
		// tells this request apart from location's code 1.
		ActivityCompat.requestPermissions(outerthis.activity, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
	}
}
