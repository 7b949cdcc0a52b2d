/*
 * Receives the result of the grid profile upload to the envoy. On an error it records the failure
 * in zalleRioStatus, refreshes the status list, raises a toast error and reports false to the
 * listener. On success it passes the response body to the listener with true.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.ProvisionError
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers
import okhttp3.ResponseBody

import timber.log.Timber

class UploadZalleRioCallback(
    private val repo: EnvoyProvisionRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>
) : ApiCallback<Any>() {
    override fun onError(code: Int, msg: Any?, headers: Headers?) {
        repo.envoyProvision?.zalleRioStatus?.apply {
            this.message = null
            this.errorCode = ProvisionError.API_FAILED
            this.errorMessage = context.getString(R.string.upload_failed)
            this.updated = false
        }
        repo.updateProvisionStatusList(context)
        // A null msg becomes the text "null" in the exception.
        repo.setError(context.getString(R.string.unable_to_upload_grid_profile), Exception(msg.toString()),
            ErrorShow.TOAST, ErrorType.ENVOY
        )
        // The listener is called last, so the status list and the error are already set when it
        // runs.
        callCompleteListener.onComplete(false, null)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val responseBody = data as ResponseBody?
        Timber.i("Successfully uploaded grid profile to envoy")
        callCompleteListener.onComplete(true, responseBody)
    }
}
