/*
 * Limits polling to a maximum number of whole intervals elapsed.
 */
package com.dalvaza.installer.core.utils.poller.strategy

class RetryLimitStrategy(private val maxRetries: Int) : PollStrategy {

    /**
     * For example, an interval of 1000 and an elapsed time of 2500 give 2, which is below a limit
     * of 3, so polling continues.
     */
    override fun canPoll(
        pollInterval: Long,
        elapsedPollTime: Long
    ) = (elapsedPollTime / pollInterval) < maxRetries
}
