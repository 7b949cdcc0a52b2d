/*
 * Handles the server's reply to a request that sends an Encharge oversubscription setting. Both
 * paths call the repo's setLoading and then notify the optional listener. On failure it also
 * stores "encharge" in apiError, so observers can tell which request failed.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import okhttp3.Headers

import timber.log.Timber

class EnchargeOversubscriptionCallback(
    private val repo: PcsDetailRepo,
    private val context: Context,
    private val oversubscription: PcsSettingData.EnchargeOversubscription,
    private val callCompleteListener: CallCompleteListener<Any?>?
) :
    ApiCallback<Any>() {

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Send Pcs setting  data - $error")
        repo.setLoading()
        // This assigns value rather than calling postValue, and LiveData only allows that on the
        // main thread.
        repo.apiError.value = "encharge"
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val pcsSettingData = data as PcsSettingData?
        repo.setLoading()
        // The listener receives true along with the returned data.
        callCompleteListener?.onComplete(true, pcsSettingData)
    }

}
