package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision
import com.dalvaza.installer.model.remote.ApiCallback
import com.google.firebase.crashlytics.internal.network.HttpMethod
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Callback of the provisioning request sent to the envoy; resumes the waiting coroutine.
 *
 * @param continuation: the continuation that is resumed when the request has finished
 * @param repo: Repository
 */
class ProvisionToEnvoyCallback(
    private val continuation: Continuation<Boolean>,
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    method: HttpMethod,
    provision: EnvoyDevicesProvision
) : ApiCallback<Any>() {
    /**
     * The response body is not read; reaching onSuccess is enough to count provisioning as done.
     */
    override fun onSuccess(data: Any?, headers: Headers) {
        val responseBody = data as ResponseBody?

        Timber.i("Provisioning is completed")

        // Success resumes with true, unlike the error path, so the waiting caller can
        // tell the two apart by this value.
        continuation.resume(true)
    }

    /**
     * ErrorShow.NONE records the error without a toast. The continuation must be resumed exactly
     * once, or the suspended caller never continues.
     */
    override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
        repo.setError(context.getString(R.string.unable_to_complete_provisioning), Exception(errorBody.toString()), ErrorShow.NONE, ErrorType.ENVOY)
        continuation.resume(false)
    }

}
