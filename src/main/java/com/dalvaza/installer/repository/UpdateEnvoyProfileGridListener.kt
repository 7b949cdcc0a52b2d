/*
 * Ends the profile update chain after setZalleRio, reporting true to the callback's listener
 * whatever the grid upload returned.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class UpdateEnvoyProfileGridListener(private val parent: UpdateEnvoyProfileResultListener) :
    CallCompleteListener<Any?> {

    override fun onComplete(success: Boolean?, result: Any?) {
        val gridUploadStatus = result as ResponseBody?
        parent.callback.callCompleteListener?.onComplete(true, null)
    }


}
