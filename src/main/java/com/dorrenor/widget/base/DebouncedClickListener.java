/*
 * Passes a click on to onDebouncedClick only when more than 500 ms have passed since the last
 * click this listener instance accepted, so each view needs its own instance.
 */
package com.dorrenor.widget.base;

import android.view.View;

/**
 * 防抖点击事件监听器
 * 防止用户快速连续点击某个按钮，避免执行重复操作
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final int DEBOUNCE_INTERVAL_MS = 500;
    private long lastClickTime = 0;

    /**
     * 点击事件处理，带有防抖动功能
     * @param view 被点击的视图
     */
    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // A rejected click does not update lastClickTime, so the window always counts from the
        // last accepted click: clicks at 0, 300 and 600 ms fire at 0 and 600.
        if (currentTime - lastClickTime > DEBOUNCE_INTERVAL_MS) {
            lastClickTime = currentTime;
            onDebouncedClick(view);
        }
    }

    /**
     * 实际的点击事件处理方法，由子类实现
     * @param view 被点击的视图
     */
    protected abstract void onDebouncedClick(View view);
}
