/*
 * Handles the profile upload reply. On success it sends the callback's systemProfile through
 * setZalleRio, and UpdateEnvoyProfileGridListener turns that reply into the final result.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class UpdateEnvoyProfileResultListener(
    val callback: UpdateEnvoyProfileCallback,
) : CallCompleteListener<Any?> {

    override fun onComplete(success: Boolean?, result: Any?) {
        val gridUploadStatus = result as ResponseBody?
        if (success == true) {
            callback.repo
                .setZalleRio(
                    callback.context,
                    callback.systemProfile,
                    UpdateEnvoyProfileGridListener(this)
                )
        } else {
            // A failed upload ends the chain here, so setZalleRio is never called.
            callback.callCompleteListener?.onComplete(false, null)
        }
    }

}
