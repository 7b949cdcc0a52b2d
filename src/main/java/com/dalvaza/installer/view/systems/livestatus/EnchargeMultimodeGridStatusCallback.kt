/*
 * Passes the gateway's ensemble status response to the optional listener. Success reports true
 * with the parsed body, which may be null. Failure logs and reports false with null. There is no
 * retry or error recording here.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class EnchargeMultimodeGridStatusCallback(val callCompleteListener: CallCompleteListener<EnsembleStatusResponse>?) :
    ApiCallback<EnsembleStatusResponse>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("EnchargeMultimodeGridStatus Data API fetched [Envoy] failed $response")
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(enchargeStatusList: EnsembleStatusResponse?, headers: Headers) {
        Timber.i("EnchargeMultimodeGridStatus API fetched [Envoy] successfully $enchargeStatusList")
        callCompleteListener?.onComplete(true, enchargeStatusList)
    }
}
