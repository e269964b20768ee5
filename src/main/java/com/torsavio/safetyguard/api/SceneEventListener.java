package com.torsavio.safetyguard.api;

/**
 * 类 SceneEventListener 事件回调
 */
public abstract class SceneEventListener {

	/**
	 * 会话开始
	 */
	public void onSceneStart() {
	}

	/**
	 * 会话结束
	 */
	public void onSceneEnd() {
	}

	/**
	 * 入口隐藏
	 */
	public void onSceneDismiss() {
	}

	/**
	 * 入口显示
	 */
	public void onSceneResume() {
	}

	/**
	 * 消息发送
	 */
	public abstract void onSceneMessage(String message);

	/**
	 * 数据上报
	 */
	public abstract void onSceneReport(String reportExtras, String reportInfo, int errorCode);

}
