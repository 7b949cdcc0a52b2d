/*
 * Holds the observable Envoy diagnostic results, which are ping, network connect check and network
 * routes. The three diagnostic callbacks write these LiveData fields directly and observers read
 * them. AP-mode connectivity from the base repo's connectToEnvoy is exposed the same way.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.envoy.EnvoyNetworkConnectCheckResponse
import com.dalvaza.installer.model.data.envoy.EnvoyNetworkRouteResponse
import com.dalvaza.installer.model.data.envoy.EnvoyPingResponse

class EnvoyDiagnosticRepo :
    SelroBexBaseRepo() {

    /**
     * These fields are var, so replacing one with a new MutableLiveData leaves existing observers
     * on the old instance.
     */
    var envoyPingData = MutableLiveData<EnvoyPingResponse>()
    var envoyNetworkCheckData = MutableLiveData<EnvoyNetworkConnectCheckResponse>()
    var envoyNetworkRouteData = MutableLiveData<List<EnvoyNetworkRouteResponse>>()
    var apModeConnectivityStatus = MutableLiveData<Boolean>()


    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        apMode: Boolean,
        isRefreshRequest: Boolean,
        listener: StatusListener?
    ) {
        // The given listener is not used; the result is published through apModeConnectivityStatus.
        super.connectToEnvoy(context, ip, serialNumber, apMode, isRefreshRequest, object : StatusListener {
            override fun onComplete(isConnected: Boolean) {
                // Posts the connection result before calling setLoading, the same order the
                // diagnostic callbacks use on success.
                apModeConnectivityStatus.value = isConnected
                setLoading()
            }
        })
    }
}
