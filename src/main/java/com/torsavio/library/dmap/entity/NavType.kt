package com.torsavio.library.dmap.entity

/** Why navigation is opened: to show a finished or pending order, or to drive an active one. */
enum class NavType { NavTypeNormal, NavTypeOrder }
