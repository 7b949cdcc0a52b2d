/*
 * Stores the meter readings reply on the repo's envoy report, replacing any previous readings, and
 * reports success to the listener. onError reports failure and records an unknown envoy error.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

internal class MetersReadingsCallback(
    private val listener: CallCompleteListener<Any?>?,
    private val repo: EnvoySummaryRepo
) :
    ApiCallback<ArrayList<MeterReadingsResponse>>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.d("fetchMetersReadings : Error - $code , $response")
        listener?.onComplete(false, null)
        repo.setError(
            repo.context.getString(R.string.unknown),
            Exception(response.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: ArrayList<MeterReadingsResponse>?, headers: Headers) {
        // A null body is stored as-is and still reported as success. If there is no report or
        // meters object, the readings are dropped.
        repo.getEnvoyReport()?.meters?.readings = response
        listener?.onComplete(true, null)
    }
}
