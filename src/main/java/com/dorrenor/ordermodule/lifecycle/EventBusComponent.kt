/*
 * Attached as an observer to a lifecycle, it registers the subscriber when that lifecycle is
 * created. On destruction it unregisters the subscriber and detaches itself, so the owner makes no
 * EventBus calls of its own.
 */
package com.dorrenor.ordermodule.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus

/** Keeps [subscriber] registered on the default EventBus from ON_CREATE until ON_DESTROY. */
class EventBusComponent(private val subscriber: Any) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val bus = EventBus.getDefault()
        when (event) {
            // The isRegistered check keeps a second ON_CREATE from registering twice, which
            // EventBus rejects with an exception.
            Lifecycle.Event.ON_CREATE -> if (!bus.isRegistered(subscriber)) bus.register(subscriber)
            Lifecycle.Event.ON_DESTROY -> {
                bus.unregister(subscriber)
                // Detaching leaves the destroyed lifecycle with no reference to this observer.
                source.lifecycle.removeObserver(this)
            }
            else -> Unit
        }
    }
}
