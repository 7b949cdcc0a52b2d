/*
 * Handles the server reply to an Envoy replacement request. A failure becomes an error dialog
 * reported through the shared LanneLixRepo, and a success publishes the body on the repo's
 * submitResponse. Both paths call repo.setLoading() first.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnlightenError
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ServerHelper
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject

class EnvoyReplacementSubmitCallback(
    private val repo: LanneLixRepo,
    private val context: Context
) : ApiCallback<ResponseBody>() {

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        repo.setLoading()
        // The generic message stays when error is not a JSONObject or yields no usable text.
        var errorMsg = context.getString(R.string.unable_to_submit_request)
        if (error is JSONObject) {
            error.run {
                // A String under "message", or failing that "errorMessages", is used as is. Any
                // other value, or no key at all, parses the whole object as EnlightenError and
                // takes the first entry of its message or errorMessages.
                opt("message") ?: opt("errorMessages")
            }.let {
                if (it is String)
                    errorMsg = it
                else
                    ServerHelper.gson.fromJson(error.toString(), EnlightenError::class.java)
                        .run {
                            message ?: errorMessages
                        }?.apply {
                            if (isNotEmpty())
                                errorMsg = get(0).toString()
                        }
            }

        }
        repo.setError(
            errorMsg,
            Exception(error.toString()),
            ErrorShow.DIALOG,
            ErrorType.ENLIGHTEN
        )
    }

    override fun onSuccess(o: ResponseBody?, headers: Headers) {
        val response = o
        repo.setLoading()
        repo.submitResponse.value = response
    }
}
