/*
 * Carries a saved argument array and, when run is called, forwards it to
 * MessageRowClickListener.onClickAroundBody. It ignores run's argument and always returns null.
 */
package com.torsavio.module.business.ui.adapter;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class MessageListClickHandler extends AroundClosure {
    public MessageListClickHandler(Object[] insideClassParams) {
        super(insideClassParams);
    }

    @Override
    public Object run(Object[] insideParams) {
        Object[] stateParams = state;
        // The constructor's array must hold listener, view and join point in that order, or the
        // casts fail.
        MessageRowClickListener.onClickAroundBody((MessageRowClickListener)stateParams[0], (View)stateParams[1], (JoinPoint)stateParams[2]);
        return null;
    }
}
