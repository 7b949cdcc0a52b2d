/*
 * Requests the ensemble pairing status unless the repository is in micro-validation mode or the
 * current system's category is NONE.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.model.data.SystemCategory

internal suspend fun DeviceAndArrayRepo.fetchPairingStatusIfNeeded(context: Context) {
    if (isMicroValidation) return

    val system = systemData.value
    val systemCategory = system?.getSystemCategory(context)
    // A missing system gives a null category, which is not equal to NONE, so the pairing status is
    // still fetched.
    if (systemCategory == SystemCategory.NONE) return

    fetchEnsemblePairingStatus(context)
}
