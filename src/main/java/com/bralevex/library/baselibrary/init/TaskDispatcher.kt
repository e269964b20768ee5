package com.bralevex.library.baselibrary.init

import android.content.Context
import com.bralevex.library.baselibrary.init.task.Task
import com.bralevex.library.baselibrary.utils.BuglyUtil
import com.bralevex.library.util.concurrent.GlobalExecutor
import java.util.concurrent.CountDownLatch

/**
 * Runs start-up tasks on the CPU executor: a task is submitted once every task it depends on
 * has finished, independent tasks run in parallel, and await() blocks until all have finished.
 * A task that throws is reported and counts as finished, so its dependants still run.
 */
class TaskDispatcher private constructor() {
    private val tasks = mutableListOf<Task>()
    private val submitted = HashSet<Task>()
    private val finished = HashSet<Class<out Task>>()
    private var latch = CountDownLatch(0)

    fun addTask(task: Task): TaskDispatcher {
        // init must be called first; otherwise this throws.
        task.mContext = context ?: throw IllegalStateException("TaskDispatcher.init(context) first")
        tasks.add(task)
        return this
    }

    fun start() {
        checkNoCycle()
        // The latch counts every added task, including ones that fail, so await() returns once all
        // have run.
        latch = CountDownLatch(tasks.size)
        submitReady()
    }

    /** Blocks the calling thread until every added task has run. */
    fun await() {
        latch.await()
    }

    /** Dependencies on task classes never added are ignored. */
    private fun dependencies(task: Task): List<Class<out Task>> =
        task.dependsOn().orEmpty().filter { dep -> tasks.any { it.javaClass == dep } }

    @Synchronized
    private fun submitReady() {
        // Synchronized together with the submitted set, so two tasks finishing at once never
        // submit the same ready task twice.
        tasks.filter { it !in submitted && finished.containsAll(dependencies(it)) }.forEach { task ->
            submitted.add(task)
            GlobalExecutor.getCPUExecutor(TAG).execute { runTask(task) }
        }
    }

    private fun runTask(task: Task) {
        try {
            task.run()
        } catch (e: Throwable) {
            BuglyUtil.postCatchedException(Throwable("$TAG ${task.javaClass.simpleName} => ", e))
        } finally {
            // Keyed by class. This is recorded before submitReady so dependants see the task as
            // finished. With two tasks of one class, a dependant may start after the first one.
            synchronized(this) { finished.add(task.javaClass) }
            // This runs in finally, so a throwing task still releases await().
            latch.countDown()
            submitReady()
        }
    }

    /** Fails at start rather than letting await() hang on tasks that wait on each other. */
    private fun checkNoCycle() {
        val resolved = HashSet<Class<out Task>>()
        var pending = tasks.toList()
        while (pending.isNotEmpty()) {
            // Example: A depends on B and B depends on A. Neither is ever ready, so the check
            // fails and lists both.
            val ready = pending.filter { resolved.containsAll(dependencies(it)) }
            check(ready.isNotEmpty()) { "Cyclic task dependencies: ${pending.map { it.javaClass.simpleName }}" }
            ready.forEach { resolved.add(it.javaClass) }
            pending = pending - ready
        }
    }

    companion object {
        private const val TAG = "TaskDispatcher"
        /**
         * Shared by every dispatcher created afterwards.
         */
        private var context: Context? = null

        /** Keeps the application context handed to every task; call before createInstance(). */
        @JvmStatic
        fun init(context: Context) {
            // The application context keeps no activity alive. The given context is used when it
            // has no application context.
            this.context = context.applicationContext ?: context
        }

        @JvmStatic
        fun createInstance(): TaskDispatcher = TaskDispatcher()
    }
}
