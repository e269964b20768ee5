/*
 * Carries a saved argument array and, when run is called, forwards it to
 * HomeMessageItemClickListener.onItemClickAroundBody. It ignores run's argument and always returns
 * null.
 */
package com.torsavio.module.business.ui.fragments;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class HomePageMsgFragmentClickHandler extends AroundClosure {
    public HomePageMsgFragmentClickHandler(Object[] insideClassParams) {
        super(insideClassParams);
    }

    @Override
    public Object run(Object[] insideParams) {
        Object[] stateParams = state;
        // The array must be ordered as listener, adapter, view, boxed position, join point. The
        // position is unboxed to an int, so an Integer 1 becomes 1, and a wrong order fails at a
        // cast.
        HomeMessageItemClickListener.onItemClickAroundBody((HomeMessageItemClickListener)stateParams[0], (BaseQuickAdapter)stateParams[1], (View)stateParams[2], Conversions.intValue(stateParams[3]), (JoinPoint)stateParams[4]);
        return null;
    }
}
