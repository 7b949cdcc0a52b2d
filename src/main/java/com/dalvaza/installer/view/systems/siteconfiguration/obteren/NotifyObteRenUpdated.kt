/*
 * Publishes updated contacts to the repository, reports to the listener and then calls setLoading.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener

fun ObteRenRepo.notifyObteRenUpdated(updatedData: ObteRenConfigDataResponse?, listener: CallCompleteListener<ObteRenConfigDataResponse>?) {
        // A null response sets deviceUpdated to null rather than keeping the old contacts.
        deviceUpdated.value = updatedData?.contacts
        // The listener gets false even when data is present.
        listener?.onComplete(false, updatedData)
        setLoading()
}
