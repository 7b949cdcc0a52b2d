/*
 * Because of out variance and Nothing, Initial, Complete and Cancelled fit any PollerState<T>,
 * while InProgress carries a typed result.
 */
package com.dalvaza.installer.core.utils.poller

import java.util.concurrent.CancellationException

sealed class PollerState<out T> {
    object Initial : PollerState<Nothing>()

    data class InProgress<S>(val result: S) : PollerState<S>()

    object Complete : PollerState<Nothing>()

    class Cancelled(val exception: CancellationException) : PollerState<Nothing>()
}
