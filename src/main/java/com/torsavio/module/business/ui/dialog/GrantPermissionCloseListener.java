package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Close click: closes the dialog without asking for the permission.
 */
class GrantPermissionCloseListener implements View.OnClickListener {
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("GrantPermissionDialog.kt", GrantPermissionCloseListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.business.ui.dialog.GrantPermissionCloseListener", "android.view.View", "v", "", "void"), 25);
	}
	final GrantPermissionDialog dialog;
	GrantPermissionCloseListener(GrantPermissionDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new GrantPermissionCloseClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(GrantPermissionCloseListener outerthis, View v, JoinPoint joinPoint0) {
		outerthis.dialog.dismiss();
	}
}
