/*
 * Handles the reply after a dry-contact status is posted to the gateway. Neither path reads the
 * body or updates any data LiveData. Each one logs and clears the dry-contact loading message, and
 * an error is not shown to the user.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.ObteRenEnvoyStatusPost
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class SendObteRenStatusToEnvoyCallback(
    private val repo: ObteRenRepo,
    private val context: Context,
    private val obteRenStatus: ObteRenEnvoyStatusPost
) : ApiCallback<Any>() {
    override fun onError(status: Int, error: Any?, headers: Headers?) {
        Timber.i("Error in sending dry contact information")
        // This callback uses obteRenLoading rather than the repo's general loading state,
        // unlike the other callbacks.
        repo.setObteRenLoading()
    }

    override fun onSuccess(response: Any?, header: Headers) {
        val res = response as ResponseBody?
        Timber.i("Successfully sent dry contact status")
        repo.setObteRenLoading()
    }

}
