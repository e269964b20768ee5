package com.torsavio.module.business.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bralevex.library.aop.aspect.ViewClickAspect;
import com.fenrano.api.MessageRouter;
import com.torsavio.module.basecommon.response.driver.EventMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Row click of a message list: opens the row's message through MessageRouter, after the click
 * passes ViewClickAspect.
 */
class MessageRowClickListener implements View.OnClickListener {
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("MessageListAdapter.kt", MessageRowClickListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.module.business.ui.adapter.MessageRowClickListener", "android.view.View", "v", "", "void"), 23);
	}
	final MessageListAdapter adapter;
	final EventMessage message;
	MessageRowClickListener(MessageListAdapter adapter, EventMessage message) {
		this.adapter = adapter;
		this.message = message;
	}
	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new MessageListClickHandler(new Object[]{
			this,
			v,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onClickAroundBody(MessageRowClickListener outerthis, View v, JoinPoint joinPoint0) {
		Context context = outerthis.adapter.getContext();
		if (context instanceof Activity) {
			MessageRouter.INSTANCE.dispatchEvent(outerthis.message, (Activity) context);
		}
	}
}
