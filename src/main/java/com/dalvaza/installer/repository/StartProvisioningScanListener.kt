/*
 * Decides how provisioning starts from the scan status. An active new-device scan is stopped
 * first, and provisioning then begins from StartProvisioningScanStopListener; otherwise
 * provisioning begins at once.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyScanResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import timber.log.Timber

class StartProvisioningScanListener(val repo: EnvoyProvisionRepo, val context: Context) :
    CallCompleteListener<Any?> {

    override fun onComplete(success: Boolean?, result: Any?) {
        val scanStatus = result as EnvoyScanResponse?

        if (success == true && (scanStatus?.newDeviceScan?.active == true)) {
            Timber.i("Stopping the scan as the scan is active")
            repo.stopScan(context, StartProvisioningScanStopListener(this))
        } else {
            // This branch also covers a successful reply whose scan is inactive or absent, so the
            // error is recorded in that case too.
            repo.getProvisioning(context, UpdateDevicesToEnvoyListener(repo, context))
            repo.setError(context.getString(R.string.unknown_error_envoy),
                "Unable to get the scan status.. Continuing with provision", ErrorShow.NONE, ErrorType.ENVOY)
        }


    }
}
