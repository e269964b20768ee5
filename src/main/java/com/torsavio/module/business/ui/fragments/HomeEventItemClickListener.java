package com.torsavio.module.business.ui.fragments;

import android.view.View;
import androidx.annotation.NonNull;

import com.bralevex.library.aop.aspect.ViewClickAspect;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenrano.api.MessageRouter;
import com.torsavio.module.basecommon.response.driver.EventMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Home card event click: opens the event through MessageRouter once the click passes ViewClickAspect.
 */
class HomeEventItemClickListener implements OnItemClickListener {
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("HomePageActivityFragment.kt", HomeEventItemClickListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onItemClick", "com.torsavio.module.business.ui.fragments.HomeEventItemClickListener",
						"com.chad.library.adapter.base.BaseQuickAdapter:android.view.View:int", "adapter:view:position", "", "void"), 12);
	}
	final HomePageActivityFragment fragment;
	HomeEventItemClickListener(HomePageActivityFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
		Object boxed = Conversions.intObject(position);
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, new Object[]{adapter, view, boxed});
		// click is routed through the aspect, which runs onItemClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new HomePageActivityFragmentClickHandler(new Object[]{
			this,
			adapter,
			view,
			boxed,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onItemClickAroundBody(HomeEventItemClickListener outerthis, BaseQuickAdapter adapter, View view, int position, JoinPoint joinPoint0) {
		Object item = adapter.getItemOrNull(position);
		if (item instanceof EventMessage && outerthis.fragment.getActivity() != null) {
			MessageRouter.INSTANCE.dispatchEvent((EventMessage) item, outerthis.fragment.getActivity());
		}
	}
}
