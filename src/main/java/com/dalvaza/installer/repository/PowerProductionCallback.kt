/*
 * Handles the reply to a production request for one Envoy serial: success stores the body in
 * SiteDataManager's envoySummery map under that serial and notifies the optional listener, while
 * an error is logged and reported as false with no data.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager

import okhttp3.Headers

import timber.log.Timber

class PowerProductionCallback(private val callCompleteListener: CallCompleteListener<EnvoyProductionResponse>?, private val envoySerial: String)  : ApiCallback<Any>() {

    override fun onError(code: Int, body: Any?, headers: Headers?) {
        Timber.i("Unable to fetch the Production details from envoy")
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        // A null body skips the store but still reports true with null; a body of another type
        // throws ClassCastException here.
        val response = body as EnvoyProductionResponse?
        response?.let {
            SiteDataManager.getInstance().envoySummery[envoySerial] = it
        }
        callCompleteListener?.onComplete(true, response)
    }

}
