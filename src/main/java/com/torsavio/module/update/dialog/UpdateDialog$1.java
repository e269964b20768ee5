package com.torsavio.module.update.dialog;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;

/**
 * Update-now click handler; the click passes through ViewClickAspect before the listener runs.
 */
class UpdateDialog$1 implements View.OnClickListener {
	 private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("UpdateDialog.java",UpdateDialog$1.class);
		joinPoint=factory.makeSJP("method-execution",
							   factory.makeMethodSig("1","onClick","com.torsavio.module.update.dialog.UpdateDialog$2","android.view.View","v","","void"),68);
	}
	final  UpdateDialog dialog;
	UpdateDialog$1(UpdateDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public  void onClick(View v){
		JoinPoint joinPoint0=Factory.makeJP(joinPoint,this,this,v);
		// click is routed through the aspect, which runs onClickBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new UpdateListenerClickJob(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(69648));

	}

	static final  void onClickBody(UpdateDialog$1 outerthis,View v,JoinPoint joinPoint0){
		// With no listener set, the click does nothing and the dialog stays open.
		if(outerthis.dialog.updateListener!=null){
			outerthis.dialog.updateListener.onClick(v);
		}
	}
}
