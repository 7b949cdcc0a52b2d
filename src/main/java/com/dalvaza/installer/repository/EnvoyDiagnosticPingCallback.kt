/*
 * Receives the Envoy ping result for EnvoyDiagnosticRepo. A failure is logged and raised on the
 * repo as an Envoy dialog error. A success posts the ping body, possibly null, to envoyPingData.
 * setLoading is called on both paths.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyPingResponse
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class EnvoyDiagnosticPingCallback(
    private val envoyDiagnosticRepo: EnvoyDiagnosticRepo,
    private val context: Context,
    cmd: String
) : ApiCallback<EnvoyPingResponse>() {

    override fun onError(errorCode: Int, response: Any?, headers: Headers?) {
        Timber.i("Envoy Diagnostic Ping error - $errorCode ${response?.toString()}")
        envoyDiagnosticRepo.setLoading()
        envoyDiagnosticRepo.setError(
            context.getString(R.string.failed_envoy_api),
            Exception(response.toString()),
            ErrorShow.DIALOG,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: EnvoyPingResponse?, headers: Headers) {
        val data = response
        // Inside the template, the safe call prints "null" for a missing body, so this log line
        // never throws.
        Timber.i("Envoy Diagnostic Ping response - ${data?.toString()}")
        envoyDiagnosticRepo.envoyPingData.value = data
        envoyDiagnosticRepo.setLoading()
    }
}
