/*
 * Handles the reply to the request that sends encharge oversubscription compatibility for PCS
 * settings. Both outcomes call repo.setLoading when showLoader is set and then report to the
 * optional listener. An error also sets repo.apiError to "encharge" and passes a null result.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

class EnchargeOversubscriptionCompatibleCallback(
    private val showLoader: Boolean,
    private val repo: PcsDetailRepo,
    private val callCompleteListener: CallCompleteListener<PcsSettingData>?
) : ApiCallback<PcsSettingData>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("PCS Improvements: sendEnchargeOverSubscriptionCompatible failed data - $response")
        if (showLoader) {
            repo.setLoading()
        }
        // The tag is set before the listener is called.
        repo.apiError.value = "encharge"
        callCompleteListener?.onComplete(false,null)
    }

    override fun onSuccess(response: PcsSettingData?, headers: Headers) {
        if (showLoader) {
            repo.setLoading()
        }
        Timber.i("PCS Improvements:  sendEnchargeOverSubscriptionCompatible -  api success $response")
        // Success reports true as the first argument, along with the response.
        callCompleteListener?.onComplete(true, response)
    }
}
