/*
 * Handles the reply after one dry contact's settings are posted to the gateway. A failure records
 * an error that is shown as a toast and tagged as a gateway error, while success only logs. Both
 * paths clear the repo's loading state before telling the optional listener. The listener always
 * receives null data, so only the Boolean carries the result.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenEnvoyConfigPost
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class SendObteRenConfigToEnvoyCallback(
    private val obteRenConfig: ObteRenEnvoyConfigPost,
    private val repo: ObteRenRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>?
) : ApiCallback<Any>() {

    /**
     * The raw error is wrapped through toString, so a null error becomes the text null.
     */
    override fun onError(status: Int, error: Any?, headers: Headers?) {
        repo.setError(
            context.getString(R.string.there_was_an_error_while_sending_dry_contact_to_envoy),
            Exception(error.toString()),
            ErrorShow.TOAST,
            ErrorType.ENVOY
        )
        repo.setLoading()
        callCompleteListener?.onComplete(false,null)
    }

    override fun onSuccess(response: Any?, header: Headers) {
        val res = response as ResponseBody?
        Timber.i("Dry Contact details sent to envoy")
        repo.setLoading()
        callCompleteListener?.onComplete(true,null)
    }

}
