package com.dalvaza.installer.core.utils.poller

import com.dalvaza.installer.core.utils.poller.strategy.PollStrategy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs the poll block every pollInterval milliseconds in coroutineScope while the strategy allows
 * it, publishing each result as InProgress, then Complete; a stop publishes Cancelled with its
 * cause. A block that throws PollerException.ContinuePoll skips that round and polling goes on.
 */
internal class PollerImpl<T>(
    private val coroutineScope: CoroutineScope,
    private val pollInterval: Long,
    private val pollStrategy: PollStrategy
) : Poller<T> {

    private val state = MutableStateFlow<PollerState<T>>(PollerState.Initial)
    override val pollerStateFlow: StateFlow<PollerState<T>> = state.asStateFlow()

    private var pollJob: Job? = null
    private var elapsedPollTime = 0L

    override fun canPoll(): Boolean = pollStrategy.canPoll(pollInterval, elapsedPollTime)

    override fun isPolling(): Boolean = pollJob?.isActive == true

    override fun poll(pollBlock: suspend () -> T): Job {
        pollJob?.cancel(PollerException.StopPoll)
        elapsedPollTime = 0L
        val job = coroutineScope.launch {
            try {
                while (isActive && canPoll()) {
                    try {
                        state.value = PollerState.InProgress(pollBlock())
                    } catch (skip: PollerException.ContinuePoll) {
                        // this round gave no result; poll again after the interval
                    }
                    delay(pollInterval)
                    elapsedPollTime += pollInterval
                }
                state.value = PollerState.Complete
            } catch (cancellation: CancellationException) {
                state.value = PollerState.Cancelled(cancellation)
                throw cancellation
            }
        }
        pollJob = job
        return job
    }

    override fun stop(cause: PollerException) {
        pollJob?.cancel(cause)
    }
}
