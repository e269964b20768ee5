package com.torsavio.library.dmap.entity

/** Where an order came from: the partner platform (source 1) or any third party. */
enum class OrderSource { DIDI, THIRD }
