/*
 * Resumes a suspended coroutine with the upgrade file listing exactly as the API delivered it, or
 * with null on failure. A null success body therefore looks the same to the caller as an error.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.remote.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Headers
import timber.log.Timber

class FetchUpgradeFilesCallback (
    private val continuation: Continuation<EnvoyUpgradeFilesResponse?>
) : ApiCallback<EnvoyUpgradeFilesResponse>() {
    override fun onSuccess(response: EnvoyUpgradeFilesResponse?, headers: Headers) {
        val packageInfo = response
        Timber.i("Firmware Downloaded --  Firmware package files -> $packageInfo")
        continuation.resume(packageInfo)
    }

    override fun onError(responseCode: Int, error: Any?, headers: Headers?) {
        Timber.i("Firmware Download -- Failed to fetch package files -> $error")
        continuation.resume(null)
    }
}
