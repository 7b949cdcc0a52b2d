/*
 * Logs a fixed error event when a device count update fails.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.content.Context
import com.dalvaza.installer.utils.logging.ActivationLogUtils

internal suspend fun logDeviceCountUpdateFailed(context: Context) {
    ActivationLogUtils.logErrorEvent(context, "device_count_update_failed")
}
