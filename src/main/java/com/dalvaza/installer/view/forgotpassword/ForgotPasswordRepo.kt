/*
 * Sends a password-reset request for an email address and reports the outcome through LiveData
 * that a view model observes. resetPassword checks the context and connectivity, raises the
 * inherited isLoading, logs an analytics event and enqueues the call. The callbacks clear
 * isLoading and set either apiCallStatus or errorText, while the offline path sets networkError
 * instead.
 */
package com.dalvaza.installer.view.forgotpassword

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseRepo
import okhttp3.Headers
import okhttp3.ResponseBody

class ForgotPasswordRepo : BaseRepo() {

    /**
     * Set to true only on a successful reset; nothing here ever sets it back to false.
     */
    private val apiCallStatus: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Returns the same mutable instance, so observers share it with the repo.
     */
    val apicallStatusRef: MutableLiveData<Boolean>
        get() = apiCallStatus

    /**
     * Method for API request call forgot password
     */
    fun resetPassword(context: Context?, email: String) {

        // A null context ends the call with no LiveData change, so isLoading is not touched.
        if (context != null) {
            if (NetworkUtility.isDeviceOnLine(context)) {
                isLoading.setValue(true)

                // The block keeps this bundle local; the environment entry is null when no
                // preferences manager is returned.
                run {
                    val analyticBundle = Bundle()
                    analyticBundle.putString("username", email)
                    val preferencesManager = PreferencesManager.getInstance(context)
                    analyticBundle.putString(
                        "environment",
                        if (preferencesManager != null) preferencesManager.environment?.name else null
                    )
                    AnalyticsUtil.getInstance()
                        .logEvent(context, "handle_forgot_password", analyticBundle)
                }

                // The request goes to the server URL of the environment chosen for this context.
                val environment = Utility.getEnvironment(context)
                ApiClientHelper
                    .createInstance(environment.serverUrl)
                    .resetPassword(email)
                    .enqueue(object : ApiCallback<ResponseBody>() {
                        override fun onError(code: Int, response: Any?, headers: Headers?) {

                            isLoading.setValue(false)

                            // Every failure code maps to the same generic message; the code itself
                            // goes only to analytics.
                            errorText.setValue(context.getString(R.string.unknown_error))

                            val analyticBundle = Bundle()
                            analyticBundle.putString("username", email)
                            analyticBundle.putString("code", code.toString())
                            AnalyticsUtil.getInstance()
                                .logEvent(context, "forgot_password_error", analyticBundle)
                        }

                        override fun onSuccess(response: ResponseBody?, headers: Headers) {

                            // The response body is ignored; reaching onSuccess alone counts as
                            // success.
                            isLoading.setValue(false)
                            apiCallStatus.setValue(true)

                            val analyticBundle = Bundle()
                            analyticBundle.putString("username", email)
                            AnalyticsUtil.getInstance()
                                .logEvent(context, "forgot_password_success", analyticBundle)
                        }
                    })
            } else {
                isLoading.setValue(false)
                networkError.setValue(context.getString(R.string.network_unavailable))
            }
        }
    }
}
