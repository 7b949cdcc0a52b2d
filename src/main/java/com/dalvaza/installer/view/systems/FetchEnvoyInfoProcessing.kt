/*
 * Copies cached SiteDataManager data into the EnsembleRepo for the device chosen by
 * currentEnsembleType and currentEnsembleSerialNumber. It matches the device in the ensemble
 * inventory, then matches its zigbee client entry, then updates pairing status. For encharge
 * devices only, it also rebuilds the PCU list from raw data. Finally it clears the loading state.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import com.dalvaza.installer.model.data.PcuDevice
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toUpCase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber

internal fun processFetchedEnvoyInfo(
    repo: EnsembleRepo
) {
    SiteDataManager.getInstance().ensembleInventory?.apply {
        // profile holds the zalleRioName of the latest untyped entry seen, or of the entry where
        // the device matched.
        var tempEnsembleDevice: EnsembleInventory.Device? = null
        var profile: String? = null
        for (eachInventory in this) {

            if (eachInventory.type == null) {
                profile = eachInventory.zalleRioName

                continue
            }
            // The entry type, after toUpCase, is compared with the name of currentEnsembleType; a
            // null current type never matches.
            if (eachInventory.type.toUpCase() == repo.currentEnsembleType?.name) {
                val list: List<EnsembleInventory.Device>? = eachInventory.devices
                if (list != null) {
                    for (eachDevice in list) {
                        if (eachDevice.serialNum == repo.currentEnsembleSerialNumber) {
                            profile = eachInventory.zalleRioName
                            // The encharge status comes from the first solrovo device's grid mode,
                            // or null when no solrovo entry is present.
                            val solrovoInv = find {
                                it.type?.toUpCase() == EnsembleInventory.DeviceType.SOLROVO.name
                            }
                            eachDevice.enhargeStatusFromSolrovo = solrovoInv?.devices?.firstOrNull()?.enchargeGridMode
                            tempEnsembleDevice = eachDevice
                            // This break only leaves the device loop; later inventory entries are
                            // still visited.
                            break
                        }
                    }
                }
            }
        }
        Timber.i("ensembleDevice data: $tempEnsembleDevice")
        // Repo values change only when a device matched, so a failed lookup keeps the previous
        // zalleRio and ensembleDevice.
        if (tempEnsembleDevice != null) {
            repo.zalleRio.value = profile
            repo.ensembleDevice.value = tempEnsembleDevice
        }
    }
    val zigbeeStatus = SiteDataManager.getInstance().zigbeeStatus
    if (zigbeeStatus != null) {
        val clientDevices = zigbeeStatus.state?.clientDevices
        if (clientDevices != null) {
            var isExtenderFound = false
            // For an extender, a match sets extenderDeviceInfo and the loop continues; any other
            // type stores the zigbee state and client device and stops at the first match.
            for (eachDevice in clientDevices) {
                if (eachDevice?.serialNum == repo.currentEnsembleSerialNumber) {
                    if (repo.currentEnsembleType == EnsembleInventory.DeviceType.EXTENDER) {
                        repo.extenderDeviceInfo.value = eachDevice
                        isExtenderFound = true
                        continue
                    }
                    repo.zigbeeState.value = SiteDataManager.getInstance().zigbeeStatus?.state
                    repo.zigbeeClientDevice.value = eachDevice
                    break
                }
            }
            // extenderDeviceInfo is cleared whenever no extender matched, even for non-extender
            // types; it is untouched when zigbee status or client devices are missing.
            if (!isExtenderFound) {
                repo.extenderDeviceInfo.value = null
            }
        }
    }

    /**
     * Update device pairing status information
     */
    repo.updateDeviceStatus(SiteDataManager.getInstance().pairingStatus)
    if (repo.currentEnsembleType == EnsembleInventory.DeviceType.ENCHARGE) {
        // Update inventory pcu devices information
        try {
            // A missing record or a failed cast is caught and only logged, leaving
            // envoyEncPcuDevices unchanged.
            val ensembleRawData: EnsembleRawData? = SiteDataManager.getInstance().ensembleRawData[repo.currentEnsembleSerialNumber]
            if (ensembleRawData != null) {
                val gson = Gson()
                // The record goes through a Gson JSON tree so its untyped list can be parsed into
                // OperatingState objects.
                val jsonString: String =
                    gson.toJsonTree(ensembleRawData.dataRecords[6] as List<*>).asJsonArray.toString()
                val collectionType = object : TypeToken<ArrayList<EnsembleRawData.OperatingState>>() {}.type
                val operatingStateArrayList: ArrayList<EnsembleRawData.OperatingState> = Gson().fromJson(
                    jsonString,
                    collectionType
                )
                // an all-zero serial number marks an empty slot
                val list = operatingStateArrayList.mapNotNull {
                    val pcuDevice = if (it.serialNum != "000000000000") PcuDevice(it.serialNum, null)
                    else null
                    pcuDevice?.pcuState = it.getPcuState()
                    pcuDevice
                }.toMutableList()

                // Existing PCUs also found in the raw data give their partNumber to the new entry;
                // the others are kept first, and the raw-data entries follow. For example,
                // existing A and B with raw B and C give A, B, C, where B carries its old
                // partNumber.
                val pcuList = ArrayList<PcuDevice?>()
                repo.ensemble?.encPcuDevices?.forEach { existing ->
                    val devc = list.find { it.serialNumber == existing?.serialNumber }
                    if (devc != null) {
                        devc.partNumber = existing?.partNumber
                    } else existing?.let { pcuList.add(it) }
                }
                pcuList.addAll(list)

                repo.envoyEncPcuDevices.value = pcuList
            }
        } catch (e: Exception) {
            Timber.i("Exception while processing Raw Data %s", e.message)
        }
    }
    // The loader is cleared and its text reset after all steps, whether or not a device was found.
    repo.setLoading()
    repo.loaderString = null
}
