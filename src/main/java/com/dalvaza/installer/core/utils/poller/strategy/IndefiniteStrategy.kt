/*
 * Poll strategy that allows polling forever, whatever the interval or elapsed time.
 */
package com.dalvaza.installer.core.utils.poller.strategy

class IndefiniteStrategy : PollStrategy {
    override fun canPoll(pollInterval: Long, elapsedPollTime: Long) = true
}
