/*
 * Refreshes a system's device data in a fixed order: system status, then inverters, then HEMS
 * devices, then EV chargers if asked, with each step awaited before the next. The repo's two
 * callback-based fetches are turned into suspending calls with suspendCoroutine. Each listener
 * resumes through a coroutine launched in the caller's scope. At the end, on the main thread, it
 * clears the in-progress flag, refreshes the loading state, saves the current site locally and
 * hands it to the repo. Only after that is the force flag reset.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Both fetches resume only through launch in this scope, so the scope must still accept new
 * coroutines when the listeners fire.
 */
internal suspend fun CoroutineScope.loadDeviceStatusList(
    repo: DeviceAndArrayRepo,
    systemData: EnSystem,
    context: Context,
    shouldUpdateSelreRoData: Boolean,
    isForceRequest: Boolean
) {
    val updatedSystem: EnSystem? = suspendCoroutine { continuation ->
        repo.fetchSystemStatus(
            context, systemData.systemId, isForceRequest,
            // A failure hands back no system, so the continuation resumes with null.
            CallCompleteListener<EnSystem> { _, data ->
                this@loadDeviceStatusList.launch {
                    continuation.resume(data)
                }
            }
        )
    }

    // The listener ignores the inverter list; this step only waits for the call to finish before
    // the HEMS step starts.
    suspendCoroutine<Unit> { continuation ->
        repo.fetchInvertersData(
            context, systemData.systemId, isForceRequest,
            CallCompleteListener<List<Inverter>> { _, _ ->
                this@loadDeviceStatusList.launch {
                    continuation.resume(Unit)
                }
            }
        )
    }

    // When the status fetch yields null, HEMS validation falls back to the passed-in system.
    val effectiveSystem = updatedSystem ?: systemData
    if (!HemsUtils.isHemsValidated(effectiveSystem)) {
        // An unvalidated system keeps no HEMS devices in the database.
        DatabaseHelper.getInstance(context).hemsDeviceDao().deleteHemsDevices(systemData.systemId)
    } else {
        val isFetched = repo.fetchHemsDeviceData(systemData.systemId, context, true)
        // A false result gets exactly one retry, and the retry's result is not checked.
        if (!isFetched) {
            repo.fetchHemsDeviceData(systemData.systemId, context, true)
        }
    }

    if (shouldUpdateSelreRoData) {
        SelreRoRepoImpl.getInstance(context).getAndSaveEvChargersFromServer(systemData.systemId)
    }

    // Repo loading flags and the site update are applied on the main thread.
    withContext(Dispatchers.Main) {
        repo.isForceRequestApiCallsInProgress = false
        repo.setLoading()
        SiteDataManager.getInstance().site?.let { site ->
            // The site may have been re-read from the database while the status was fetched; it
            // keeps the fetched HEMS gateways, so they are stored and shown.
            updatedSystem?.let { site.hemsGateways = it.hemsGateways }
            DatabaseUtil.updateLocalDatabase(context, site, DatabaseHelper.getInstance(context))
            repo.updateData(context, site)
        }
    }
    // This stays true until the site has been saved and passed to the repo.
    repo.isForceRequest = false
}
