/*
 * Marks envoys as removed from a system without deleting their rows, and runs synchronously on the
 * caller's thread. Nothing happens at all, not even event logging, unless both the database and
 * the system with systemId exist.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import timber.log.Timber

// Marks the envoys as deleted offline from the system instead of removing them from the database
fun deleteEnvoysVirtually(context: Context, systemId: Long, devices: ArrayList<String>) {
    val systemDao = DatabaseHelper.getInstance(context)?.systemDao()
    val enSystem = systemDao?.fetchSystemById(systemId)
    if (systemDao != null && enSystem != null) {
        devices.forEach { serialNumber ->
            systemDao.fetchEnvoyBySerialNumber(serialNumber)?.let { envoy ->
                envoy.deletedOfflineFrom = systemId
                systemDao.updateEnvoy(envoy)
                // The system row is rewritten once per matched envoy, each time reusing the object
                // fetched before the loop.
                systemDao.updateSystem(listOf(enSystem))
                Timber.i("Envoy virtually deleted from local $envoy")
            }
            // The event is logged for every serial number passed in, including ones with no local
            // envoy.
            DalvazaEventManager.getInstance(context)
                ?.logEvent("envoy_serial_number_deleted", DalvazaEventParam(envoySerialNumber = serialNumber))
        }
    }
}
