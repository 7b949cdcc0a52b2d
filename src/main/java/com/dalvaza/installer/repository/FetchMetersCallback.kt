/*
 * Assigns each meter in the response to the report's production or consumption slot and tells the
 * optional listener whether a list arrived. On error it reports failure and records an ENVOY
 * error.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

class FetchMetersCallback(
    private val repo: EnvoySummaryRepo,
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val context: Context
) : ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        callCompleteListener?.onComplete(false, null)
        repo.setError(
            (context.getString(R.string.unknown)),
            Exception(error.toString()), ErrorShow.NONE, ErrorType.ENVOY
        )
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        val response = body as ArrayList<MeterResponse>?
        if (response != null) {
            for (meter in response) {
                // Any type other than PRODUCTION is treated as consumption, so with two
                // non-production meters the later one overwrites the earlier.
                if (meter.meterMeasurementType == MeterMeasurementType.PRODUCTION) {
                    repo.envoyReport?.meters?.production = meter
                } else {
                    repo.envoyReport?.meters?.consumption = meter
                }
            }
            callCompleteListener?.onComplete(true, null)
            // The return keeps the failure notification below from also firing.
            return
        }
        callCompleteListener?.onComplete(false, null)
    }
}
