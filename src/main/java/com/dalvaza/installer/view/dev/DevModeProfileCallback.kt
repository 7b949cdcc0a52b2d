/*
 * Turns a Profile API result into a CallCompleteListener call. A non-null profile is logged
 * through Utility and reported as (true, 200), and any error reports (false, code). A null success
 * response calls no listener.
 */
package com.dalvaza.installer.view.dev

import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import java.net.HttpURLConnection

class DevModeProfileCallback(private val callCompleteListener: CallCompleteListener<Int>?) :
    ApiCallback<Profile>() {
    override fun onSuccess(response: Profile?, headers: Headers) {
        if (null != response) {
            Utility.setLogsForUserCertifications(response)
            callCompleteListener?.onComplete(true, HttpURLConnection.HTTP_OK)
        }
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        callCompleteListener?.onComplete(false, code)
    }
}
