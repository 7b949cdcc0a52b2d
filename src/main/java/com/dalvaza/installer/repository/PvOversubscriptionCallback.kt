/*
 * Handles the server's reply to a request that sends a PV oversubscription setting; it matches the
 * Encharge callback but stores "pv" in apiError on failure. Both paths call the repo's setLoading
 * before notifying the optional listener.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

class PvOversubscriptionCallback(
    private val repo: PcsDetailRepo,
    private val context: Context,
    private val oversubscription: PcsSettingData.PvOversubscription,
    private val callCompleteListener: CallCompleteListener<Any?>?
) :
    ApiCallback<Any>() {

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Send Pcs setting  data - $error")
        repo.setLoading()
        // This assigns value, so LiveData requires the call to run on the main thread.
        repo.apiError.value = "pv"
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val pcsSettingData = data as PcsSettingData?
        repo.setLoading()
        // As in the Encharge callback, success is reported to the listener as true.
        callCompleteListener?.onComplete(true, pcsSettingData)
    }

}
