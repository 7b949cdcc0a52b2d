/*
 * Stores the dynamic PEL settings from an API response on the repo's envoy report and then signals
 * success to the listener. On error it logs, signals failure and records an unknown envoy error on
 * the repo, in that order.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DynamicPELSettings
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

/**
 * fetches PEL settings
 */
class PelSettingsCallback(
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo
) : ApiCallback<DynamicPELSettings>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.d("fetchPelSettings : Error - $code , $response")
        callCompleteListener?.onComplete(false, null)
        repo.setError(repo.context.getString(R.string.unknown), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    }

    override fun onSuccess(response: DynamicPELSettings?, headers: Headers) {
        Timber.d("fetchPelSettings : Success - response : $response")
        // A null response overwrites any earlier pelSettings with null, yet the listener is still
        // told the call succeeded.
        repo.envoyReport?.pelSettings = response?.dynamicPELSettings

        callCompleteListener?.onComplete(true, null)
    }
}
