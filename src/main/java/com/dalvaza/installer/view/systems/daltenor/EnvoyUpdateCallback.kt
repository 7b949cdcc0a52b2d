/*
 * Turns the result of a call that returns device responses into a true or false signal for an
 * optional listener, and updates the shared repository; only failures record an error, shown as a
 * dialog.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ServerHelper
import okhttp3.Headers

// Reports the outcome of an Envoy update to the listener and clears the repo's loading state.
class EnvoyUpdateCallback (
    private val listener: ((Boolean) -> Unit)?,
    private val context: Context,
    private val repo: AddDeviceSerialsRepo
): ApiCallback<List<DeviceResponse>>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        listener?.invoke(false)
        // Uses the unknown error text as a fallback, and passes a system name only while the
        // repository holds system data.
        val errorMessage = ServerHelper.formatError(context, response, context.getString(R.string.unknown_error), repo.systemData.value?.systemName)
        repo.setLoading()
        // Wraps the raw response in an exception; a null response gives the message "null".
        repo.setError(errorMessage, Exception(response.toString()), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
    }

    override fun onSuccess(response: List<DeviceResponse>?, headers: Headers) {
        listener?.invoke(true)
        repo.setLoading()
    }

}
