/*
 * poll takes a suspend block and returns its Job, pollerStateFlow exposes PollerState values, and
 * stop's cause defaults to StopPoll.
 */
package com.dalvaza.installer.core.utils.poller

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

interface Poller<T> {

    val pollerStateFlow: StateFlow<PollerState<T>>

    fun canPoll(): Boolean

    fun isPolling(): Boolean

    fun poll(pollBlock: suspend () -> T): Job

    fun stop(cause: PollerException = PollerException.StopPoll)

    companion object
}
