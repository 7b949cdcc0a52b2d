package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

suspend fun CoroutineScope.createOrUpdateSystemLocally(
    context: Context, pcsData: PcsSettingData,
    isOffline: Boolean
) {
    // Same database flow as the dry contact save; the isOffline flag is passed through unchanged.
    val systemHelpers= SystemHelpers.createDatabaseUtil(Unit)
    // The helper returns the stored settings paired with the offline flag it recorded; both are
    // only logged here.
    val (pcsSettingData, offline) = systemHelpers.createOrUpdatePcs(context, pcsData, isOffline)

    Timber.i("PCS Settings: ${Gson().toJson(pcsSettingData)}")
    Timber.i("IsOffline: $offline")
}
