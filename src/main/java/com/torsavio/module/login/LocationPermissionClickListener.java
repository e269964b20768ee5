/*
 * Requests precise location for the permission screen's location row. Each click becomes a join
 * point handed to ViewClickAspect.checkDelay. The request itself sits in onClickAroundBody, which
 * runs only if the aspect lets the click through.
 */
package com.torsavio.module.login;

import android.Manifest;
import android.view.View;
import androidx.core.app.ActivityCompat;

import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Location row click: asks for the precise location permission.
 */
class LocationPermissionClickListener implements View.OnClickListener {
	/**
	 * Static description of onClick, made once when the class loads.
	 */
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("LoginPermissionActivity.kt", LocationPermissionClickListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.login.LocationPermissionClickListener", "android.view.View", "v", "", "void"), 24);
	}
	/**
	 * The screen that asks and later receives the result.
	 */
	final LoginPermissionActivity activity;
	LocationPermissionClickListener(LoginPermissionActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new LocationPermissionClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(LocationPermissionClickListener outerthis, View v, JoinPoint joinPoint0) {
		// Request code 1; LoginPermissionActivity redraws every row on any result without reading
		// the code.
		ActivityCompat.requestPermissions(outerthis.activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
	}
}
