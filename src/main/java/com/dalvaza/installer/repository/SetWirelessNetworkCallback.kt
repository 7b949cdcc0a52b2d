/*
 * Handles the result of joining a Wi-Fi network. Both paths clear the loading indicator and set
 * isConnectionSuccessful. A failure also records an error about invalid credentials, and a success
 * starts a fresh network fetch.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody

class SetWirelessNetworkCallback(private val repo: ConnectToWifiRepo, private val context: Context) : ApiCallback<Any>() {

  override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
      repo.setLoading()
      repo.setError(context.getString(R.string.unable_to_connect_to_wifi_please_make_sure_the_credentials_are_valid),
          Exception(data.toString()),
          ErrorShow.NONE,
          ErrorType.ENVOY)
      repo.isConnectionSuccessful.value = false
  }

  override fun onSuccess(t: Any?, headers: Headers) {
      t as ResponseBody?
      repo.setLoading()
      repo.isConnectionSuccessful.value = true
      // Fetching again updates selectedNetwork to whichever site the Envoy now marks as current.
      repo.getWirelessNetworks(context)
  }
}
