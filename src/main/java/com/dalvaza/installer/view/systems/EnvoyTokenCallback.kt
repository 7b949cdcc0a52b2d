/*
 * Turns the result of an API call for an Envoy token into a call to an optional
 * CallCompleteListener. On success it passes the body text, and on failure it passes null or an
 * "un-commissioned" marker. With a null listener, both paths only log.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import java.net.HttpURLConnection
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class EnvoyTokenCallback(
    private val envoySerialNumber: String,
    private val callCompleteListener: CallCompleteListener<String>?,
) :
    ApiCallback<ResponseBody>() {
    /**
     * responseBody is untyped, so the is String check must pass before contains can run on it.
     */
    override fun onError(code: Int, responseBody: Any?, headers: Headers?) {
        Timber.i("Unable to obtain token for %s from AuthMS", envoySerialNumber)
        // Only a 401 whose body is a String containing "Invalid Serial Number" is reported as
        // "un-commissioned"; any other error is reported with a null result.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (responseBody is String && responseBody.contains("Invalid Serial Number")) {
                callCompleteListener?.onComplete(
                    false,
                    "un-commissioned"
                )
            } else {
                callCompleteListener?.onComplete(false, null)
            }
        } else
            callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(responseBody: ResponseBody?, headers: Headers) {
        Timber.i("Obtained token for %s from AuthMS", envoySerialNumber)
        // string() reads the whole body as text. A null body still reports success, but with a
        // null token.
        callCompleteListener?.onComplete(true, responseBody?.string())
    }
}
