/*
 * Static entry points for a host app. init passes context, mode, token and order id to
 * SafetyGuardCore and records the mode, setToken forwards a refreshed token, and start places a
 * draggable guard on an activity.
 */
package com.torsavio.safetyguard.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.fenrano.api.SafetyGuardCore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 类 SafetyGuardManager 针对外部(宿主)开发者提供的 api 方法定义
 *
 */

public class SafetyGuardManager {

	/**
	 * 乘客类型
	 */
	public static final int ROLE_PASSENGER = 0;

	/**
	 * 司机类型
	 */
	public static final int ROLE_DRIVER = 1;

	/**
	 * 会话状态 进行中
	 */
	public static final int STATUS_ACTIVE = 1;

	/**
	 * 会话状态 暂停
	 */
	public static final int STATUS_PAUSED = 2;

	/**
	 * 会话状态 终止
	 */
	public static final int STATUS_STOPPED = 3;

	private static int currentMode;

	@Retention(RetentionPolicy.SOURCE)
	private @interface ModeDef {
	}

	/**
	 * 初始化
	 */
	public static void init(@NonNull Context context, int mode, String accessToken, String orderId) {
		SafetyGuardCore.getInstance().init(context, mode, accessToken, orderId);
		// Stored only after the core init call returns, so an init that throws leaves the previous
		// mode.
		currentMode = mode;
	}

	/**
	 * 更新token
	 */
	public static void setToken(String token) {
		SafetyGuardCore.getInstance().setToken(token);
	}

	/**
	 * 启动：在页面上显示可拖动的安全卫士
	 */
	public static void start(FragmentActivity activity, ParametersCallback parametersCallback,  SceneEventListener eventListener) {
		// The guard view picks its implementation from SafetyGuardCore's role in its constructor
		// and throws IllegalStateException for any role other than passenger or driver.
		SafetyGuardView guardView = new SafetyGuardView(activity);
		guardView.setParametersCallback(parametersCallback);
		guardView.setSceneEventListener(eventListener);
		FloatDragLayout dragLayout = new FloatDragLayout(activity);
		dragLayout.addDragView(guardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Attaches to the activity's content frame; each call adds another layout with its own
		// guard.
		dragLayout.attachTo((ViewGroup) activity.findViewById(android.R.id.content));
	}
}
