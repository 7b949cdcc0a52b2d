/*
 * Holds the Wi-Fi screen's observable state and loads the Envoy's wireless networks.
 * getWirelessNetworks shows a loading message and enqueues the getWireless request. Either outcome
 * clears loading, then publishes an Envoy error or the response. The site marked as the current
 * SSID is published on its own, apart from the full list.
 */
package com.dalvaza.installer.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.view.base.BaseRepo
import okhttp3.Headers

class ConnectToWifiRepo : BaseRepo() {

    val wifiResponse = MutableLiveData<EnvoyWirelessResponse>()
    val isConnectionSuccessful = MutableLiveData<Boolean>()
    val selectedNetwork = MutableLiveData<Site>()

    fun getWirelessNetworks(context: Context) {
      setLoading(context.getString(R.string.fetching_networks))
      // When getClient or getWireless yields null, the ?. chain skips enqueue and neither callback
      // runs, so only the loading message above takes effect.
      EnvoyApiClientHelper.getClient(context)?.getWireless()?.enqueue(object : ApiCallback<EnvoyWirelessResponse>() {
          override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
              setLoading()
              setError(
                  context.getString(R.string.failed_to_fetch_wifi_networks),
                  Exception(data.toString()),
                  ErrorShow.NONE,
                  ErrorType.ENVOY
              )
          }

          override fun onSuccess(t: EnvoyWirelessResponse?, headers: Headers) {
              setLoading()
              if(t != null){
                // find returns the first site with isCurrentSsid, or null when none is current; on
                // a null response selectedNetwork keeps its previous value.
                selectedNetwork.value = t.sites.find {
                    it.isCurrentSsid
                }
              }

              // Set after selectedNetwork has been updated, and set even when the response is
              // null.
              wifiResponse.value = t
          }
      })
    }

}
