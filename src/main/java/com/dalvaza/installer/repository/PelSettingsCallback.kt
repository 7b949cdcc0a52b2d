package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DynamicPELSettings
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers

/**
 * Callback for the PEL settings request
 *
 * @property repo The repository for managing summary data
 * @property callCompleteListener Listener to notify when the call is complete
 * @property context The context to use for getting string resources
 */
class PelSettingsCallback(
    private val repo: EnvoySummaryRepo,
    private val callCompleteListener: CallCompleteListener<Any?>,
    private val context: Context
) : ApiCallback<DynamicPELSettings>() {

    /**
     * Called when the PEL Settings request completes successfully.
     *
     * Updates the envoy report with the PEL configuration information.
     *
     * @param result The PEL configuration response
     * @param headers The response headers
     */
    override fun onSuccess(result: DynamicPELSettings?, headers: Headers) {
        // A null result clears any earlier PEL settings in the report.
        val pelSettings: PELSettings? = result?.dynamicPELSettings
        repo.envoyReport?.pelSettings = pelSettings
        // Success is reported even when the result was null.
        callCompleteListener.onComplete(true, null)
    }

    /**
     * Called when the PEL Settings request fails.
     *
     * Sets an error in the repository and notifies the caller of failure.
     *
     * @param errorCode The HTTP error code
     * @param errorObj The error object
     * @param headers The response headers
     */
    override fun onError(errorCode: Int, errorObj: Any?, headers: Headers?) {
        // The caller is told first, so it runs before the error is recorded in the repository.
        callCompleteListener.onComplete(false, null)
        // ErrorShow.NONE records the error with the repository; the failure reaches the caller
        // only through the false flag.
        repo.setError(
            context.getString(R.string.unknown), java.lang.Exception(
                errorObj.toString()
            ), ErrorShow.NONE, ErrorType.ENVOY
        )
    }
}
