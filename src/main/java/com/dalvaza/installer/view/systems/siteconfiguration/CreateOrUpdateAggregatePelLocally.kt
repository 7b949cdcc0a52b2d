/*
 * Saves aggregate PEL settings to the local database and logs the row read back. The suspend
 * function gets a DatabaseUtil from SystemHelpers and calls createOrUpdateAggregatePel, which
 * marks offline edits, inserts the object, then reloads it by serial number.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context

import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DatabaseUtil
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

suspend fun CoroutineScope.createOrUpdateAggregatePelLocally(
    context: Context,
    aggregatePelSettingsData: AggregatePelSettingsData,
    isOffline: Boolean
) {
    val systemHelpers = SystemHelpers.createDatabaseUtil(Unit)
    val (aggregatePelData, offline) = systemHelpers.createOrUpdateAggregatePel(context, aggregatePelSettingsData, isOffline)
    Timber.i("Aggregate PEL Settings: ${Gson().toJson(aggregatePelData)}")
    Timber.i("IsOffline: $offline")
}

/** Stores the aggregate PEL settings (marked as changed offline when so); returns the stored copy and the flag. */
fun DatabaseUtil.createOrUpdateAggregatePel(
    context: Context, aggregatePelSettingsData: AggregatePelSettingsData, isOffline: Boolean
): Pair<AggregatePelSettingsData?, Boolean> {
    val dao = DatabaseHelper.getInstance(context).aggregatePelSettingDao()
    // The flag is set on the caller's object before the insert so the stored row carries it. This
    // code only ever sets it to true and never clears it.
    if (isOffline) aggregatePelSettingsData.updatedOffline = true
    dao.insert(aggregatePelSettingsData)
    return Pair(dao.getAggregatePelDetail(aggregatePelSettingsData.serialNumber), isOffline)
}
