/*
 * Passes a firmware download's result on to an optional CallCompleteListener, and reports the
 * target file path on both success and failure.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.utils.CallCompleteListener
import com.dalvaza.installer.utils.OnResultListener
import timber.log.Timber

class DownloadEnvoyFirmwareListener(private val upgradeUrl: String, private val filePath: String, private val context: Context, private val callCompleteListener: CallCompleteListener<String>?) : OnResultListener {
    override fun onSuccess() {
        Timber.i("Firmware Download --  Success $upgradeUrl -> $filePath")
        // Success leaves isDownloadingEnvoySoftware set, because only the error path clears it
        // here.
        callCompleteListener?.onComplete(true, filePath)
    }

    /**
     * Clears the downloading flag and notifies the caller's listener of the failure.
     */
    override fun onError(response: ErrorResponse?) {
        Timber.i("Firmware Download -- Failed $upgradeUrl -> $filePath")
        // Without this reset, the flag set by EnvoyFirmwareManager.downloadEnvoyFirmware would
        // stay true after a failed download.
        PreferencesManager.getInstance(context)?.isDownloadingEnvoySoftware = false
        callCompleteListener?.onComplete(false, filePath)
    }

    /**
     * Progress updates are ignored.
     */
    override fun onStatus(progress: Int) {
    }
}
