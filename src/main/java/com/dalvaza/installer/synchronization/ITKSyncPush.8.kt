package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import timber.log.Timber

@SuppressLint("MissingPermission")
class ITKSyncPush(private val mContext: Context) {

    /**
     * Pushes offline deletions and retirements for one system to the server, one device kind at a
     * time, in a fixed order: envoys, microinverters, non-Dalvaza PV inverters, AC batteries, Q
     * relays, microinverter arrays, generator, extenders, battery arrays, load control kit. Each
     * kind is tried even if an earlier one failed, so a failure in one does not block the rest.
     */
    private fun deleteUpdatedDevicesFromServer(enSystem: EnSystem, dbHelper: DatabaseHelper?) {
        // A system with no positive id has never been saved on the server, so there is nothing
        // there to delete and the whole pass is skipped.
        if (enSystem.systemId > 0L) {
            // One map is reused for every device kind, keyed by serial number so the same serial
            // is sent only once. It must be cleared between kinds, or serials from one kind would
            // be sent to the next kind's endpoint.
            val updated = HashMap<String?, Any>()
            // Envoys
            enSystem.envoys?.forEach {
                // A device is picked only when it was marked deleted offline from this same
                // system. A mark naming another system id does not match and is left alone.
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            // When nothing of this kind was deleted offline, no request and no notification are
            // made.
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated envoys from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.deleting_envoys)
                )
                // If the client instance or the call is null, the response is null. That hits
                // neither branch below, so the kind is skipped with no notification and no error
                // recorded.
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.ENVOYS.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                // Only the envoy notification changes on success. Local envoy data and its offline
                // mark are not touched here.
                if (response?.isSuccessful == true) {
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.deleting_envoys)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    // Reading or parsing the error body can throw. The exception is logged so the
                    // failure notification below is still shown.
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.deleting_envoys
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local envoys from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.deleting_envoys)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            // Cleared here so envoy serials are not sent with the microinverter request.
            updated.clear()

            // Micro inverters
            enSystem.inverters?.forEach {
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated micro inverters from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_microinverters)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.MICRO_INVERTERS.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                // Only on success are the inverters moved locally, so a failed request leaves them
                // flagged and they will be sent again on the next sync.
                if (response?.isSuccessful == true) {
                    // Updated the dalvaza inverters lists by removing the retired inverters items.
                    val inverters = ArrayList(enSystem.inverters ?: emptyList())
                    val retiredInverters =
                        ArrayList(enSystem.retiredInverters ?: emptyList())

                    // Every inverter whose serial was in the request is marked retired and its
                    // offline mark is cleared, so it is not sent again. The database row is
                    // updated before the item moves from the active list to the retired list.
                    enSystem.inverters?.forEach { item ->
                        if (updated.containsKey(item.serialNumber)) {
                            item.status = "retired"
                            item.deletedOfflineFrom = null
                            dbHelper?.systemDao()?.updateInverter(item)
                            // Remove from usual
                            inverters.remove(item)
                            // Add into retired
                            retiredInverters.add(item)
                        }
                    }
                    // The new lists replace the old ones only after the loop has finished with the
                    // original list.
                    enSystem.inverters = inverters
                    enSystem.retiredInverters = retiredInverters

                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_microinverters)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.retiring_microinverters
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local microinverters from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_microinverters)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            // Cleared so microinverter serials do not carry over into the non-Dalvaza request.
            updated.clear()

            // Non Dalvaza
            enSystem.nonDalvazaPvs?.forEach {
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated non-dalvaza pv inverters from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_string_inverters)
                )
                // Non-Dalvaza PV inverters use their own delete call instead of deleteDevices with
                // a Device endpoint.
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteNonDalvazaPvInverters(enSystem.systemId, ArrayList(updated.keys))
                    ?.executeRequest()
                // On success, unlike microinverters, nothing local is updated here, so the local
                // non-Dalvaza entries keep their offline mark.
                if (response?.isSuccessful == true) {
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_string_inverters)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.retiring_string_inverters
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(
                            e,
                            "Exception while deleting local non-dalvaza pv inverters from server"
                        )
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_string_inverters)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            updated.clear()

            // AC Battery
            enSystem.batteries?.forEach {
                // AC batteries follow the same rule as envoys: picked only when deleted offline
                // from this system.
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated AC Batteries from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_batteries)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.AC_BATTERIES.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                if (response?.isSuccessful == true) {
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_batteries)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.retiring_batteries
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local AC batteries from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_batteries)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            updated.clear()

            // Q-relay
            enSystem.nsrs?.forEach {
                // Q relays follow the same selection rule and are sent in one batch request.
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated Q Relays from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_q_relays)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.Q_RELAYS.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                if (response?.isSuccessful == true) {
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_q_relays)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error = R.string.retiring_q_relays
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local Q-Relays from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_q_relays)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            // The array step below does not use the map. It is cleared here only so later kinds
            // start empty.
            updated.clear()

            // Micro Inverter Array
            enSystem.arrays?.forEach { array ->
                if (array.updatedOffline) array.id?.let { id ->
                    Timber.i("#ITKSync: Deleting locally updated Micro inverter arrays from server ${array.serialNumber}")
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.deleting_microinverters_arrays)
                    )
                    // Arrays are not batched: each array flagged updatedOffline and having an id
                    // gets its own request. id.toInt() cuts off any value outside the Int range.
                    val response = OAuth2ApiClientHelper.getInstance(mContext)
                        ?.deleteMicroinverterArray(enSystem.systemId, id.toInt())
                        ?.executeRequest()
                    // Success does not clear updatedOffline here, so the array stays flagged
                    // locally.
                    if (response?.isSuccessful == true) {
                        updateNotification(
                            enSystem.systemName,
                            mContext.getString(R.string.deleting_microinverters_arrays)
                                    + mContext.getString(R.string.complete)
                        )
                    } else if (response?.isSuccessful == false) {
                        try {
                            val errorResponse = getErrorResponse(response.errorBody()?.string())
                            val error = R.string.deleting_microinverters_arrays
                            appendError(error, errorResponse)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while deleting local microinverters arrays from server")
                        }
                        updateNotification(
                            enSystem.systemName, mContext.getString(R.string.deleting_microinverters_arrays)
                                    + mContext.getString(
                                R.string.failed
                            )
                        )
                    }
                }
            }

            // Generators
            enSystem.generators?.let { generator ->
                if (generator.deletedOfflineFrom == enSystem.systemId && !generator.createdOffline) {
                    Timber.i("#ITKSync: Deleting locally updated generator from server ${generator.manufacturer} ${generator.model} ${generator.generatorType}")
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.deleting_generator)
                    )
                    // The delete names only the system id, not a serial, so every generator on
                    // that system is removed.
                    val response = OAuth2ApiClientHelper.getInstance(mContext)
                        ?.deleteGenerators(enSystem.systemId)
                        ?.executeRequest()
                    // On success, the generator is cleared in memory and its row is deleted. The
                    // row is matched on the system id set just below.
                    if (response?.isSuccessful == true) {
                        enSystem.generators = null
                        val generatorData = Generator.convert(generator)
                        generatorData.sysId = enSystem.systemId
                        DatabaseHelper.getInstance(mContext)
                            .generatorDao()
                            .deleteGenerator(generatorData)
                        updateNotification(
                            enSystem.systemName,
                            mContext.getString(R.string.deleting_generator)
                                    + mContext.getString(R.string.complete)
                        )
                    } else if (response?.isSuccessful == false) {
                        // The in-memory generator is also cleared on failure, but its database row
                        // stays. This differs from the success branch.
                        enSystem.generators = null
                        try {
                            val errorResponse = getErrorResponse(response.errorBody()?.string())
                            val error = R.string.deleting_generator
                            appendError(error, errorResponse)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while deleting generators from server")
                        }
                        updateNotification(
                            enSystem.systemName, mContext.getString(R.string.deleting_generator)
                                    + mContext.getString(
                                R.string.failed
                            )
                        )
                    }
                }
            }

            // The generator step never fills the map. This clear is only a safeguard before the
            // extenders are collected.
            updated.clear()

            // Extenders
            enSystem.extenders?.forEach { extender ->
                extender?.let {
                    // Extenders created offline are skipped, like generators. Null extenders and
                    // ones without a serial are skipped too.
                    if (it.deletedOfflineFrom == enSystem.systemId && !it.createdOffline) {
                        it.serialNumber?.let { serialNumber ->
                            updated[serialNumber] = it
                        }
                    }
                }
            }

            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated extender from server Serial Numbers")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.deleting_extender)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteExtenders(enSystem.systemId, ArrayList(updated.keys))
                    ?.executeRequest()
                // On success, each sent extender's local row is deleted, matched on the system id.
                // The in-memory enSystem.extenders list is left as it is.
                if (response?.isSuccessful == true) {
                    updated.values.forEach { extender ->
                        if (extender is Extender) {
                            val extenderData = ExtenderLocalData.convert(extender)
                            extenderData.sysId = enSystem.systemId
                            DatabaseHelper.getInstance(mContext)
                                .extenderDao().deleteExtender(extenderData)
                        }
                    }
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.deleting_extender) + mContext.getString(R.string.complete)
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error = R.string.deleting_extender
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting extenders from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.deleting_extender)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }

            // ACB Battery arrays
            enSystem.batteryArrays?.forEach { array ->
                if (array.updatedOffline) array.id?.let { id ->
                    Timber.i("#ITKSync: Deleting locally updated Micro inverter arrays from server ${array.serialNumber}")
                    // Battery arrays follow the same per-array rule as microinverter arrays: one
                    // request per flagged array that has an id.
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.deleting_batteries_arrays)
                    )
                    val response = OAuth2ApiClientHelper.getInstance(mContext)
                        ?.deleteBatteryArray(enSystem.systemId, id.toInt())
                        ?.executeRequest()
                    if (response?.isSuccessful == true) {
                        updateNotification(
                            enSystem.systemName,
                            mContext.getString(R.string.deleting_batteries_arrays)
                                    + mContext.getString(R.string.complete)
                        )
                    } else if (response?.isSuccessful == false) {
                        try {
                            val errorResponse = getErrorResponse(response.errorBody()?.string())
                            val error = R.string.deleting_batteries_arrays
                            appendError(error, errorResponse)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while deleting ACB Batteries from server")
                        }
                        updateNotification(
                            enSystem.systemName, mContext.getString(R.string.deleting_batteries_arrays)
                                    + mContext.getString(
                                R.string.failed
                            )
                        )
                    }
                }
            }
            // Clears the map before the load control kit, since the extender serials are still in
            // it at this point.
            updated.clear()

            // Load control kit
            enSystem.quaviLio?.scanned?.forEach { item ->
                if (item.deletedOfflineFrom == enSystem.systemId) {
                    // Load control kit items are keyed by serial_number, not serialNumber like the
                    // other kinds.
                    updated[item.serial_number] = item
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated load control kit from server $updated")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_load_control_kit)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.LOAD_CONTROL_KIT.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                // On success, the deleted items are removed from the kit's scanned list and the
                // kit is saved. A failed request leaves the list as it was, so those items are
                // sent again on the next sync.
                if (response?.isSuccessful == true) {
                    // Keep only the scanned items that were not deleted.
                    val scanned = ArrayList<Scanned>()
                    // When the kit or its scanned list is null, there is nothing to filter and no
                    // database write is made.
                    if (enSystem.quaviLio?.scanned != null) {
                        enSystem.quaviLio?.let { it.scanned?.let { it ->
                            it.forEach { item ->
                                if (updated.containsKey(item.serial_number).not()) {
                                    scanned.add(item)
                                }
                            }
                        }
                        }
                        enSystem.quaviLio?.scanned = scanned
                        dbHelper?.systemDao()?.updateQuaviLio(enSystem.quaviLio)
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_load_control_kit)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.retiring_load_control_kit
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local load control kit from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_load_control_kit)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
        }
    }
}
