/*
 * Stores the pre-condition response in the repository's preConditionData, then hands the same
 * response to the optional listener with a first argument of true.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.PreConditionResponse

fun LiveStatusRepo.applyEnsemblePairingStatus(
    ensemblePairingStatus: PreConditionResponse,
    callCompleteListener: CallCompleteListener<PreConditionResponse>?
) {
    preConditionData.value = ensemblePairingStatus
    callCompleteListener?.onComplete(true, ensemblePairingStatus)
}
