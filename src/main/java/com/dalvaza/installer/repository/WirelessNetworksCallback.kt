/*
 * Handles the Envoy's list of wireless networks. The reply is cast to EnvoyWirelessResponse, its
 * current network becomes the selected one, and the whole response is published to the repo's
 * LiveData and also kept in SiteDataManager.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.service.SiteDataManager
import okhttp3.Headers

class WirelessNetworksCallback(private val repo: SelroBexBaseRepo,
private val context: Context
) : ApiCallback<Any>() {

    override fun onSuccess(data: Any?, responseHeaders: Headers) {
        val envoyWirelessResponse: EnvoyWirelessResponse? = data as EnvoyWirelessResponse?
        envoyWirelessResponse?.let {
            // The selected network is updated only when a response is present. A null response is
            // still written as null to both wifiResponse holders.
            repo.selectedWifiNetwork.value = it.currentNetwork
        }
        repo.wifiResponse.value = envoyWirelessResponse
        SiteDataManager.getInstance().wifiResponse = envoyWirelessResponse
    }

    override fun onError(statusCode: Int, responseObject: Any?, responseHeaders: Headers?) {
        val errorMessage = context.getString(R.string.failed_to_fetch_wifi_networks)
        // The failure is recorded as an envoy error that is not shown, with the error body's text
        // as the exception message; the previous wifi data stays in place.
        repo.setError(errorMessage, Exception(responseObject?.toString()), show = ErrorShow.NONE, type = ErrorType.ENVOY)
    }
}
