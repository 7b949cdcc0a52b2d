/*
 * Loads the Solrovo pairing precondition in three steps. On a first attempt it posts an
 * in-progress loading state on the main thread. It then asks the repo for the pairing status using
 * the system's category. Finally it publishes the result to solrovoPairingData and the optional
 * listener, again on the main thread.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.PreConditionResponse
import com.dalvaza.installer.utils.livestatus.PreConditionState
import com.dalvaza.installer.utils.livestatus.PreConditionType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pairing block
 */
suspend fun solrovoPairingStatusBlock(repo: LiveStatusRepo,
                                      system: EnSystem?,
                                      context: Context,
                                      isAutoRetry: Boolean,
                                      currentEnvoySerialNumber: String,
                                      firmwareUpdateInProgress: Boolean,
                                      callCompleteListener: CallCompleteListener<PreConditionResponse>?) {
    withContext(Dispatchers.Main) {
        // On an auto retry the loading state is not posted, so the previously shown value stays
        // until the new result arrives.
        if (!isAutoRetry) {
            repo.solrovoPairingData.value = PreConditionResponse(PreConditionType.SOLROVO_STATUS, PreConditionState.IN_PROGRESS,
                context.getString(R.string.loading), false)
        }
    }

    val systemCategory = system?.getSystemCategory(context)
    // If system or its category is null, the repo is not called and solrovoStatus stays null.
    val solrovoStatus = systemCategory?.let {
        repo.getSolrovoPairingStatus(context, currentEnvoySerialNumber,
            firmwareUpdateInProgress, it)
    }

    withContext(Dispatchers.Main) {
        repo.solrovoPairingData.value = solrovoStatus
        // onComplete is always called with true, even when solrovoStatus is null.
        callCompleteListener?.onComplete(true, solrovoStatus)
    }
}
