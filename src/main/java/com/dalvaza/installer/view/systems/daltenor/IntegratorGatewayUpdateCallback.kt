/*
 * Signals an optional listener with true or false once a call returning device responses finishes,
 * and updates the shared repository either way; the listener is told before the repository
 * changes, and only the failure path builds an error.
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

// Reports the outcome of an integrator gateway update to the listener and clears the repo's loading state.
class IntegratorGatewayUpdateCallback (
    private val listener: ((Boolean) -> Unit)?,
    private val context: Context,
    private val repo: AddDeviceSerialsRepo
): ApiCallback<List<DeviceResponse>>() {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        listener?.invoke(false)
        val errorMessage = ServerHelper.formatError(context, response, context.getString(R.string.unknown_error), repo.systemData.value?.systemName)
        repo.setLoading()
        // The error is tagged to show as a dialog; Kotlin's toString on a null response yields
        // "null" rather than throwing.
        repo.setError(errorMessage, Exception(response.toString()), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
    }

    override fun onSuccess(response: List<DeviceResponse>?, headers: Headers) {
        // Reports true even when the response list is null or empty, since neither the list nor
        // the headers are read.
        listener?.invoke(true)
        repo.setLoading()
    }

}
