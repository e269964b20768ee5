/*
 * Wraps one Action value that is fixed at construction and exposed only through a getter, since no
 * setter exists.
 */
package com.torsavio.module.basecommon.event;

public class MainAction {

    Action action;

    public MainAction(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public enum Action{
       ACTION_START,ACTION_STOP,ACTION_START_DIRECTLY
    }


}
