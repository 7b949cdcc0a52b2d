/*
 * Resumes provisioning after a scan stop, calling getProvisioning through the parent's repo and
 * context whether the stop succeeded or failed.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody

class StartProvisioningScanStopListener(private val parent: StartProvisioningScanListener) :
    CallCompleteListener<Any?> {
    override fun onComplete(success: Boolean?, result: Any?) {
        val scanStopStatus = result as ResponseBody?
        parent.repo.getProvisioning(
            parent.context,
            UpdateDevicesToEnvoyListener(parent.repo, parent.context)
        )
    }

}
