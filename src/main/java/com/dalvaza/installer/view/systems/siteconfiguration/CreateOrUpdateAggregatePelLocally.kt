package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context

import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

suspend fun CoroutineScope.createOrUpdateAggregatePelLocally(
    context: Context,
    aggregatePelSettingsData: AggregatePelSettingsData,
    isOffline: Boolean
) {
    val systemHelpers = SystemHelpers.createDatabaseUtil(Unit)
    // The destructured result is the stored settings and the offline flag the helper reports,
    // which may differ from the flag passed in.
    val (aggregatePelData, offline) = systemHelpers.createOrUpdateAggregatePel(context, aggregatePelSettingsData, isOffline)
    // The whole settings object is serialised into the log on every save.
    Timber.i("Aggregate PEL Settings: ${Gson().toJson(aggregatePelData)}")
    Timber.i("IsOffline: $offline")
}
