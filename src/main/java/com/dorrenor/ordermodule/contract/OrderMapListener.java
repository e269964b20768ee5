/*
 * Route events keyed by type and code, plus a nested check on whether a route is allowed.
 */
package com.dorrenor.ordermodule.contract;

public interface OrderMapListener {

    void onRouteEvent(int type, int code);

    public interface RouteGuard {
        boolean isRouteAllowed(int type, int code);
    }
}
