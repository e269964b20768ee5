package com.torsavio.module.business.ui.activity;

import android.view.View;
import androidx.annotation.NonNull;

import com.bralevex.library.aop.aspect.ViewClickAspect;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse;
import com.torsavio.module.business.ui.fragments.SystemMsgFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Tools grid item click: opens the clicked tool (SystemMsgFragment.openTool) once the click passes ViewClickAspect.
 */
class ToolItemClickListener implements OnItemClickListener {
	private static JoinPoint.StaticPart joinPoint = null;
	static {
		initJoinPoint();
	}
	private static void initJoinPoint() {
		Factory factory = new Factory("MainActivity.kt", ToolItemClickListener.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onItemClick", "com.torsavio.module.business.ui.activity.ToolItemClickListener",
						"com.chad.library.adapter.base.BaseQuickAdapter:android.view.View:int", "adapter:view:position", "", "void"), 131);
	}
	final MainActivity activity;
	ToolItemClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
		Object boxed = Conversions.intObject(position);
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, new Object[]{adapter, view, boxed});
		// click is routed through the aspect, which runs onItemClickAroundBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new MainActivityClickHandler(new Object[]{
			this,
			adapter,
			view,
			boxed,
			joinPoint0
		}).linkClosureAndJoinPoint(4112));
	}

	static final void onItemClickAroundBody(ToolItemClickListener outerthis, BaseQuickAdapter adapter, View view, int position, JoinPoint joinPoint0) {
		Object item = adapter.getItemOrNull(position);
		if (item instanceof QueryToolsResponse) {
			QueryToolsResponse tool = (QueryToolsResponse) item;
			SystemMsgFragment.openTool(tool.getAppCode(), tool.getSkipId());
		}
	}
}
