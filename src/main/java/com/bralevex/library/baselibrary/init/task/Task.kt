package com.bralevex.library.baselibrary.init.task

import android.content.Context

/** One start-up step run by the TaskDispatcher. */
abstract class Task {
    /** The application context, set when the task is added to a dispatcher. */
    lateinit var mContext: Context
        /**
         * Set by TaskDispatcher.addTask. Reading it in a task that was never added throws.
         */
        internal set

    /**
     * Runs on a CPU executor thread, not on main. Anything thrown is reported, not rethrown.
     */
    abstract fun run()

    /** Tasks that must have finished before this one starts; null or empty for none. */
    open fun dependsOn(): MutableList<Class<out Task>>? = null
}
