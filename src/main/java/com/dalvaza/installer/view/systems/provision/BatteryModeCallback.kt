package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Class to handle Api call back for Battery mode operation
 */
class BatteryModeCallback(
    private val context: Context,
    private val isImportOnly: Boolean,
    private val callCompleteListener: CallCompleteListener<ResponseBody>,
) : ApiCallback<ResponseBody>() {

    /**
     * Called when HTTP response code is not success case
     *
     * @param errorCode HTTP Error code
     * @param errorData Error response data
     * @param headers   Headers
     */
    override fun onError(errorCode: Int, errorData: Any?, headers: Headers?) {
        // The failure is logged with the import-only flag so failed attempts can be told apart by
        // mode.
        ActivationLogUtils.logBatteryModeEvent(context, "failed", isImportOnly)
        Timber.i("Battery Mode: Failed to send Battery Mode settings to Envoy code $errorCode")
        // Reports completion as true even on an HTTP error, so the calling flow carries on; a null
        // body is the only sign of failure here.
        callCompleteListener.onComplete(true, null)
    }

    /**
     * Called when HTTP response code is success case
     *
     * @param data    Response data
     * @param headers Headers
     */
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        // Success is logged with the same import-only flag as the failure path.
        ActivationLogUtils.logBatteryModeEvent(context, "success", isImportOnly)
        Timber.i("Battery Mode: Battery Mode settings successfully sent to Envoy")
        callCompleteListener.onComplete(true, data)
    }
}
