/*
 * Passes wireless network actions through to ConnectToWifiRepo, adding the application context to
 * each call. Its LiveData fields are references taken from the repo when the view model is built,
 * so values the repo posts reach observers here directly.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.envoy.CurrentNetwork
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.view.base.BaseViewModel

class EnvoyToWifiViewModel(application: Application) :
    BaseViewModel<ConnectToWifiRepo>(application, ConnectToWifiRepo()) {

    /**
     * Declared before the fields below, which read from it during initialization in declaration
     * order.
     */
    private val repo = getRepository()
    var wifiResponse: MutableLiveData<EnvoyWirelessResponse> = repo.wifiResponse
        /**
         * Outside code cannot swap the LiveData object, but can still set values on it.
         */
        private set
    private var selectedNetwork: MutableLiveData<Site?> = repo.selectedNetwork
    var isConnectionSuccessful: MutableLiveData<Boolean> = repo.isConnectionSuccessful
        private set

    /**
     * auto is true unless the caller says otherwise.
     */
    fun setWirelessNetworks(network: Site, password: String?, auto: Boolean = true) =
        repo.setWirelessNetwork(getApplication(), network, password, auto)

    fun forgetWirelessNetworks() =
        repo.forgetNetwork(getApplication())

    /**
     * Null until a response has arrived, or if that response carries no current network.
     */
    fun getCurrentNetwork(): CurrentNetwork? = wifiResponse.value?.currentNetwork

    fun getWirelessNetworks(
        pollingDuration: Int? = null, disableLoading: Boolean = false
    ) =
        repo.getWirelessNetworks(getApplication(), pollingDuration, disableLoading)
}
