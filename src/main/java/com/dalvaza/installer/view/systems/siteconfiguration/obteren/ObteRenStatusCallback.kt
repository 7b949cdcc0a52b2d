/*
 * Receives the reply to a status request. On success the returned status is copied into both
 * repository status values. In both outcomes, when shouldClearStatus is true, stopGetStatusTimer
 * is set to true before the listener is told the result, always with a null payload.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

class ObteRenStatusCallback(
    private val shouldClearStatus: Boolean,
    private val repo: ObteRenRepo,
    private val listener: CallCompleteListener<ObteRenEnvoyGetResponseStatus>?
) : ApiCallback<ObteRenEnvoyGetResponseStatus>() {

    override fun onSuccess(response: ObteRenEnvoyGetResponseStatus?, headers: Headers) {
        Timber.i("Successfully getting Dry Contact status from envoy: ${response?.obteRenStatus}")
        // A null response sets both status values to null.
        repo.obteRenStatus.value = response?.obteRenStatus
        repo.obteRenStatusPowerProduction.value = response?.obteRenStatus
        if (shouldClearStatus) repo.stopGetStatusTimer.value = true
        listener?.onComplete(true, null)
    }

    /**
     * The code, body and headers are not inspected, and the earlier status values are left as they
     * were.
     */
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Error while fetching dry contact status")
        if (shouldClearStatus) repo.stopGetStatusTimer.value = true
        listener?.onComplete(false, null)
    }
}
