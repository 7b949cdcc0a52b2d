/*
 * Handles the server's reply to the system update sent by addEnsembleDevices. On error it clears
 * loading and shows a dialog with the server's message. On success it passes any
 * ensembleDeviceError to deviceAddInfo, then saves the prepared rows under task id 309, which
 * onTaskComplete turns into responseData.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.EnsembleDevice
import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DatabaseUtil
import okhttp3.Headers

class EnsembleDevicesCallback(
    private val repo: AddDeviceSerialsRepo,
    private val context: Context,
    private val system: EnSystem,
    private val archiveSystems: ArrayList<EnsembleDevice>,
    ) : ApiCallback<Any>() {

    override fun onError(code: Int, errorCode: Any?, headers: Headers?) {
        repo.setLoading()
        val error = ServerHelper.getErrorResponse(errorCode)
        // A blank or whitespace-only server message falls back to the customer care string.
        val errorMessage = if (error.trim().isNotEmpty()) error
        else context.getString(R.string.unable_to_add_devices_please_contact_customer_care)
        repo.setError(errorMessage, Exception(errorCode?.toString() ?: errorMessage), ErrorShow.DIALOG,
            ErrorType.ENLIGHTEN)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        // sync with db
        val enSystem = body as EnSystem?
        if (enSystem != null) {
            enSystem.ensembleDeviceError?.let { repo.deviceAddInfo.setValue(it) }
        }

        val db = DatabaseHelper.getInstance(context)
        val task = DatabaseUtil.SaveEnsembleDevicesToDB(system, archiveSystems, db?.systemDao(),
            true, repo, 309,
            false)
        task.execute()
    }
}
