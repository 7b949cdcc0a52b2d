/*
 * Handles the response listing third-party PV inverters attached to the envoy. It copies the
 * enable flag and appends the inverter list into the repo's envoy report before signalling the
 * listener. A null body counts as failure and leaves the report untouched. Errors are logged,
 * reported as failure and recorded on the repo as envoy errors.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

/**
 * fetches different types of inverters that don't belong to Dalvaza
 */
class NonDalvazaPvInvertersCallback(
    private val callCompleteListener: CallCompleteListener<NonDalvazaLanveDexEnvoyData>?,
    private val repo: EnvoySummaryRepo
) : ApiCallback<NonDalvazaLanveDexEnvoyData>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.d("fetchNonDalvazaPvInverters : Error - $code , $response")
        callCompleteListener?.onComplete(false, null)
        repo.setError(
            repo.context.getString(R.string.unknown),
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: NonDalvazaLanveDexEnvoyData?, headers: Headers) {
        if (response != null) {
            repo.envoyReport?.isNonDalvazaPvEnabled = response.enable
            val list = response.envoyPvInverters
            if (list != null) {
                // addAll appends to whatever the list already holds. If nonDalvazaPvInverters is
                // null, the items are silently dropped.
                repo.envoyReport?.nonDalvazaPvInverters?.addAll(list)
            }

            // Success carries no payload, since the data lives on the report.
            callCompleteListener?.onComplete(true, null)
        } else {
            callCompleteListener?.onComplete(false, null)
        }
    }
}
