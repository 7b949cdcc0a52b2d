/*
 * Finishes a create-system call. It turns loading off on the main dispatcher, then saves the
 * server's system in place of the local row found by the request's system id. It caches that
 * system in Constants.enSystem and finally sets the API status flag on main. A null response skips
 * storage, but both flags still change.
 */
package com.dalvaza.installer.view.sitelisting

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.Constants

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun createSystemSaveTask(
    repo: SystemsRepo,
    response: EnSystem?,
    dbHelper: DatabaseHelper,
    sysObject: JSONObject
) {
    withContext(Dispatchers.Main) {
        createSystemLoadingOff(repo)
    }

    response?.let {
        // Marks the server copy as stored locally and no longer created offline.
        it.isLocallyStored = true
        it.isCreatedOffline = false

        // Replace the locally stored copy of this system with the server response
        dbHelper.systemDao()
            ?.fetchSystemByIdAsync(sysObject.optString(Constants.System.SYSTEM_ID).toLong())
            ?.also { offlineSys ->
                dbHelper.systemDao().deleteThisSystem(offlineSys)
            }

        dbHelper.systemDao()?.updateSystemAsync(listOf(it))
        Constants.enSystem = it
    }

    withContext(Dispatchers.Main) {
        createSystemApiStatusOn(repo)
    }
}
