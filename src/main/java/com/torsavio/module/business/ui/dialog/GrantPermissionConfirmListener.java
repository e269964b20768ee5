package com.torsavio.module.business.ui.dialog;

import android.view.View;

import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Confirm click: closes the dialog and runs its confirm listener; routed through ViewClickAspect.
 */
class GrantPermissionConfirmListener implements View.OnClickListener {
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("GrantPermissionDialog.kt", GrantPermissionConfirmListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.business.ui.dialog.GrantPermissionConfirmListener", "android.view.View", "v", "", "void"), 23);
	}
	final GrantPermissionDialog dialog;
	GrantPermissionConfirmListener(GrantPermissionDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new GrantPermissionConfirmClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(GrantPermissionConfirmListener outerthis, View v, JoinPoint joinPoint0) {
		outerthis.dialog.dismiss();
		if (outerthis.dialog.getConfirmListener() != null) {
			outerthis.dialog.getConfirmListener().invoke();
		}
	}
}
