/*
 * Handles the result of an extender delete call. Both outcomes may clear the loader, notify the
 * optional listener and publish a marker string on extenderDeleted. Failure also raises a dialog
 * error and logs an event. Success starts the local database update on an IO coroutine.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody

class DeleteExtenderDeviceCallback internal constructor(
    private val canDismissLoader: Boolean,
    private val repo: EnsembleRepo,
    private val context: Context,
    callback: CallCompleteListener<ResponseBody>?,
    private val deletedDevice: Extender,
    private val enSystem: EnSystem

) : ApiCallback<ResponseBody>() {

    private val callCompleteListener: CallCompleteListener<ResponseBody>? = callback

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        // setLoading is only called when canDismissLoader is true; otherwise the loader stays as
        // the caller left it.
        if (canDismissLoader) {
            repo.setLoading()
        }
        repo.setError(context.getString(R.string.unable_to_retire_extender), Exception(response.toString()), ErrorShow.DIALOG, ErrorType.ENVOY)
        callCompleteListener?.onComplete(false, null)
        repo.extenderDeleted.value = "null"
        // The failure event is logged only when the extender has a serial number.
        deletedDevice.serialNumber?.let {
            ActivationLogUtils.logErrorEvent(context, "delete_device_failed", arrayListOf(it))
        }
    }

    override fun onSuccess(response: ResponseBody?, headers: Headers) {
        if (canDismissLoader) {
            repo.setLoading()
        }

        // The listener and extenderDeleted observers hear of success before the local database
        // update starts, so they may run while that update is still pending.
        callCompleteListener?.onComplete(true, response)
        repo.extenderDeleted.value = "deleted"
        CoroutineScope(Dispatchers.IO).launch {
            repo.updateLocalDatabaseForExtender(context, deletedDevice, enSystem)
        }
    }

}
