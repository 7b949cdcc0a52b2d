/*
 * Decides from the poll interval and elapsed time whether polling may continue.
 */
package com.dalvaza.installer.core.utils.poller.strategy

interface PollStrategy {
    fun canPoll(pollInterval: Long, elapsedPollTime: Long): Boolean
}
