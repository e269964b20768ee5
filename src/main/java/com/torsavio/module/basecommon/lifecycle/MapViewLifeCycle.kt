package com.torsavio.module.basecommon.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torsavio.library.dmap.MapManager

/** Releases the map with its owner: the map and any navigation stop at ON_DESTROY. */
class MapViewLifeCycle(private val mapManager: MapManager?) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Unregisters before releasing so nothing calls back after destroy; with a null
            // manager only this happens.
            source.lifecycle.removeObserver(this)
            mapManager?.onDestroy()
        }
    }
}
