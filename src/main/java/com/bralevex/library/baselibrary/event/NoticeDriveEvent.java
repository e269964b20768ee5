package com.bralevex.library.baselibrary.event;

/**
 * The server noticed the driver's work state changed: the home screen refreshes work.
 */
public final class NoticeDriveEvent {


}
