/*
 * Handles the change-number tap on UpdateMobileActivity. onClick wraps each click in a join point
 * and passes it to ViewClickAspect.checkDelay. Only onClickAroundBody, reached through the aspect,
 * opens InputNewMobileActivity.
 */
package com.torsavio.module.login;

import android.content.Intent;
import android.view.View;

import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Change click: opens the screen that takes the new number.
 */
class ChangeMobileClickListener implements View.OnClickListener {
	/**
	 * Describes onClick once per class load; each click's join point is built from it.
	 */
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("UpdateMobileActivity.kt", ChangeMobileClickListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.login.ChangeMobileClickListener", "android.view.View", "v", "", "void"), 20);
	}
	final UpdateMobileActivity activity;
	ChangeMobileClickListener(UpdateMobileActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new UpdateMobileClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(ChangeMobileClickListener outerthis, View v, JoinPoint joinPoint0) {
		// Started from the held activity, so back returns there, where onResume reads the number
		// again.
		outerthis.activity.startActivity(new Intent(outerthis.activity, InputNewMobileActivity.class));
	}
}
