/*
 * Handles the reply to a tunnel-update request. Success stores the tunnel state, marked as coming
 * from an update, and failure reports an ENVOY error with ErrorShow.NONE. Both paths then call the
 * no-argument setLoading().
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class UpdateTunnelConnectionCallback(private val repo: SelroBexRepo) : ApiCallback<Any>() {
    override fun onError(code: Int, errorResponse: Any?, headers: Headers?) {
        repo.setError("Failed to update the tunnel connection", Exception(errorResponse.toString()), ErrorShow.NONE, ErrorType.ENVOY)
        repo.setLoading()
    }

    override fun onSuccess(response: Any?, headers: Headers) {
        // The body is cast to a nullable map, so a null body gives a null map, and the stored
        // state then becomes false paired with true.
        val responseMap = response as HashMap<String, Boolean>?
        Timber.i("Successfully updated the tunnel connection")
        repo.isTunnelConnectionOpen.value = Pair(responseMap?.get("tunnel_open") == true, true)
        repo.setLoading()
    }
}
