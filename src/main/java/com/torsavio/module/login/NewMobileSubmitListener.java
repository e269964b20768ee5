/*
 * Validates the new number on the input screen before sending it. onClick turns the tap into a
 * join point for ViewClickAspect.checkDelay. onClickAroundBody, run through the aspect, reads the
 * field and calls the activity's updateMobile.
 */
package com.torsavio.module.login;

import android.view.View;
import android.widget.EditText;

import com.bralevex.library.aop.aspect.ViewClickAspect;
import com.dorrenor.widget.toast.ToastUtil;
import com.torsavio.module.business.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Submit click: checks the number is 11 digits starting with 1, then sends it.
 */
class NewMobileSubmitListener implements View.OnClickListener {
	/**
	 * Built once at class load and reused for every click's join point.
	 */
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("InputNewMobileActivity.kt", NewMobileSubmitListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.login.NewMobileSubmitListener", "android.view.View", "v", "", "void"), 19);
	}
	final InputNewMobileActivity activity;
	NewMobileSubmitListener(InputNewMobileActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new InputNewMobileClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(NewMobileSubmitListener outerthis, View v, JoinPoint joinPoint0) {
		EditText input = outerthis.activity.findViewById(R.id.et_new_mobile);
		// Trimmed, so surrounding spaces do not fail the check.
		String mobile = input.getText().toString().trim();
		// matches needs the whole string: 13812345678 passes, while 23812345678, 10 digits or 12
		// digits toast the invalid-number message and send nothing.
		if (!mobile.matches("1\\d{10}")) {
			ToastUtil.show(outerthis.activity.getString(R.string.home_mobile_invalid));
			return;
		}
		outerthis.activity.updateMobile(mobile);
	}
}
