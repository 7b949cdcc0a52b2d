/*
 * Handles the outcome of an API call that returns an EnSystem for an updated device. On failure it
 * extracts a message and reports it to the repo as a dialog error, with the error subtype and
 * loading type chosen by the device-type string. On success it passes the response, updated device
 * and DER mapping to the repo to save. Both paths use the same constructor values.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.model.remote.ApiCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import org.json.JSONObject

/**
 * One instance serves one call: the device type, updated device and DER mapping are fixed at
 * construction and read by both callbacks.
 */
class UpdateSystemCallback(
    private val context: Context,
    private val ensembleDeviceType: String,
    private val repo: EnsembleRepo,
    private val updatedDevice: EnsembleDevice,
    private val derMapping: DER
) : ApiCallback<EnSystem>() {
    override fun onError(
        code: Int,
        response: Any?,
        headers: Headers?
    ) {
        // Default message, kept when the response is not a JSONObject, has no "errorMessages" key,
        // or has an empty array there.
        var errorMsg = context.getString(R.string.unable_to_add_devices)
        if (response is JSONObject && response.has("errorMessages")) {
            val errorMessages = response.optJSONArray("errorMessages")
            if (errorMessages != null && errorMessages.length() > 0) {
                // Only the first entry is used, so ["A","B"] yields "A".
                errorMsg = errorMessages.get(0).toString()
            }
        }
        // Exact string match; any other type reports no error subtype and sets LoadingType.NONE.
        when (ensembleDeviceType) {
            "CHANGE_ENVOY_SOLROVO" -> {
                // The exception wraps the raw response text, or the chosen message when the
                // response is null.
                repo.setError(
                    errorMsg,
                    Exception(response?.toString() ?: errorMsg),
                    ErrorShow.DIALOG,
                    ErrorType.ENLIGHTEN,
                    ErrorSubType.SOLROVO_CHANGE_ENVOY
                )
                // In each branch the error is recorded first, then the loading state for that
                // device type is set.
                repo.setCustomLoading(type = LoadingType.CHANGE_ENVOY_SOLROVO)
            }
            "CHANGE_ENVOY_ENCHARGE" -> {
                repo.setError(
                    errorMsg,
                    Exception(response?.toString() ?: errorMsg),
                    ErrorShow.DIALOG,
                    ErrorType.ENLIGHTEN,
                    ErrorSubType.ENCHARGE_CHANGE_ENVOY
                )
                repo.setCustomLoading(type = LoadingType.CHANGE_ENVOY_ENCHARGE)
            }
            else -> {
                repo.setError(
                    errorMsg,
                    Exception(response?.toString() ?: errorMsg),
                    ErrorShow.DIALOG,
                    ErrorType.ENLIGHTEN
                )
                repo.setCustomLoading(type = LoadingType.NONE)
            }
        }
    }

    override fun onSuccess(
        response: EnSystem?,
        headers: Headers
    ) {
        // Runs on a fresh IO-dispatcher scope, so onSuccess returns at once and nothing here waits
        // for, cancels or sees failures from saveSuccessfulSystemDevices; a null response is passed
        // through as-is.
        CoroutineScope(Dispatchers.IO).launch {
            repo.saveSuccessfulSystemDevices(
                ensembleDeviceType = ensembleDeviceType,
                context = context,
                updatedDevice = updatedDevice,
                derMapping = derMapping,
                response = response
            )
        }
    }
}
