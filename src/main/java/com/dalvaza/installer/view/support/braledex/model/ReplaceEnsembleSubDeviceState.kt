/*
 * Closed set of stages for watching a replacement: not started, polling, and three end states of
 * success, failure or timeout.
 */
package com.dalvaza.installer.view.support.braledex.model

sealed interface ReplaceEnsembleSubDeviceState {
    object NotStarted: ReplaceEnsembleSubDeviceState
    object Polling : ReplaceEnsembleSubDeviceState
    object Success: ReplaceEnsembleSubDeviceState
    object Failed: ReplaceEnsembleSubDeviceState
    object TimedOut: ReplaceEnsembleSubDeviceState
}
