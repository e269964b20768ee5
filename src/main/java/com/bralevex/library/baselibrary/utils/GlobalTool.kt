package com.bralevex.library.baselibrary.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object GlobalTool {

    /** Handler on the main thread. */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * getOrPut can build a second executor when two first calls for one name race. Only the stored
     * one is returned, and the other never starts a thread.
     */
    private val executors = ConcurrentHashMap<String, ExecutorService>()

    /**
     * One single-thread executor per [name], kept for the life of the process: work submitted
     * under the same name runs one task at a time, in submission order, on a thread named [name].
     * The threads are daemons, so an idle executor never keeps the process alive.
     */
    @JvmStatic
    fun getExecutor(name: String): ExecutorService = executors.getOrPut(name) {
        Executors.newSingleThreadExecutor { r -> Thread(r, name).apply { isDaemon = true } }
    }
}
