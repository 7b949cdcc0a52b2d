/*
 * Reloads the current site into the repo and refreshes its data through the micro or full update
 * path. It then sets loading unless forced API calls are running.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.service.SiteDataManager

fun DeviceAndArrayRepo.refreshEnvoyInventory(context: Context) {
    // Cleared before the updates start; the fetch helpers pass this flag through.
    isForceRequest = false
    systemData.value = SiteDataManager.getInstance().site
    val value: EnSystem? = systemData.value
    // With no site, no update runs, but loading may still be set.
    if (value != null) {
        if (this.isMicroValidation) {
            this.updateMicroData(context, value)
        } else {
            this.updateData(context, value)
        }
    }
    if (!this.isForceRequestApiCallsInProgress) {
        this.setLoading()
    }
}
