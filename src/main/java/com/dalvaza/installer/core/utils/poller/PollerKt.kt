/*
 * newPoller builds a PollerImpl from a scope, a poll interval and a PollStrategy, and
 * stopIfPolling wraps stop.
 */
package com.dalvaza.installer.core.utils.poller

import com.dalvaza.installer.core.utils.poller.strategy.PollStrategy
import kotlinx.coroutines.CoroutineScope

fun <T> Poller.Companion.newPoller(
    coroutineScope: CoroutineScope,
    pollInterval: Long,
    pollStrategy: PollStrategy
): Poller<T> = PollerImpl(
    coroutineScope = coroutineScope,
    pollInterval = pollInterval,
    pollStrategy = pollStrategy
)

fun <T> Poller<T>.stopIfPolling(cause: PollerException = PollerException.StopPoll) {
    // Checking isPolling first means stop is called only while the poller is active.
    if (isPolling()) {
        stop(cause)
    }
}
