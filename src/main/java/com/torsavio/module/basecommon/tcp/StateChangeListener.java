package com.torsavio.module.basecommon.tcp;

public interface StateChangeListener {
    /**
     * The flag tells the listener whether every cached message was sent again.
     */
    void onStateChanged(boolean isSuccess);
}
