/*
 * Carries a saved argument array and, when run is called, forwards that array to
 * ToolItemClickListener.onItemClickAroundBody. It ignores run's own argument and always returns
 * null.
 */
package com.torsavio.module.business.ui.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class MainActivityClickHandler extends AroundClosure {
    public MainActivityClickHandler(Object[] insideClassParams) {
        super(insideClassParams);
    }

    @Override
    public Object run(Object[] insideParams) {
        Object[] stateParams = state;
        // The array passed to the constructor must be ordered as listener, adapter, view, boxed
        // position, join point. A shorter array or a wrong type fails here, and the position is
        // unboxed, so an Integer 3 becomes 3.
        ToolItemClickListener.onItemClickAroundBody((ToolItemClickListener)stateParams[0], (BaseQuickAdapter)stateParams[1], (View)stateParams[2], Conversions.intValue(stateParams[3]), (JoinPoint)stateParams[4]);
        return null;
    }
}
