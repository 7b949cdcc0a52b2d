/*
 * Writes a system into the local database, replacing the stored copy and its child device rows,
 * then runs a callback on the main thread. Inside one synchronized block, the system row is
 * updated or inserted. For envoys, integrator gateways, batteries, inverters, meters, TorriLia
 * rows, the QuaviLio entity and arrays, the stored rows for the system id are deleted and the
 * incoming ones are stored with that id. Ensemble devices are replaced only when no stored one has
 * pending offline edits, and generator data goes through its own DAO.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.remote.ServerHelper

import java.util.ConcurrentModificationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * As an extension on CoroutineScope, synchronized(this) locks on the scope object, so calls on the
 * same scope run their writes one at a time. When dbHelper is null nothing is written, but
 * onDatabaseUpdated still runs.
 */
internal suspend fun CoroutineScope.updateLocalDatabaseBody(
    enSystem: EnSystem,
    dbHelper: DatabaseHelper?,
    updatedOffline: Boolean,
    onDatabaseUpdated: () -> Unit
) {
    val systemToBeMigrated = enSystem
    val dbHelperToBeMigrated = dbHelper
    // The lock covers every DAO call below, which run on the caller's current thread; nothing
    // inside the block suspends.
    synchronized(this) {
        dbHelperToBeMigrated?.let {
            val systemTable = it.systemDao()
            systemTable?.let {
                // createdOffline is cleared on every write through this path, while updatedOffline
                // comes from the caller.
                systemToBeMigrated.locallyStored = true
                systemToBeMigrated.createdOffline = false
                systemToBeMigrated.updatedOffline = updatedOffline
                // The stored row is read before anything is written, so summaryReportComplete and
                // the storage settings come from the old copy; with no stored row the flag becomes
                // false.
                val systemFetched = systemTable.fetchSystemById(systemToBeMigrated.systemId)
                systemToBeMigrated.summaryReportComplete = systemFetched?.isSummaryReportComplete ?: false
                // Below stage 3, keep the storage settings already stored locally
                if (systemToBeMigrated.isSystemHasEncharge) {
                    // A null stage counts as 0, so it also keeps the stored settings; the copy
                    // needs a tariff on both systems and storage settings on the stored one.
                    if ((systemToBeMigrated.stage ?: 0) < 3) {
                        systemFetched?.let { systemFetched ->
                            systemFetched.tariff?.let { tariff ->
                                tariff.storageSettings?.let { validSettings ->
                                    systemToBeMigrated.tariff?.let { tariff_tobeMig ->
                                        tariff_tobeMig.storageSettings = validSettings
                                    }
                                }
                            }
                        }
                    }
                }
                // Serialized after the settings copy, so the JSON includes the kept storage
                // settings.
                systemToBeMigrated.tariffInternal = ServerHelper.gson.toJson(systemToBeMigrated.tariff)
                try {
                    val envoyToDeleteList = mutableListOf<Envoy>()
                    // Stored envoys missing from the incoming list, compared with contains, are
                    // passed with the new list to deleteProvisionedData; any exception is only
                    // logged and the update continues.
                    val fetchEnvoyList = systemTable.fetchAllEnvoyById(systemToBeMigrated.systemId)
                    fetchEnvoyList?.forEach {
                        if (systemToBeMigrated.envoys?.contains(it) != true) {
                            envoyToDeleteList.add(it)
                        }
                    }
                    DatabaseUtil.deleteProvisionedData(
                        helper = dbHelperToBeMigrated,
                        existingEnvoys = envoyToDeleteList,
                        newEnvoys = systemToBeMigrated.envoys
                    )
                } catch (e: Exception) {
                    Timber.i(e)
                }
                DatabaseUtil.checkIfSystemExisting(systemTable, systemToBeMigrated.systemId)
                // The row is looked up again after checkIfSystemExisting, and that result picks
                // update or insert.
                if (systemTable.fetchSystemById(systemToBeMigrated.systemId) != null) {
                    systemTable.updateSystem(listOf(systemToBeMigrated))
                } else {
                    systemTable.storeSystemList(listOf(systemToBeMigrated))
                }
                // Each child table from here follows one order: delete the stored rows for the
                // system id, stamp the incoming items with that id, then store them. A null
                // incoming list leaves the table empty for this system.
                val envoyFetched = systemTable.fetchEnvoysById(systemToBeMigrated.systemId)
                envoyFetched?.forEach {
                    systemTable.deleteEnvoy(it)
                }
                systemToBeMigrated.envoys?.let { list ->
                    list.forEach { it.systemId = systemToBeMigrated.systemId }
                    systemTable.storeEnvoys(list)
                }
                val integratorGatewayFetched = systemTable.fetchIntegratorGatewaysById(
                    systemToBeMigrated.systemId, systemToBeMigrated.systemId
                )
                integratorGatewayFetched?.forEach {
                    systemTable.deleteIntegratorGateway(it)
                }
                systemToBeMigrated.integratorGateways?.let { list ->
                    list.forEach { it.systemId = systemToBeMigrated.systemId }
                    systemTable.storeIntegratorGateways(list)
                }
                val batteryFetched =  systemTable.fetchBatteryById(systemToBeMigrated.systemId)
                batteryFetched?.forEach {
                    systemTable.deleteBattery(it)
                }
                systemToBeMigrated.batteries?.let { list ->
                    list.forEach { it.systemId = systemToBeMigrated.systemId }
                    systemTable.storeBatteries(list)
                }

                // Inverters and retired inverters share one try; a ConcurrentModificationException
                // is logged, writes already made stay, and the update goes on to meters. Retired
                // inverters are deleted and stored through the same inverter calls.
                try {
                    val inverterFetched = systemTable.fetchInverterById(systemToBeMigrated.systemId)
                    inverterFetched?.forEach {
                        systemTable.deleteInverter(it)
                    }
                    systemToBeMigrated.inverters?.let { list ->
                        list.forEach {
                            it.systemId = systemToBeMigrated.systemId
                        }
                        systemTable.storeInverters(list)
                    }

                    val retiredInverterFetched = systemTable.fetchRetiredInverterById(systemToBeMigrated.systemId)
                    retiredInverterFetched?.forEach {
                        systemTable.deleteInverter(it)
                    }
                    systemToBeMigrated.retiredInverters?.let { list ->
                        list.forEach {
                            it.systemId = systemToBeMigrated.systemId
                        }
                        systemTable.storeInverters(list)
                    }
                } catch (exception: ConcurrentModificationException) {
                    Timber.e("Could not store inverters locally : ${exception.localizedMessage}")
                }

                val meterFetched = systemTable.fetchMeterById(systemToBeMigrated.systemId)
                meterFetched.forEach {
                    systemTable.deleteMeter(it)
                }
                systemToBeMigrated.meters?.let { list ->
                    list.forEach { it.mSystemId = systemToBeMigrated.systemId }
                    systemTable.storeMeters(list)
                }

                val torriLiaFetched = systemTable.fetchTorriLiaById(systemToBeMigrated.systemId)
                // The validated flag on each stored TorriLia is copied onto the incoming device with
                // the same serial number before the stored row is deleted, so validation survives
                // the refresh.
                torriLiaFetched?.forEach { storedValue ->
                    Timber.i("UpdateLocalDatabase TorriLia Devices: ${storedValue.serialNumber} -> ${storedValue.isValidated}")
                    // Matching is by serialNumber, first match only; incoming devices with no
                    // stored counterpart keep their own flag.
                    systemToBeMigrated.nsrs?.find { it.serialNumber == storedValue.serialNumber }?.let {
                        it.isValidated = storedValue.isValidated
                    }
                    systemTable.deleteTorriLia(storedValue)
                }
                systemToBeMigrated.nsrs?.let { list ->
                    list.forEach { it.systemId = systemToBeMigrated.systemId }
                    systemTable.storeQRelays(list)
                }

                // One QuaviLio entity per system: the stored one is removed, and the incoming one,
                // if any, takes its place.
                val existingLckEntity = systemTable.fetchQuaviLioById(systemToBeMigrated.systemId)
                existingLckEntity?.let {
                    systemTable.deleteQuaviLio(it)
                }
                systemToBeMigrated.quaviLio?.let { lck ->
                    lck.systemId = systemToBeMigrated.systemId
                    systemTable.storeQuaviLio(lck)
                }

                val arrayFetched = systemTable.fetchArrayById(systemToBeMigrated.systemId)
                arrayFetched.forEach {
                    systemTable.deleteArray(it)
                }
                systemToBeMigrated.arrays?.let { list ->
                    list.forEach { it.systemId = systemToBeMigrated.systemId }
                    systemTable.storeArrays(list)
                }

                // If any stored Solrovo or Encharge device has pending offline changes, it is kept
                // and no incoming ensemble devices are stored, so the server copy cannot overwrite
                // local edits. When skipDelete is true, devices without pending changes are kept
                // as well.
                var skipDelete = false
                val solroVoDevices = systemTable.fetchEnsembleDevicesNotDeletedOffline(systemToBeMigrated.systemId, DeviceType.SOLROVO.value)
                val enChargeDevices = systemTable.fetchEnsembleDevicesNotDeletedOffline(systemToBeMigrated.systemId, DeviceType.ENCHARGE.value)
                // Example: stored Solrovo A with no pending changes and Encharge B with
                // updatedOffline set make this true, so A is not deleted and no incoming ensemble
                // devices are stored.
                skipDelete = (solroVoDevices + enChargeDevices).any { it.createdOffline || it.updatedOffline || it.deletedOfflineFrom != null }
                // With skipDelete already set from both lists, these loops delete every listed
                // device when it is false and none when it is true.
                solroVoDevices.forEach {
                    if (it.createdOffline || it.updatedOffline || it.deletedOfflineFrom != null) {
                        skipDelete = true
                    } else if (!skipDelete) {
                        systemTable.deleteEnsembleDevice(it)
                    }
                }
                enChargeDevices.forEach {
                    if (it.createdOffline || it.updatedOffline || it.deletedOfflineFrom != null) {
                        skipDelete = true
                    } else if (!skipDelete) {
                        systemTable.deleteEnsembleDevice(it)
                    }
                }
                // Incoming Solrovo and Encharge items get the system id and their device type,
                // have createdOffline cleared, and go into one store call. Nothing is written when
                // both lists are null or empty.
                if (!skipDelete) {
                    val savedDevices = mutableListOf<EnsembleDevice>()
                    systemToBeMigrated.solroVo?.let { listPower ->
                        listPower.forEach {
                            it.systemId = systemToBeMigrated.systemId
                            it.deviceType = DeviceType.SOLROVO.value
                            it.reportingEnvoy = it.reportingEnvoy
                            it.createdOffline = false
                            savedDevices.add(it)
                        }
                    }
                    systemToBeMigrated.encharges?.let { listEncharge ->
                        listEncharge.forEach {
                            it.systemId = systemToBeMigrated.systemId
                            it.deviceType = DeviceType.ENCHARGE.value
                            it.reportingEnvoy = it.reportingEnvoy
                            it.createdOffline = false
                            savedDevices.add(it)
                        }
                    }
                    Timber.i("Ensemble during db update: ${savedDevices.map{Pair(it.serialNumber,it.partNumber)}}")
                        if(savedDevices.isNotEmpty()) {
                            systemTable.storeEnsembleDevices(savedDevices)
                        }
                }
            }
        }
        // Runs after the system block and still under the lock; it needs only dbHelper, not
        // systemDao.
        dbHelperToBeMigrated?.let {
            val generatorDao = it.generatorDao()
            generatorDao?.let {
                val fetchGenerator = generatorDao.fetchGeneratorsById(systemToBeMigrated.systemId)
                // The stored generator is deleted only if it has both manufacturer and
                // generatorType and the incoming system has generators. Otherwise it stays, and
                // insert is still called whenever generators is non-null.
                if(fetchGenerator?.manufacturer != null
                    && fetchGenerator?.generatorType != null
                    && systemToBeMigrated.generators != null) {
                    Timber.i("Deleting generator data from db")
                    generatorDao.deleteGenerator(fetchGenerator)
                }
                systemToBeMigrated.generators?.let { settings ->
                    val generator = Generator.convert(settings)
                    generator.sysId = systemToBeMigrated.systemId
                    generatorDao.insert(generator)
                }
            }
        }
    }
    // Runs after the lock is released, even when nothing was written. An exception from a DAO call
    // outside the two try blocks propagates and skips it.
    withContext(Dispatchers.Main) { onDatabaseUpdated() }
    Timber.i("Updated system ${enSystem.systemId} to the database")
}
