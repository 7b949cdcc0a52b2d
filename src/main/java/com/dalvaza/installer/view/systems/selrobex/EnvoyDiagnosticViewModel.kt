/*
 * Passes diagnostic requests from the results screen to EnvoyDiagnosticRepo and exposes the
 * repository's LiveData as its own fields. The fragment therefore observes the objects the
 * repository posts to. Each action method forwards the Application context, and the repository
 * does the work.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.core.data.envoy.EnvoyNetworkConnectCheckResponse
import com.dalvaza.installer.core.data.envoy.EnvoyNetworkRouteResponse
import com.dalvaza.installer.core.data.envoy.EnvoyPingResponse

/**
 * ViewModel class to link with repository for diagnostic details
 */
class EnvoyDiagnosticViewModel(application: Application) :
    SelroBexBaseViewModel<EnvoyDiagnosticRepo>(application, EnvoyDiagnosticRepo()) {

    /**
     * The LiveData fields below are read from this repository once at construction.
     */
    private val repo = getRepository()
    val envoyPingData: MutableLiveData<EnvoyPingResponse> = repo.envoyPingData
    val envoyNetworkCheckData: MutableLiveData<EnvoyNetworkConnectCheckResponse> =
        repo.envoyNetworkCheckData
    val envoyNetworkRouteData: MutableLiveData<List<EnvoyNetworkRouteResponse>> =
        repo.envoyNetworkRouteData

    fun envoyDiagnosticPing(userInput: String) {
        repo.envoyDiagnosticPing(getApplication(), userInput)
    }

    fun envoyDiagnosticNetworkConnect() {
        repo.envoyDiagnosticNetworkConnect(getApplication())
    }

    fun envoyDiagnosticNetworkRoute() {
        repo.envoyDiagnosticNetworkRoute(getApplication())
    }

    fun fetchEnvoyConnectionStatus() {
        // Not called by the results fragment; it passes null and false through to fetchEnvoyData
        // unchanged.
        repo.fetchEnvoyData(getApplication(), null, false)
    }
}
