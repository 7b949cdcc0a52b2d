/*
 * Stores the meter readings list in the report's meters and reports success, or on error reports
 * failure and records an ENVOY error.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

class FetchMetersReadingsCallback(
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
        val response = body as ArrayList<MeterReadingsResponse>?
        repo.envoyReport?.meters?.readings = response
        callCompleteListener?.onComplete(true, null)
    }
}
