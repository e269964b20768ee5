/*
 * Base for map fragments that take order details. createFragment returns a new OrderBDMapFragment
 * when given its TAG, and null for any other tag, including null.
 */
package com.dorrenor.ordermodule.fragments;

import com.dorrenor.ordermodule.contract.OrderDetailCallback;
import com.bralevex.library.baselibrary.base.BaseFragment;

public abstract class BaseMapFragment extends BaseFragment implements OrderDetailCallback {

    public static  BaseMapFragment createFragment(String tag) {
        if (OrderBDMapFragment.TAG.equals(tag)) {
            return OrderBDMapFragment.newInstance();
        }
        return null;
    }
}
