/*
 * Bridges an ApiCallback to a suspended coroutine by resuming its continuation once with a Result.
 * An error becomes a failure carrying the response's text, or a null message when the response is
 * null. The isActive checks skip continuations that were cancelled or already resumed.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.remote.ApiCallback

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Headers

class MpuAvoidanceCompatibleCallback (
    private val continuation: CancellableContinuation<Result<PcsSettingData?>>
) : ApiCallback<PcsSettingData>() {
    override fun onSuccess(response: PcsSettingData?, headers: Headers) {
        if (continuation.isActive)
            continuation.resume(Result.success(response))
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        if (continuation.isActive)
            continuation.resume(Result.failure(Exception(response?.toString())))
    }
}
