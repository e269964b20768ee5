package com.fenrano.api

import com.torsavio.library.map.entity.NavRoute

/** Result of a route search: the route, or why there is none. */
interface OnRouteSearchListener {
    fun onRouteInfo(navRoute: NavRoute?)
    fun onFail(msg: String?)
}
