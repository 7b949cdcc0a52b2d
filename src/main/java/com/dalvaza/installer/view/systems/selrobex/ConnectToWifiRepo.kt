/*
 * Runs the Wi-Fi setup calls against the Envoy device and publishes their results through LiveData
 * fields that the screen observes. Each public method first shows a loading message, then enqueues
 * an asynchronous request on the client from EnvoyApiClientHelper. Each callback in the shown code
 * clears the loading message with setLoading() or reports a failure with setError. Forgetting a
 * network, whether it succeeds or fails, and setting one successfully both chain into
 * getWirelessNetworks, so wifiResponse and selectedNetwork are refreshed after the change.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.base.BaseRepo
import com.google.gson.Gson
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class ConnectToWifiRepo: BaseRepo () {
    /**
     * Holds the latest scan response. On success it is assigned after selectedNetwork, so
     * observers of this field see an up-to-date current network.
     */
    val wifiResponse = MutableLiveData<EnvoyWirelessResponse>()
    /**
     * Set to true after a successful connect request and false after a failed one. It is not reset
     * between attempts.
     */
    val isConnectionSuccessful = MutableLiveData<Boolean>()
    /**
     * The site flagged as the current SSID in the latest scan, or null when no site is flagged.
     */
    val selectedNetwork = MutableLiveData<Site?>()

    /**
     * Returns the first site whose isCurrentSsid is true. For example, [A(false), B(true),
     * C(true)] gives B, and an empty list gives null.
     */
    private fun getCurrentNetwork(sites: List<Site>): Site? {
        val iterator = sites.listIterator()
        var currentNetwork: Site? = null
        while (iterator.hasNext()) {
            val site = iterator.next()
            if (site.isCurrentSsid) {
                currentNetwork = site
                break
            }
        }
        return currentNetwork
    }

    fun forgetNetwork(context: Context) {
        setLoading(context.getString(R.string.loading))
        EnvoyApiClientHelper.getClient(context)?.let { client->
            client.forgetWirelessNetwork("backbone_current_form", "forget", "wlan0")
                ?.apply {
                    enqueue(object : ApiCallback<ResponseBody>() {
                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            setError(context.getString(R.string.error_retry), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                            // The list is reloaded even after an error, so the screen still
                            // reflects the device's actual state. This call replaces the loading
                            // message with the fetching text.
                            getWirelessNetworks(context)
                        }

                        override fun onSuccess(response: ResponseBody?, headers: Headers) {
                            getWirelessNetworks(context)
                        }
                    })
                }
        }
    }

    /**
     * A null pollingDuration is sent as 10. disableLoading only skips showing the fetching
     * message; both callbacks still clear loading.
     */
    fun getWirelessNetworks(context: Context, pollingDuration: Int? = null, disableLoading:Boolean = false) {
        if(!disableLoading)
            setLoading(context.getString(R.string.fetching_networks))
        EnvoyApiClientHelper.getClient(context)
            ?.getWireless(pollingDuration ?: 10)
            ?.apply {
                enqueue(object: ApiCallback<EnvoyWirelessResponse>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("[Wifi Networks] wifi networks fetch failed")
                        setLoading()
                        setError(context.getString(R.string.failed_to_fetch_wifi_networks), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                    }
                    override fun onSuccess(response: EnvoyWirelessResponse?, headers: Headers) {
                        Timber.i("[Wifi Networks] wifi networks fetched successfully")
                        setLoading()
                        Timber.i("Current network: ${Gson().toJson(response?.currentNetwork)}")
                        // A null response leaves selectedNetwork unchanged, but wifiResponse below
                        // is still set to null.
                        response?.let { selectedNetwork.value = getCurrentNetwork(it.sites) }
                        wifiResponse.value = response
                    }
                })
            }
    }

    fun setWirelessNetwork(context: Context, network: Site, password: String?, auto: Boolean) {
        setLoading(context.getString(R.string.connecting_to, network.ssid))
        // A null password is sent as an empty string, for example when joining an open network.
        EnvoyApiClientHelper.getClient(context)
            ?.setWirelessNetwork("backbone_manual_form", network.mac, 0, network.ssid, 0, network.securityMode, network.encryptionType, password ?: "", "doit")
            ?.apply {
                enqueue(object: ApiCallback<ResponseBody>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setLoading()
                        setError(context.getString(R.string.unable_to_connect_to_wifi_please_make_sure_the_credentials_are_valid), Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                        isConnectionSuccessful.value = false
                        // The failure is logged with the auto flag, so automatic and manual
                        // attempts can be told apart.
                        ActivationLogUtils.logWifiConfigurationEvent(context, network.ssid, "failed", auto)
                    }


                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        setLoading()
                        isConnectionSuccessful.value = true
                        // Re-scans after a successful connect, so selectedNetwork picks up the
                        // newly joined SSID.
                        getWirelessNetworks(context)
                        ActivationLogUtils.logWifiConfigurationEvent(context, network.ssid, "success", auto)
                    }
                })
            }
    }
}
