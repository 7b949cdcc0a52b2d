/*
 * Applies the result of a pushed device sync to the local database for one stored system. When
 * addDevice is true, each matching stored device has both offline flags cleared and is saved.
 * Otherwise, the matching device is deleted from the database and filtered out of the matching
 * list on the passed-in system object. The deviceType picks which DAO lookup, update and delete
 * are used, and which list is filtered. Devices are matched by serial number, and ones with no
 * local record are skipped without a log line.
 */
package com.dalvaza.installer.synchronization

import android.content.Context

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.InvalidDevice
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.extensions.toJson

import timber.log.Timber

/**
 * Every entry in devices is handled as the single given deviceType, so a mixed list must be split
 * by type before calling. The DAO calls are made directly in this non-suspending function, so it
 * blocks its caller until every write is done.
 */
fun addOrDeleteDeviceLocally(
    addDevice: Boolean,
    deviceType: DeviceType,
    context: Context,
    system: EnSystem,
    devices: List<InvalidDevice>) {
    if (addDevice) {
        Timber.i("#ITKSync: Valid")
    } else {
        Timber.i("#ITKSync: Invalid")
    }
    Timber.i("#ITKSync: Device type: $deviceType")



    val db = DatabaseHelper.getInstance(context).systemDao()
    // The stored system only gates the work: if systemId has no row, nothing is changed or logged
    // beyond the lines above. Later edits touch per-device rows and the passed-in system, never
    // enSystem.
    val enSystem = db.fetchSystemById(system.systemId)

    if (enSystem != null) {
        // Each device gets its own lookup, so a list of n devices costs up to n reads plus n
        // writes or deletes.
        devices.forEach { device ->
            when (deviceType) {
                DeviceType.ENVOY -> {
                    val existingEnvoy =
                        db.fetchEnvoyBySerialNumber(device.serialNum ?: "")
                    if (existingEnvoy != null) {
                        if (addDevice) {
                            // On add, the only change is clearing both flags; the rest of the
                            // fetched record is written back as stored.
                            existingEnvoy.createdOffline = false
                            existingEnvoy.updatedOffline = false

                            db.updateEnvoy(existingEnvoy)
                            Timber.i("#ITKSync: Envoy update to local")
                        } else {
                            db.deleteEnvoy(existingEnvoy)
                            // The filter drops every envoy whose serial equals the device's, so
                            // duplicates sharing a serial all go. A null envoys list stays null
                            // because of the safe call.
                            system.envoys = system.envoys?.filter {
                                it.serialNumber != device.serialNum
                            } as ArrayList<Envoy>?
                            Timber.i("#ITKSync: Envoy delete from local")
                        }
                    }

                }

                // Both inverter branches fetch from the same lookup, so a serial found here is
                // changed whether it was stored as micro or non-Dalvaza.
                DeviceType.MICRO_INVERTERS -> {
                    val existingInverter =
                        db.fetchMicroInverterBySerialNumber(device.serialNum ?: "")
                    if (existingInverter != null) {
                        if (addDevice) {
                            existingInverter.createdOffline = false
                            existingInverter.updatedOffline = false
                            // Micro inverters and non-Dalvaza PV share the inverter table and
                            // lookup; only the status written here tells them apart.
                            existingInverter.status = "micro"
                            db.updateInverter(existingInverter)
                            Timber.i("#ITKSync: MicroInverter update to local")
                        } else {
                            db.deleteInverter(existingInverter)
                            system.inverters = system.inverters?.filter {
                                it.serialNumber != device.serialNum
                            } as ArrayList<Inverter>?
                            Timber.i("#ITKSync: MicroInverter delete from local")
                        }
                    }
                }

                DeviceType.NON_DALVAZA_PV -> {
                    val existingInverter =
                        db.fetchMicroInverterBySerialNumber(device.serialNum ?: "")
                    if (existingInverter != null) {
                        if (addDevice) {
                            existingInverter.createdOffline = false
                            existingInverter.updatedOffline = false
                            // This status marks the shared inverter row as non-Dalvaza PV, in
                            // place of the micro status set in the branch above.
                            existingInverter.status = "active"
                            db.updateInverter(existingInverter)
                            Timber.i("#ITKSync: MicroInverter update to local")
                        } else {
                            db.deleteInverter(existingInverter)
                            system.nonDalvazaPvs = system.nonDalvazaPvs?.filter {
                                it.serialNumber != device.serialNum
                            } as ArrayList<NonDalvazaLanveDex>?
                            Timber.i("#ITKSync: MicroInverter delete from local")
                        }
                    }
                }

                DeviceType.AC_BATTERIES -> {
                    val existingInverter =
                        db.fetchBatteryBySerialNumber(device.serialNum ?: "")
                    if (existingInverter != null) {
                        if (addDevice) {
                            existingInverter.createdOffline = false
                            existingInverter.updatedOffline = false
                            db.updateBattery(existingInverter)
                            Timber.i("#ITKSync: ACB update to local ${existingInverter.toJson()}")
                        } else {
                            db.deleteBattery(existingInverter)
                            system.batteries = system.batteries?.filter {
                                it.serialNumber != device.serialNum
                            } as ArrayList<Battery>?
                            Timber.i("#ITKSync: ACB delete from local ${existingInverter.toJson()}")
                        }
                    }
                }

                DeviceType.Q_RELAY -> {
                    val existingInverter =
                        db.fetchTorriLiaBySerialNumber(device.serialNum ?: "")
                    if (existingInverter != null) {
                        if (addDevice) {
                            existingInverter.createdOffline = false
                            existingInverter.updatedOffline = false
                            db.updateTorriLia(existingInverter)
                            Timber.i("#ITKSync: TorriLia update to local ${existingInverter.toJson()}")
                        } else {
                            db.deleteTorriLia(existingInverter)
                            system.nsrs = system.nsrs?.filter {
                                it.serialNumber != device.serialNum
                            } as ArrayList<TorriLia>?
                            Timber.i("#ITKSync: TorriLia delete from local ${existingInverter.toJson()}")
                        }
                    }
                }

                DeviceType.EXTENDER -> {
                    val existingInverter =
                        db.fetchEnsembleDeviceBySerialNum(device.serialNum ?: "")
                    if (existingInverter != null) {
                        if (addDevice) {
                            existingInverter.createdOffline = false
                            existingInverter.updatedOffline = false
                            // The ensemble update takes a list, so the single record is wrapped.
                            db.updateEnsembleDevice(listOf(existingInverter))
                            Timber.i("#ITKSync: Extender update to local ${existingInverter.toJson()}")
                        } else {
                            db.deleteEnsembleDevice(existingInverter)
                            system.extenders = system.extenders?.filter {
                                // The extender list may hold null entries. it?.serialNumber reads
                                // them as null, so they are kept unless the device's serialNum is
                                // also null. For example, list [null, E1] with device E1 becomes
                                // [null].
                                it?.serialNumber != device.serialNum
                            }?.toArrayList()
                            Timber.i("#ITKSync: Extender delete from local ${existingInverter.toJson()}")
                        }
                    }
                }

                DeviceType.LOAD_CONTROL_KIT -> {
                    // Load control kits are not looked up by serial. One record is fetched by the
                    // system id, and the device is matched against the serial numbers in its
                    // scanned list.
                    val quaviLio = db.fetchQuaviLioById(system.systemId)
                    if (quaviLio != null) {
                        // Every scanned entry with a matching serial triggers its own update or
                        // delete, so duplicate serials in scanned mean repeated writes of the same
                        // record.
                        quaviLio.scanned?.forEach { scanned ->
                            if (device.serialNum == scanned.serial_number) {
                                if (addDevice) {
                                    scanned.createdOffline = false
                                    scanned.updatedOffline = false
                                    // The flags live on the scanned entry, so the whole parent
                                    // record is saved to persist them.
                                    db.updateQuaviLio(quaviLio)
                                    Timber.i("#ITKSync: LCK update to local ${quaviLio.toJson()}")
                                } else {
                                    // The database delete removes the whole fetched record, while
                                    // the filter below only removes matching scanned entries from
                                    // system.quaviLio. That is a separate object from the fetched
                                    // quaviLio.
                                    db.deleteQuaviLio(quaviLio)
                                    system.quaviLio?.scanned = system.quaviLio?.scanned?.filter {
                                        it.serial_number != device.serialNum
                                    }?.toArrayList()
                                    Timber.i("#ITKSync: LCK delete from local ${quaviLio.toJson()}")
                                }
                            }
                        }
                    }
                }

                else -> Unit
            }
        }
    }
}
