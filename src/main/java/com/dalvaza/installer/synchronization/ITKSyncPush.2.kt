package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AssignArrayRequest
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import timber.log.Timber

@SuppressLint("MissingPermission")
@StabilityInferred(parameters = 0)
class ITKSyncPush(
    private val mContext: Context,
) {
    // Pushes battery arrays created or updated offline to the server and removes arrays deleted offline.
    private fun createBatteryArraysOnline(
        enSystem: EnSystem,
        dbHelper: DatabaseHelper?,
    ) {
        val batteryArrays = enSystem.batteryArrays ?: ArrayList()
        for (enArray in batteryArrays) {
            // The default label covers arrays that need no request, so the progress notification
            // still shows a step for them.
            var method = mContext.getString(R.string.adding_batteries_arrays)
            val batteryArrayCall =
                when {
                    // Branches are checked in order, so an array flagged as both created and
                    // updated offline is only added, never assigned in the same pass.
                    enArray.createdOffline && !deviceDeleted(enArray.deletedOfflineFrom) -> {
                        method = mContext.getString(R.string.adding_batteries_arrays)
                        OAuth2ApiClientHelper.getInstance(mContext)?.addBatteryArray(
                            enSystem.systemId,
                            enArray,
                        )
                    }
                    enArray.updatedOffline && !deviceDeleted(enArray.deletedOfflineFrom) -> {
                        method = mContext.getString(R.string.assigning_batteries_arrays)
                        OAuth2ApiClientHelper.getInstance(mContext)?.assignBatteryArray(
                            enSystem.systemId,
                            enArray.id?.toInt() ?: 0,
                            AssignArrayRequest(enArray.serialNumber),
                        )
                    }
                    // An array deleted offline is removed from the local database only; no server
                    // call is built, so the shared request path below is skipped.
                    deviceDeleted(enArray.deletedOfflineFrom) -> {
                        dbHelper?.systemDao()?.deleteArray(enArray)
                        null
                    }
                    else -> null
                }
            updateNotification(enSystem.systemName, method)
            if (batteryArrayCall != null) {
                val response = executeRequest(batteryArrayCall)
                // A null response and a failed response are handled differently: null leaves the
                // offline flags and notification untouched, so the array is retried on the next
                // sync.
                if (response?.isSuccessful == true) {
                    enArray.systemId = enSystem.systemId
                    enArray.createdOffline = false
                    enArray.updatedOffline = false
                    // The offline flags are cleared only after a successful response, so a later
                    // sync does not push the same array again.
                    dbHelper?.systemDao()?.updateArray(enArray)
                    updateNotification(
                        enSystem.systemName,
                        method +
                            mContext.getString(
                                R.string.complete,
                            ),
                    )
                    Timber.i("#ITKSync: Battery arrays created successfully")
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponseString = response.errorBody()?.string()
                        val errorBody = getErrorResponse(errorResponseString)
                        // Errors are always recorded under the adding label, even when the failed
                        // request was an assign.
                        appendError(R.string.adding_batteries_arrays, errorBody)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while creating Battery arrays")
                    }
                    updateNotification(
                        enSystem.systemName,
                        method +
                            mContext.getString(
                                R.string.failed,
                            ),
                    )
                    Timber.i("#ITKSync: battery arrays creation failed")
                }
            }
        }
    }
}
