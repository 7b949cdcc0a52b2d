/*
 * Saves PCS settings to the local database and logs the row read back. The suspend function gets a
 * DatabaseUtil from SystemHelpers and calls createOrUpdatePcs, which marks offline edits, inserts
 * the object, then reloads it by serial number. The returned flag simply echoes isOffline.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DatabaseUtil
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

suspend fun CoroutineScope.createOrUpdateSystemLocally(
    context: Context, pcsData: PcsSettingData,
    isOffline: Boolean
) {
    val systemHelpers= SystemHelpers.createDatabaseUtil(Unit)
    val (pcsSettingData, offline) = systemHelpers.createOrUpdatePcs(context, pcsData, isOffline)

    Timber.i("PCS Settings: ${Gson().toJson(pcsSettingData)}")
    Timber.i("IsOffline: $offline")
}

/** Stores the PCS settings (marked as changed offline when so); returns the stored copy and the flag. */
fun DatabaseUtil.createOrUpdatePcs(context: Context, pcsData: PcsSettingData, isOffline: Boolean): Pair<PcsSettingData?, Boolean> {
    val dao = DatabaseHelper.getInstance(context).pcsSettingDao()
    if (isOffline) pcsData.updatedOffline = true
    dao.insert(pcsData)
    // The reload gives null if no row matches the serial number, and the log then prints null.
    return Pair(dao.getPcsDetail(pcsData.serialNumber), isOffline)
}
