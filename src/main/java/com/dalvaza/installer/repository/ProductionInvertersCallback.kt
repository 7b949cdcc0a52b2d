package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

/**
 * Get Inverters' Production
 *
 * @param repo The repository for managing summary data
 * @param callCompleteListener Listener to notify when the call is complete
 * @param context The context to use for getting string resources
 */
class ProductionInvertersCallback(
    private val repo: EnvoySummaryRepo,
    private val callCompleteListener: CallCompleteListener<Any?>,
    private val context: Context
) : ApiCallback<Any>() {

    /**
     * Called when the inverter production request completes successfully.
     *
     * Updates each inverter's data with its current production information.
     *
     * @param result The inverter production response
     * @param headers The response headers
     */
    override fun onSuccess(result: Any?, headers: Headers) {
        // A null body counts as failure but, unlike onError, records no error in the repository.
        if (result != null) {
            @Suppress("UNCHECKED_CAST")
            val responseList: ArrayList<ProductionStatusResponse> =
                result as java.util.ArrayList<ProductionStatusResponse>
            // Cost is responses times microinverters: each response scans the list until a serial
            // number matches.
            responseList.forEach { response ->
                val microinverters = repo.envoyReport?.microinverters
                if (microinverters != null) {
                    for (device in microinverters) {
                        // TextUtils.equals is null-safe and treats two null serial numbers as
                        // equal.
                        if (TextUtils.equals(device.serialNumber, response.serialNumber)) {
                            device.production = response
                            // Only the first microinverter with that serial number is updated;
                            // responses with no matching device are dropped.
                            break
                        }
                    }
                }
            }
            // Success is reported even when no envoy report or microinverters exist to update.
            callCompleteListener.onComplete(true, null)
        } else {
            callCompleteListener.onComplete(false, null)
        }
    }

    /**
     * Called when the inverter production request fails.
     *
     * Sets an error in the repository and notifies the caller of failure.
     *
     * @param errorCode The HTTP error code
     * @param errorObj The error object
     * @param headers The response headers
     */
    override fun onError(errorCode: Int, errorObj: Any?, headers: Headers?) {
        // The caller is notified before the error is set, as in the PEL settings callback.
        callCompleteListener.onComplete(false, null)
        repo.setError(
            context.getString(R.string.unknown), java.lang.Exception(
                errorObj.toString()
            ), ErrorShow.NONE, ErrorType.ENVOY
        )
    }
}
