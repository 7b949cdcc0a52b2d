/*
 * Handles the result of the Envoy network-connect check for EnvoyDiagnosticRepo. A failure is
 * logged and raised on the repo as an Envoy dialog error. A success posts the body to
 * envoyNetworkCheckData. Both paths call setLoading: before setError on failure, and after the
 * post on success.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyNetworkConnectCheckResponse
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class EnvoyDiagnosticNetworkConnectCallback(
    private val envoyDiagnosticRepo: EnvoyDiagnosticRepo,
    private val context: Context
) : ApiCallback<EnvoyNetworkConnectCheckResponse>() {
    override fun onError(errorCode: Int, response: Any?, headers: Headers?) {
        Timber.i("Envoy Diagnostic Network Connect error - $errorCode ${response?.toString()}")
        envoyDiagnosticRepo.setLoading()
        // If response is null, Kotlin's toString on a null reference returns the text "null", so
        // the exception message reads "null" instead of throwing.
        envoyDiagnosticRepo.setError(
            context.getString(R.string.failed_envoy_api),
            Exception(response.toString()),
            ErrorShow.DIALOG,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: EnvoyNetworkConnectCheckResponse?, headers: Headers) {
        // A null body posts null to observers.
        val data = response
        Timber.i("Envoy Diagnostic Network Connect response - $data")
        envoyDiagnosticRepo.envoyNetworkCheckData.value = data
        envoyDiagnosticRepo.setLoading()
    }
}
