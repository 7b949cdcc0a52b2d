/*
 * Files each meter response under the envoy report's meters as production, storage or consumption,
 * then reports success. Any other measurement type falls through to consumption. A later response
 * of the same kind overwrites an earlier one. A null body reports failure, while onError also
 * records an unknown envoy error.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class MetersCallback(
    private val listener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo
) :
    ApiCallback<ArrayList<MeterResponse>>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.d("fetchMeters : Error - $code , $response")
        listener?.onComplete(false, null)
        repo.setError(
            repo.context.getString(R.string.unknown),
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: ArrayList<MeterResponse>?, headers: Headers) {
        // An empty list still reports success and leaves the meters unchanged.
        if (response != null) {
            for (meterResponse in response) {
                when (meterResponse.measurementTypeEnum) {
                    MeterMeasurementType.PRODUCTION -> {
                        repo.getEnvoyReport()?.meters?.production = meterResponse
                    }
                    MeterMeasurementType.STORAGE -> {
                        repo.getEnvoyReport()?.meters?.storage = meterResponse
                    }
                    else -> {
                        repo.getEnvoyReport()?.meters?.consumption = meterResponse
                    }
                }
            }
            listener?.onComplete(true, null)
            return
        }
        listener?.onComplete(false, null)
    }
}
