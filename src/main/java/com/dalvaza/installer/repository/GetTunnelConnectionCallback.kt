/*
 * Handles the reply to a tunnel-status read. On success it stores in the repo whether the tunnel
 * is open; on failure it reports an ENVOY error with ErrorShow.NONE.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class GetTunnelConnectionCallback(private val repo : SelroBexRepo) : ApiCallback<HashMap<String, Boolean>>() {
    override fun onError(code: Int, errorResponse: Any?, headers: Headers?) {
        repo.setError("Failed to get the tunnel connection", Exception(errorResponse.toString()), ErrorShow.NONE, ErrorType.ENVOY)
    }

    override fun onSuccess(response: HashMap<String, Boolean>?, headers: Headers) {
        val responseMap = response
        Timber.i("Successfully fetched the tunnel connection")
        // The second value is false because this is a read, not an update request; a null map or a
        // missing or false tunnel_open key both give a closed tunnel.
        repo.isTunnelConnectionOpen.value = Pair(responseMap?.get("tunnel_open") == true, false)
    }
}
