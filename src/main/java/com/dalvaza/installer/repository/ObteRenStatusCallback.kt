/*
 * Handles the reply to the gateway's dry-contact status request. A response is cast, and its
 * status list is set on repo.obteRenStatus; a null body sets it to null. Both paths then clear the
 * repo's loading state.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class ObteRenStatusCallback(
    private val repo: ObteRenRepo,
    private val context: Context
) : ApiCallback<Any>() {
    override fun onError(status: Int, error: Any?, headers: Headers?) {
        // A failure is only logged, and the previous obteRenStatus value is left unchanged.
        Timber.i("Error while fetching dry contact status")
        repo.setLoading()
    }

    override fun onSuccess(response: Any?, header: Headers) {
        val status = response as ObteRenEnvoyGetResponseStatus?
        repo.obteRenStatus.value = status?.obteRenStatus
        repo.setLoading()
    }
}
