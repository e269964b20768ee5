/*
 * Checks that GlobalExecutor's CPU, scheduled and IO pools all run work on threads named with the
 * same first pool prefix, whatever name the caller passes in. Those threads must be non-daemon and
 * at normal priority.
 */
package com.bralevex.library.util.concurrent

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GlobalExecutorTest {
    @Test
    fun poolThreadsKeepTheFirstPrefixAndRunNonDaemonAtNormalPriority() {
        val threads = LinkedBlockingQueue<Thread>()
        GlobalExecutor.getCPUExecutor("OrderPage").execute { threads.put(Thread.currentThread()) }
        GlobalExecutor.getScheduledExecutor("MapPage").schedule({ threads.put(Thread.currentThread()) }, 10, TimeUnit.MILLISECONDS)
        // The IO task is submitted from a daemon, maximum-priority thread, so the checks below
        // show that pool threads do not take on the submitter's settings.
        Thread(Runnable { GlobalExecutor.getIOExecutor().execute { threads.put(Thread.currentThread()) } })
            .apply { isDaemon = true; priority = Thread.MAX_PRIORITY; start() }
        repeat(3) {
            val thread = threads.poll(5, TimeUnit.SECONDS)!!
            assertTrue(thread.name, thread.name.matches(Regex("GlobalExecutor-P1-T\\d+")))
            assertFalse(thread.isDaemon)
            assertEquals(Thread.NORM_PRIORITY, thread.priority)
        }
    }
}
