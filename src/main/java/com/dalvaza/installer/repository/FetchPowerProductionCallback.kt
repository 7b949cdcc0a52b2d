package com.dalvaza.installer.repository

import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers
import timber.log.Timber

/**
 * Answer of the envoy's production request: a body is kept as the envoy's summary under the serial
 * number the request was sent for, then handed to the listener; a failure hands on false and null.
 */
class FetchPowerProductionCallback(
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val envoySerial: String?
) : ApiCallback<EnvoyProductionResponse>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Unable to fetch the Production details from envoy")
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(response: EnvoyProductionResponse?, headers: Headers) {
        response?.let { SiteDataManager.getInstance().updateEnvoySummary(envoySerial, it) }
        callCompleteListener?.onComplete(true, response)
    }
}
