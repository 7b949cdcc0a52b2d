package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.remote.ApiCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Headers

/**
 * Handles callbacks for CAN device list requests, delivering results or errors to a coroutine
 * continuation. Used internally by repository methods to bridge callback-based APIs with
 * Kotlin coroutines.
 */
internal class CanDeviceListCallback(
    private val continuation: CancellableContinuation<Result<CanDeviceList?>>,
) : ApiCallback<CanDeviceList?>() {

    override fun onSuccess(response: CanDeviceList?, headers: Headers) {
        // A continuation may be resumed only once, so a result that arrives after cancellation is
        // dropped instead of throwing.
        if (continuation.isActive) {
            continuation.resume(Result.success(response))
        }
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        if (continuation.isActive) {
            // A null error body becomes an exception whose message is the string "null".
            continuation.resume(
                Result.failure(Exception(response?.toString()))
            )
        }
    }

}
