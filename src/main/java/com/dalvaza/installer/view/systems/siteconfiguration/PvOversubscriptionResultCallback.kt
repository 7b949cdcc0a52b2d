/*
 * Handles a PcsSettingData API reply by logging it and calling repo.setLoading, but only if
 * showLoader was set at construction. It then reports the outcome to the optional
 * CallCompleteListener. Success calls onComplete(true, response), and error calls
 * onComplete(false, null). With a null listener, only the logging and repo updates happen.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

class PvOversubscriptionResultCallback(
    val showLoader: Boolean,
    val repo: PcsDetailRepo,
    private val callCompleteListener: CallCompleteListener<PcsSettingData>?
) : ApiCallback<PcsSettingData>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("PCS Improvements: Send Pcs setting  data failed - $response")
        if(showLoader)
        {
            repo.setLoading()
        }
        // This is set only on the error path and before the listener is called, so a listener that
        // reads repo.apiError already sees "pv".
        repo.apiError.value = "pv"
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess( response: PcsSettingData?, headers: Headers) {
        Timber.i("PCS Improvements: received Pcs setting  data success - $response")

        if(showLoader)
        {
            repo.setLoading()
        }
        // Success reports true as the first argument, along with the response.
        callCompleteListener?.onComplete(true, response)
    }
}
