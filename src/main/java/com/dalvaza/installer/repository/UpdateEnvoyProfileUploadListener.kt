/*
 * Ends a profile upload by reporting true to the callback's listener, even when the upload call
 * itself reported failure.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class UpdateEnvoyProfileUploadListener(
    private val callback: UpdateEnvoyProfileCallback,
    response: AgfProfilesResponse,
) : CallCompleteListener<Any?> {

    override fun onComplete(success: Boolean?, result: Any?) {
        val profileUploadStatus = result as ResponseBody?
        callback.callCompleteListener?.onComplete(true, null)
    }
}
