package com.torsavio.module.update.dialog;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;

/**
 * Close click handler; it is routed through ViewClickAspect the same way as the update click.
 */
class UpdateDialog$2 implements View.OnClickListener {
	 private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("UpdateDialog.java",UpdateDialog$2.class);
		joinPoint=factory.makeSJP("method-execution",
							   factory.makeMethodSig("1","onClick","com.torsavio.module.update.dialog.UpdateDialog$1","android.view.View","v","","void"),62);
	}
	final  UpdateDialog dialog;
	UpdateDialog$2(UpdateDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public  void onClick(View v){
		JoinPoint joinPoint0=Factory.makeJP(joinPoint,this,this,v);
		// click is routed through the aspect, which runs onClickBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new DismissClickJob(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(69648));

	}

	/**
	 * Runs after the aspect's delay check and dismisses the dialog.
	 */
	static final  void onClickBody(UpdateDialog$2 outerthis,View v,JoinPoint joinPoint0){
		outerthis.dialog.dismiss();
	}
}
