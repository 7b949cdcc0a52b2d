/*
 * Handles the reply to a pairing-status request for one gateway serial number and turns it into
 * the repo's isSolrovoReady flag. On success the response is parsed against repo.systemData and
 * that serial number. On failure the flag is forced to false and an error is recorded with
 * ErrorShow.NONE, so it is not shown. In both cases the optional listener hears the outcome last,
 * after the LiveData has been set.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.LiveStatusFunctionalTestUtil
import okhttp3.Headers

class EnsemblePairingStatusCallback(
    private val repo: ObteRenRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val currentEnvoySerialNumber: String
) : ApiCallback<Any>() {
    override fun onError(status: Int, error: Any?, headers: Headers?) {
        val errorMsg = context.getString(R.string.FT_ensemble_status_failure)
        repo.setError(
            errorMsg,
            Exception(error.toString()),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
        repo.isSolrovoReady.value = false
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(response: Any?, header: Headers) {
        // The body is cast, so a null body reaches the parser as a null status, while a body of
        // another type throws ClassCastException here.
        val status = response as EnsemblePairingStatus?
        val liveStatusParsedData = LiveStatusFunctionalTestUtil.parseEnsemblePairingResponse(
            repo.systemData,
            status,
            currentEnvoySerialNumber
        )
        repo.isSolrovoReady.value = liveStatusParsedData.isSolrovoReady
        callCompleteListener?.onComplete(true,status)
    }
}
