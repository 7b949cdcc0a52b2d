/*
 * Turns a discovery result into the next range test task: a zero device count sets one of two
 * failure tasks, and any other count sets completion after waiting
 * Constants.TimeConstants.SECONDS_1.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.service.RangeTestManager.Companion.RangeTestTask

import kotlinx.coroutines.delay

internal suspend fun discoveryRetry(
    discoveredDevicesCount: Int,
    repo: RangeTestRepo,
    isEnvoyConnectionFailure: Boolean,
) {
    // The Envoy flag only picks which failure is reported. It has no effect once at least one
    // device was found.
    if (discoveredDevicesCount == 0) {
        repo.rangeTestTask.value = if (isEnvoyConnectionFailure) {
            RangeTestTask.ENVOY_DISCOVERY_FAILED
        } else {
            RangeTestTask.DEVICE_DISCOVERY_FAILED
        }
    } else {
        delay(Constants.TimeConstants.SECONDS_1)
        repo.rangeTestTask.value = RangeTestTask.DEVICE_DISCOVERY_COMPLETE
    }
}
