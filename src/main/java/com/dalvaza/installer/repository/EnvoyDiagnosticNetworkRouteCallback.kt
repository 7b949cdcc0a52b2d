/*
 * Receives the Envoy network-route result for EnvoyDiagnosticRepo. A failure becomes an Envoy
 * dialog error on the repo, and a successful list of routes is posted whole to
 * envoyNetworkRouteData. setLoading runs on both paths.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyNetworkRouteResponse
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class EnvoyDiagnosticNetworkRouteCallback(
    private val envoyDiagnosticRepo: EnvoyDiagnosticRepo,
    private val context: Context
) : ApiCallback<List<EnvoyNetworkRouteResponse>>() {
    override fun onError(errorCode: Int, response: Any?, headers: Headers?) {
        Timber.i("Envoy Diagnostic Network Route error - $errorCode ${response?.toString()}")
        envoyDiagnosticRepo.setLoading()
        // A null error body still builds an Exception, and its message is the text "null".
        envoyDiagnosticRepo.setError(
            context.getString(R.string.failed_envoy_api),
            Exception(response.toString()),
            ErrorShow.DIALOG,
            ErrorType.ENVOY
        )
    }

    override fun onSuccess(response: List<EnvoyNetworkRouteResponse>?, headers: Headers) {
        // Generics are erased at runtime, so only the List type is checked on entry; a wrong element
        // type fails later, when an observer reads an element.
        val data = response
        Timber.i("Envoy Diagnostic Network Route response - $data")
        // LiveData's value setter requires the main thread, so this callback must be delivered
        // there. An empty list is posted like any other.
        envoyDiagnosticRepo.envoyNetworkRouteData.value = data
        envoyDiagnosticRepo.setLoading()
    }
}
