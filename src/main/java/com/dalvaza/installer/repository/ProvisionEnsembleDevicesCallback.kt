/*
 * Lets a suspending caller wait on the ensemble device provisioning API call by resuming a
 * Continuation<Boolean>. An error records an ENVOY error that is not shown (ErrorShow.NONE) and
 * resumes with false, while a success resumes with true.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnsembleProvision
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyEnsembleDevicesProvisionRequest
import com.dalvaza.installer.model.remote.ApiCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Headers
import timber.log.Timber

class ProvisionEnsembleDevicesCallback(
    private val continuation: Continuation<Boolean>,
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    request: EnvoyEnsembleDevicesProvisionRequest,
) :
    ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setError(
            context.getString(R.string.unable_to_complete_provisioning),
            Exception("Zigbee Provisioning $error"),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
        // Each callback resumes the continuation once, and resuming it a second time would throw
        // IllegalStateException.
        continuation.resume(false)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        (body as EnsembleProvision?).let {
            Timber.i("Zigbee Provisioning is complete")
            continuation.resume(true)
        }
    }
}
