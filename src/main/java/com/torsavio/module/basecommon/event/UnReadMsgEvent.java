package com.torsavio.module.basecommon.event;

/**
 * The unread message count changed; listeners re-read it.
 */
public final class UnReadMsgEvent {


}
