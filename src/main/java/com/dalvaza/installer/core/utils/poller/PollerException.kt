/*
 * Poller stop causes as CancellationException subtypes, with ContinuePoll and StopPoll as
 * singletons.
 */
package com.dalvaza.installer.core.utils.poller

import java.util.concurrent.CancellationException

sealed class PollerException : CancellationException() {
    object ContinuePoll : PollerException()

    object StopPoll : PollerException()
}
