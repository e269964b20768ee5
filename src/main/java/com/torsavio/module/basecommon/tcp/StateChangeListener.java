package com.torsavio.module.basecommon.tcp;

public interface StateChangeListener {
    /**
     * The flag tells the listener whether the new state is a reconnect.
     */
    void onStateChanged(boolean isReconnecting);
}
