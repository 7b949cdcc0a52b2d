/*
 * Wraps three network calls used while replacing an Ensemble device: submitting a replacement,
 * checking a single serial number, and reading back the replacement status. The submit and status
 * calls go through the client from EnvoyApiClientHelper, while the serial check goes through the
 * OAuth2 client, and every call needs a Context to obtain its client.
 */
package com.dalvaza.installer.view.support.braledex

import android.content.Context
import com.dalvaza.installer.model.data.EnsembleDeviceValidationRequest
import com.dalvaza.installer.model.data.EnsembleDeviceValidationResponse
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.view.support.braledex.model.EnsembleReplacementRequest
import com.dalvaza.installer.view.support.braledex.model.EnsembleReplacementResponse
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo

class BraleDexRepo: SelroBexRepo() {

    /**
     * Reduces the API result to a Boolean, so callers learn only whether the submission succeeded,
     * not why it failed.
     */
    suspend fun sendEnsembleReplacementRequest(
        context: Context,
        replacementRequest: EnsembleReplacementRequest
    ): Boolean {
        val result = EnvoyApiClientHelper.getClient(context)!!.replacementRequest(replacementRequest)
        return result.isSuccess
    }

    suspend fun validateReplaceEnsembleDeviceInEnlighten(context: Context, deviceSN: String): EnsembleDeviceValidationResponse? {
        // The validation request takes a list, so the single serial number is wrapped as a
        // one-element list before sending.
        val serialNumbers: ArrayList<String> = ArrayList()
        serialNumbers.add(deviceSN)

        val request = EnsembleDeviceValidationRequest()
        request.deviceSerialNumbers = serialNumbers

        // The ApiResult is reduced with getOrNull, so the caller receives a nullable response
        // rather than the result wrapper.
        return OAuth2ApiClientKtxHelper.getInstance(context)
            .validateEnsembleDevice(request).getOrNull()
    }

    /**
     * Reads the replacement status and returns the whole ApiResult, leaving success and failure
     * handling to the caller.
     */
    suspend fun getEnsembleReplacementRequest(context: Context): ApiResult<EnsembleReplacementResponse> = EnvoyApiClientHelper.getClient(context)!!
        .getReplacementStatus()
}
