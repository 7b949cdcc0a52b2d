/*
 * Returns the comms kit status for the current system. It returns null without calling the
 * repository when micro validation is on or the system category is NONE.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.core.data.wrapper.CommsKitStatus
import com.dalvaza.installer.model.data.SystemCategory

internal suspend fun DeviceAndArrayRepo.fetchZigbeeStatus(context: Context): CommsKitStatus? {
    if (isMicroValidation) return null

    val system = systemData.value
    val systemCategory = system?.getSystemCategory(context)
    // A missing system gives a null category, which passes this check, so the comms kit call still
    // runs.
    if (systemCategory == SystemCategory.NONE) return null

    // Passes false here, not the repository's isForceRequest value that the other fetch helpers
    // use.
    return fetchCommsKitInfo(context, false)
}
