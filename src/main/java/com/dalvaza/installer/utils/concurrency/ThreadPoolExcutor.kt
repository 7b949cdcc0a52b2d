/*
 * Runs submitted tasks on an ExceptionAwareThreadPoolExecutor configured by a Builder that holds a
 * name, a pool size above zero and a thread priority. build hands the Builder to the private
 * constructor, which creates the pool with a thread factory that names threads and clamps their
 * priority.
 */
package com.dalvaza.installer.utils.concurrency

import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory

class ThreadPoolExcutor private constructor(b: Builder) : Executor {
    class Builder(val name: String) {
        var poolSize = 1
            private set
        var priority = 1
            private set

        /**
         * Sets number of threads this threadpool will contain.
         * @param poolSize Number of threads. Must be more than 0.
         * @return Builder
         */
        @Throws(IllegalArgumentException::class)
        fun setPoolSize(poolSize: Int): Builder {
            // require throws IllegalArgumentException for zero or negative sizes, leaving the
            // previous value in place.
            require(poolSize > 0) { "Pool size must be grater than 0" }
            this.poolSize = poolSize
            return this
        }

        /**
         * No range check here; out-of-range values are replaced when threads are created.
         */
        fun setPriority(priority: Int): Builder {
            this.priority = priority
            return this
        }

        fun build(): ThreadPoolExcutor {
            return ThreadPoolExcutor(this)
        }
    }

    private val backgroundPool: ScheduledThreadPoolExecutor =
        ExceptionAwareThreadPoolExecutor(b.poolSize, object : ThreadFactory {
            private var count = 0
            override fun newThread(r: Runnable): Thread {
                count++
                val format = String.format("%s-%s", b.name, count)
                val thread = Thread(r, format)
                // Priorities outside Thread's 1 to 10 range fall back to 1, so 15 becomes 1.
                thread.priority = if (b.priority > 10 || b.priority < 1) 1 else b.priority
                return thread
            }
        })

    override fun execute(command: Runnable) {
        backgroundPool.execute(command)
    }
}
