/*
 * Receives the reply to posting the ESS auto-update setting. The body is read as text and used to
 * set the repo's essAutoUpdateEnabled flag, then the optional listener is told the outcome; on
 * failure the flag is forced to false.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class EssAutoUpdateCallback(private val repo: SelroBexBaseRepo,
                            private val callCompleteListener: CallCompleteListener<Any?>?
) : ApiCallback<ResponseBody?>() {


    override fun onSuccess(data: ResponseBody??, responseHeaders: Headers) {

        val response = data
        // The body stream is read in full and closed by use. A null body leaves the flag as it was
        // but still reports success.
        val responseString =
            response?.byteStream()?.bufferedReader()?.use { it.readText() }

        Timber.i("ESS auto update value posted to envoy - response : $responseString")
        responseString?.let {
            // Any text that contains "true" anywhere counts as enabled, so {"enabled":true} gives
            // true and {"enabled":false} gives false.
            repo.essAutoUpdateEnabled.value = it.contains("true")
        }
        callCompleteListener?.onComplete(true, data)
    }

    override fun onError(
        statusCode: Int,
        responseObject: Any?,
        responseHeaders: Headers?
    ) {
        Timber.i(
            "Unable to set ESS auto update values to envoy error : $statusCode ${responseObject.toString()}"
        )
        callCompleteListener?.onComplete(false, null)
        repo.essAutoUpdateEnabled.value = false // explicitly set this to false as we fail to write
    }
}
