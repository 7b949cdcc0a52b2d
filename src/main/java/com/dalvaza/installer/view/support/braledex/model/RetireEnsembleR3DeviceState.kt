/*
 * Names the five states a device retirement can be in: not started, polling, timed out, failed or
 * retired.
 */
package com.dalvaza.installer.view.support.braledex.model

sealed interface RetireEnsembleR3DeviceState {

    object NotStarted : RetireEnsembleR3DeviceState

    object Polling : RetireEnsembleR3DeviceState

    object TimedOut : RetireEnsembleR3DeviceState

    object Failed : RetireEnsembleR3DeviceState

    object Retired : RetireEnsembleR3DeviceState
}
