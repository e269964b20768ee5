/*
 * Draggable guard widget that hands almost all behaviour to a role-specific GuardImpl chosen at
 * construction, either PassengerGuardImpl or DriverGuardImpl. It forwards lifecycle, size,
 * visibility and drag changes to that delegate and exposes the host callbacks through the
 * GuardHost getters. Clicks go through ViewClickAspect.checkDelay with a GuardClickJob that calls
 * onClickBody. onClickBody reports scene start, and reports scene end when the delegate handles
 * the click. FloatDragLayout drives setDraggingStatus and setGuardPosition from its drag callback.
 */
package com.torsavio.safetyguard.api;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import com.fenrano.api.GuardContract;
import com.fenrano.api.GuardImpl;
import org.aspectj.runtime.reflect.Factory;
import com.fenrano.api.PassengerGuardImpl;
import com.fenrano.api.SafetyGuardCore;
import com.torsavio.safetyguard.ui.driver.DriverGuardImpl;
import com.bralevex.library.aop.aspect.ViewClickAspect;

import org.aspectj.lang.JoinPoint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 安全卫士角色
 */
public class SafetyGuardView extends FrameLayout implements View.OnClickListener, GuardContract.GuardHost {

	/**
	 * 贴边侧-左侧
	 */
	public static final int SIDE_LEFT = 1;

	/**
	 * 贴边侧-右侧
	 */
	public static final int SIDE_RIGHT = 2;

	/**
	 * Static description of onClick, built once when the class loads.
	 */
	private static JoinPoint.StaticPart joinPoint = null;

	private ParametersCallback parametersCallback;
	private SceneEventListener sceneListener;
	private GuardImpl guardImpl;
	private boolean dragging;

	static {
		initJoinPoint();
	}

	public SafetyGuardView(Context context) {
		super(context);
		initDelegate();
	}

	private static void initJoinPoint() {
		Factory factory = new Factory("SafetyGuardView.java", SafetyGuardView.class);
		joinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.torsavio.safetyguard.api.SafetyGuardView", "android.view.View", "v", "", "void"), 80);
	}

	/**
	 * onSceneStart fires on every click that reaches here, and onSceneEnd only when handleClick
	 * returns true. The listener field is read again afterwards, so a listener replaced during
	 * handleClick receives the end event.
	 */
	static final void onClickBody(SafetyGuardView view, View v, JoinPoint joinPoint0) {
		SceneEventListener listener = view.sceneListener;
		if (listener != null) {
			listener.onSceneStart();
		}
		if (view.guardImpl.handleClick()) {
			SceneEventListener endListener = view.sceneListener;
			if (endListener != null) {
				endListener.onSceneEnd();
			}
		}
	}

	/**
	 * The guard is disabled while dragging. onDragEnd fires only on a change from true to false,
	 * but onDragStart fires on every call with true, so two calls with true in a row call it
	 * twice.
	 */
	protected void setDraggingStatus(boolean dragging) {
		setGuardEnabled(!dragging);
		if (this.dragging && !dragging) {
			guardImpl.onDragEnd();
		}
		this.dragging = dragging;
		if (this.dragging) {
			guardImpl.onDragStart();
		}
	}

	/**
	 * 自动实现回调
	 *
	 * @param parametersCallback
	 */
	public void setParametersCallback(ParametersCallback parametersCallback) {
		// Null is ignored, so a callback set earlier stays in place.
		if (parametersCallback == null) {
			return;
		}
		this.parametersCallback = parametersCallback;
	}

	/**
	 * 事件回调
	 *
	 * @param sceneListener
	 */
	public void setSceneEventListener(SceneEventListener sceneListener) {
		// Unlike the parameters callback, null here clears the listener.
		this.sceneListener = sceneListener;
	}

	@Override
	public ParametersCallback getParametersCallback() {
		return parametersCallback;
	}

	@Override
	public SceneEventListener getSceneEventListener() {
		return sceneListener;
	}

	public View getShield() {
		return guardImpl.getShield();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		guardImpl.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		JoinPoint joinPoint0 = Factory.makeJP(joinPoint, this, this, v);
		// click is routed through the aspect, which runs onClickBody after its delay check
		ViewClickAspect.aspectOf().checkDelay(new GuardClickJob(new Object[]{
				this,
				v,
				joinPoint0
		}).linkClosureAndJoinPoint(69648));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		guardImpl.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		guardImpl.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Passes the new visibility value on to the delegate.
		guardImpl.setVisibility(visibility);
	}

	/**
	 * 是否可拖动
	 */
	public boolean canDrag() {
		return guardImpl.canDrag();
	}

	@Override
	public void setGuardEnabled(boolean enabled) {
		guardImpl.setGuardEnabled(enabled);
	}

	public int getStickyBorderSide() {
		return guardImpl.getStickyBorderSide();
	}

	/**
	 * 正在拖拽状态
	 */
	@Override
	public boolean isDragging() {
		return dragging;
	}

	/**
	 * 指定guard的位置, 可以吸附在 侧边
	 */
	public void setGuardPosition(int position) {
		guardImpl.setGuardPosition(position);
	}

	/**
	 * 报警锁定状态中（吸边状态）
	 */
	public boolean isLocked() {
		return guardImpl.isLocked();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		guardImpl.refresh();
	}


	public SafetyGuardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDelegate();
	}

	public SafetyGuardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDelegate();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public SafetyGuardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initDelegate();
	}

	@Retention(RetentionPolicy.SOURCE)
	private @interface RoleDef {
	}

	/**
	 * Runs from every constructor, so guardImpl is set before any other method can use it; the
	 * role is read from SafetyGuardCore at that moment.
	 */
	private void initDelegate() {
		if (SafetyGuardCore.getInstance().getRole() == SafetyGuardManager.ROLE_PASSENGER) {
			guardImpl = new PassengerGuardImpl(this);
		} else if (SafetyGuardCore.getInstance().getRole() == SafetyGuardManager.ROLE_DRIVER) {
			guardImpl = new DriverGuardImpl(this);
		} else {
			throw new IllegalStateException("Role is wrong!");
		}
	}

}
