/*
 * Handles the forget-network result: on either outcome the repo fetches the wireless network list
 * again, and a failure first records a retry error for the Envoy.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody

class ForgetNetworkCallback(private val repo: ConnectToWifiRepo, private val context: Context) : ApiCallback<Any>() {

    override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
        repo.setError(context.getString(R.string.error_retry),
            Exception(data.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY)
        repo.getWirelessNetworks(context)
    }

    override fun onSuccess(t: Any?, headers: Headers) {
        t as ResponseBody?
        repo.getWirelessNetworks(context)

    }
}
