package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.model.data.BplSettings
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Class to handle Api call back for Battery BPL settings operation
 */
class BplSettingsCallback(
    private val context: Context,
    private val bplSettingData: BplSettings,
    private val callCompleteListener: CallCompleteListener<ResponseBody>,
    private val system: EnSystem,
) : ApiCallback<ResponseBody>() {

    /**
     * Called when HTTP response code is not success case
     *
     * @param errorCode HTTP Error code
     * @param errorData Error response data
     * @param headers   Headers
     */
    override fun onError(errorCode: Int, errorData: Any?, headers: Headers?) {
        // The submitted settings go into the failure log, so a rejected payload can be traced.
        ActivationLogUtils.logBPLSettingsEvent(
            context,
            "failed",
            bplSettingData
        )
        Timber.i("BPL settings upload failed code: $errorCode")
        // Completion is reported as true even on failure, so the sequence continues; callers must
        // check for the null body to detect the error.
        callCompleteListener.onComplete(true, null)
    }

    /**
     * Called when HTTP response code is success case
     *
     * @param data    Response data
     * @param headers Headers
     */
    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        ActivationLogUtils.logBPLSettingsEvent(
            context,
            "success",
            bplSettingData
        )
        Timber.i("BPL settings upload successful $data")
        // Records per site that the settings reached the Envoy; this flag is set only on success,
        // so a failed upload leaves it unchanged.
        PreferencesManager.getInstance(context)?.setBooleanToSite(
            system.systemId, "BATTERY_PCS_SETTINGS_SENT_TO_ENVOY", true
        )
        callCompleteListener.onComplete(true, data)
    }
}
