/*
 * Adapts an ApiCallback for provisioning responses onto a CallCompleteListener. Each outcome is
 * logged with Timber, then reported as true with the parsed body or false with null.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

class ProvisioningCallback(private val callCompleteListener: CallCompleteListener<EnvoyDevicesProvision>) : ApiCallback<EnvoyDevicesProvision>() {

    /**
     * Only errorData reaches the log; responseCode and headers are dropped, so the listener sees
     * just false and null.
     */
    override fun onError(responseCode: Int, errorData: Any?, headers: Headers?) {
        Timber.i("prov error: " + errorData.toString())
        callCompleteListener.onComplete(false, null)
    }

    override fun onSuccess(response: EnvoyDevicesProvision?, headers: Headers) {
        Timber.i("prov Success: " + response.toString())
        callCompleteListener.onComplete(true, response)
    }

}
