package com.dalvaza.installer.utils.concurrency

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory

class ExceptionAwareThreadPoolExecutor(
    corePoolSize: Int,
    threadFactory: ThreadFactory
) : ScheduledThreadPoolExecutor(corePoolSize, threadFactory) {
    /**
     * Exceptions thrown by tasks submitted through submit or schedule are caught inside the
     * Future, so t is null; calling get surfaces them here.
     */
    public override fun afterExecute(r: Runnable, t: Throwable?) {
        super.afterExecute(r, t)
        if (t == null && r is Future<*>) {
            try {
                val future = r
                // Guards against get blocking on an unfinished periodic task.
                if (future.isDone) {
                    future.get()
                }
            } catch (ce: CancellationException) {
                //thrown when thread is cancelled
            } catch (ie: InterruptedException) {
                //thrown when thread is interrupted
            } catch (ee: ExecutionException) {
                // thrown when the task itself failed with an exception; it is printed, not
                // rethrown, as a throw here would end the pool's thread and crash the app
                (ee.cause ?: ee).printStackTrace()
            } catch (e: Exception) {
                // any other exception
            }
        }
    }
}
