/*
 * Declares an empty final class that holds no state and defines no behaviour.
 */
package com.torsavio.module.basecommon.event;

public final class EventTag {


}
