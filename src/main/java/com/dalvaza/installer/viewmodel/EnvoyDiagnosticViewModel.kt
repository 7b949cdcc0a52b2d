/*
 * Exposes the diagnostic repository's ping, network-connect-check and route LiveData as the same
 * objects, so values the repository posts reach observers directly. Screens observe these fields
 * and call fetchEnvoyConnectionStatus to start a fetch through the repository.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.envoy.EnvoyNetworkConnectCheckResponse
import com.dalvaza.installer.model.data.envoy.EnvoyNetworkRouteResponse
import com.dalvaza.installer.model.data.envoy.EnvoyPingResponse
import com.dalvaza.installer.repository.EnvoyDiagnosticRepo

class EnvoyDiagnosticViewModel(application: Application) : SelroBexBaseViewModel<EnvoyDiagnosticRepo>(application, EnvoyDiagnosticRepo()) {

    val repo = repository
    var envoyPingData: MutableLiveData<EnvoyPingResponse> = repo.envoyPingData
    var envoyNetworkCheckData: MutableLiveData<EnvoyNetworkConnectCheckResponse> =
        repo.envoyNetworkCheckData
    var envoyNetworkRouteData: MutableLiveData<List<EnvoyNetworkRouteResponse>> =
        repo.envoyNetworkRouteData

    fun fetchEnvoyConnectionStatus() {
        repo.fetchEnvoyData(getApplication(), null, false)
    }
}
