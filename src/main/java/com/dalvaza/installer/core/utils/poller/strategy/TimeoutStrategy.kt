/*
 * Allows polling until the elapsed time reaches the timeout, and ignores the interval.
 */
package com.dalvaza.installer.core.utils.poller.strategy

class TimeoutStrategy(private val timeOutInMillis: Long) : PollStrategy {

    override fun canPoll(
        pollInterval: Long,
        elapsedPollTime: Long
    ) = elapsedPollTime < timeOutInMillis
}
