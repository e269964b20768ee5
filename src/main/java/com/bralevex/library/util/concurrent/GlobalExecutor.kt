/*
 * Hands out three shared thread pools that are created lazily: a fixed-size CPU pool, a cached IO
 * pool and a scheduled pool. All three build their threads through one naming factory. Tasks that
 * the CPU pool or the scheduled pool rejects are logged and then passed to the IO pool. Each
 * getter writes its tag to a shared field before it returns the same pool instance, and the
 * factory reads that field once, when it is constructed during object initialization.
 */
package com.bralevex.library.util.concurrent

import android.util.Log
import androidx.annotation.NonNull
import com.bralevex.library.log.LogUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

/**
 * 获取线程池
 */
object GlobalExecutor {

    /**
     * CPU核心个数
     */
    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()

    /**
     * 当前核心线程最小为2个，最大为5个
     */
    internal val CORE_POOL_SIZE = max(2, min(CPU_COUNT - 1, 5))

    /**
     * WorkQueue 阻塞队列
     */
    internal val sPoolWorkQueue: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

    private const val TAG: String = "GlobalExecutor"

    // Must be initialized before sThreadFactory, whose constructor reads it
    private var sPageTag = TAG

    /**
     * Thread Factory 生产线程的工厂，对生成的线程设置自己的名字和线程的优先级
     */
    internal val sThreadFactory: DefaultThreadFactory = DefaultThreadFactory()
    /**
     * Reject Policy 拒绝策略，被拒绝的任务转交IO线程池执行
     */
    internal val sHandler: RejectedExecutionHandler = object : RejectedExecutionHandler {
        // The rejected task runs on the cached IO pool, which creates threads on demand; a null
        // task is only logged.
        override fun rejectedExecution(r: Runnable?, executor: ThreadPoolExecutor?) {
            Log.e(TAG, "Task rejected, too many task!")
            if (r != null) {
                sIOThreadPoolExecutor.execute(r)
            }
        }
    }

    private val sIOThreadPoolExecutor: ExecutorService by lazy {
        Executors.newCachedThreadPool(sThreadFactory)
    }
    /**
     * Created on the first getScheduledExecutor call, with CORE_POOL_SIZE core threads plus the
     * shared factory and handler.
     */
    private val sScheduledThreadPoolExecutor: ScheduledThreadPoolExecutor by lazy {
        LogUtil.i(TAG, "CORE_POOL_SIZE = ", CORE_POOL_SIZE)
        ScheduledThreadPoolExecutor(
            CORE_POOL_SIZE,
            sThreadFactory,
            sHandler
        )
    }
    private val sCPUThreadPoolExecutor: ThreadPoolExecutor by lazy {
        LogUtil.i(TAG, "CORE_POOL_SIZE = ", CORE_POOL_SIZE)
        // Core and maximum sizes are equal, so extra tasks wait in the unbounded shared queue
        // rather than adding threads; with 8 CPUs the size is min(7, 5) = 5, and with 2 CPUs it is
        // max(2, 1) = 2.
        ThreadPoolExecutor(
            CORE_POOL_SIZE,
            CORE_POOL_SIZE,
            KEEP_ALIVE_SECONDS.toLong(),
            TimeUnit.SECONDS,
            sPoolWorkQueue,
            sThreadFactory,
            sHandler
        ).apply {
            // Even core threads exit after 5 idle seconds, so an idle pool holds no threads.
            allowCoreThreadTimeOut(true)
        }
    }

    @NonNull
    @JvmStatic
    @JvmOverloads
    fun getCPUExecutor(@NonNull pageTag: String = TAG): ThreadPoolExecutor {
        // Only the shared field changes; every tag gets back the same pool instance.
        sPageTag = pageTag
        return sCPUThreadPoolExecutor
    }

    @NonNull
    @JvmStatic
    @JvmOverloads
    fun getIOExecutor(@NonNull pageTag: String = TAG): ExecutorService {
        sPageTag = pageTag
        return sIOThreadPoolExecutor
    }

    @NonNull
    @JvmStatic
    @JvmOverloads
    fun getScheduledExecutor(@NonNull pageTag: String = TAG): ScheduledThreadPoolExecutor {
        sPageTag = pageTag
        return sScheduledThreadPoolExecutor
    }

    internal class DefaultThreadFactory : ThreadFactory {

        /**
         * Uses the security manager's thread group when one is installed, otherwise the group of
         * the thread that builds the factory.
         */
        private val group: ThreadGroup? = run {
            val securityManager = System.getSecurityManager()
            if (securityManager != null) {
                securityManager.getThreadGroup()
            } else {
                Thread.currentThread().threadGroup
            }
        }
        private val threadNumber = AtomicInteger(1)
        /**
         * Joins the tag with a counter of constructed factories, so the first factory names its
         * threads GlobalExecutor-P1-T1, GlobalExecutor-P1-T2 and so on.
         */
        private val namePrefix: String = "$sPageTag-P${poolNumber.andIncrement}"

        @NonNull
        override fun newThread(@NonNull r: Runnable): Thread {
            // A stack size of 0 lets the JVM choose; the daemon flag and priority inherited from
            // the calling thread are reset to non-daemon and normal priority.
            return Thread(group, r, "$namePrefix-T${threadNumber.getAndIncrement()}", 0L).apply {
                LogUtil.i(TAG, "Current Thread Name is ", name)
                if (isDaemon) {
                    isDaemon = false
                }
                if (priority != Thread.NORM_PRIORITY) {
                    priority = Thread.NORM_PRIORITY
                }
            }
        }

        companion object {
            private val poolNumber = AtomicInteger(1)
        }
    }

    /**
     * As a const, its value is available to the lazy CPU pool initializer above it.
     */
    private const val KEEP_ALIVE_SECONDS = 5
}
