/*
 * Carries a saved argument array and, when run is called, forwards it to
 * ChangeMobileClickListener.onClickAroundBody. It ignores run's argument and always returns null.
 */
package com.torsavio.module.login;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class UpdateMobileClickHandler extends AroundClosure {
    public UpdateMobileClickHandler(Object[] insideClassParams) {
        super(insideClassParams);
    }

    @Override
    public Object run(Object[] insideParams) {
        Object[] stateParams = state;
        // The constructor's array must hold listener, view and join point in that order.
        ChangeMobileClickListener.onClickAroundBody((ChangeMobileClickListener)stateParams[0], (View)stateParams[1], (JoinPoint)stateParams[2]);
        return null;
    }
}
