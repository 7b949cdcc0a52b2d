/*
 * Combines the gateway's ensemble inventory with its firmware update state into per-device-type
 * lists of Update entries and publishes them through LiveData. connectToEnvoy connects through the
 * base repo and then calls fetchEnsembleUpdateState. That method requests the inventory and the
 * update state in parallel on the IO dispatcher, matches them by serial number, logs upgrade
 * events once per serial and status, and posts the results on the main thread. Each fetch reads
 * the ensembleDevices map posted by the previous fetch to judge whether an update succeeded. A
 * separate extension reads the devices' pairing status into ensemblePairingData.
 */
package com.dalvaza.installer.view.systems.essupdate

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.firmwaredownload.FirmwareVersion
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory.Device
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData.EnsembleStatus
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData.SiteSync
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData.Update
import com.dalvaza.installer.view.systems.getEnsembleInventory
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.capFirstChar
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.dalvaza.installer.model.remote.EnvoyApiWrapper

class EnsembleSoftwareRepo : SelroBexBaseRepo() {
    /**
     * Keyed by device type string, for example "Encharge". The whole map is replaced on each
     * publishing fetch, and isUpdateSuccessful reads the previous map during the next fetch.
     */
    val ensembleDevices = MutableLiveData<HashMap<String, ArrayList<Update>>>()
    val envoyTimeStamp = MutableLiveData<Long?>()
    /**
     * Null until the first fetch assigns it. It is written from the IO coroutine and holds the
     * result of isNewFirmwareAvailable.
     */
    var isEnvoyUptoDate: Boolean? = null
    val latestSoftwareVersion = MutableLiveData<String?>()
    val estimatedTimeLeft = MutableLiveData<String?>()
    val totalDuration = MutableLiveData<String?>()

    val siteSync = MutableLiveData<SiteSync?>()

    /**
     * Returns the current gateway version and the firmware to compare it against. With SolroVo or
     * encharge devices present, the ensemble firmware is picked when the default latest version is
     * below the ensemble base or is missing (null compares as -1). Otherwise the ensemble firmware
     * is picked only when the current version is at or above the base and the default latest is
     * below it. A null current version compares as -1 and so picks the default.
     */
    private fun getFirmwareVersion(
        envoyDefaultFirmware: FirmwareVersion?,
        ensembleEnvoyFirmware: FirmwareVersion?
    ): Pair<Version?, FirmwareVersion?> {
        val currentEnvoyVersion = getCurrentEnvoyFirmwareVersion().value?.let { Version(it) }
        val envoyLatestVersion =
            if (envoyDefaultFirmware != null) Version(envoyDefaultFirmware.versionName) else null
        val envoyEnsembleLatestVersion =
            if (ensembleEnvoyFirmware != null) Version(ensembleEnvoyFirmware.versionName) else null
        val solroVo = systemData.value?.solroVo
        val encharges = systemData.value?.encharges
        // Elvis binds tighter than ">", so each side reads (size ?: 0) > 0, and a null list counts
        // as empty.
        val isPriorType =
            solroVo?.size ?: 0 > 0 || encharges?.size ?: 0 > 0
        val ensembleBaseVersionIncluded =
            Version(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE.baseVersion)
        // Choose the ensemble firmware while the default envoy firmware is older than the ensemble base version
        return Pair(
            currentEnvoyVersion,
            if (if (isPriorType) {
                    (envoyLatestVersion?.compareTo(ensembleBaseVersionIncluded)
                        ?: -1) < 0
                } else {
                    ((currentEnvoyVersion?.compareTo(ensembleBaseVersionIncluded) ?: -1) >= 0 && (envoyLatestVersion?.compareTo(
                        ensembleBaseVersionIncluded
                    ) ?: -1) < 0)
                }
            ) {
                ensembleEnvoyFirmware
            } else {
                envoyDefaultFirmware
            }
        )
    }

    private val updated =
        MutableLiveData<Boolean?>()

    /**
     * Returns true when no target version is stored, or when the target version is not older than
     * the current one. For example, a target equal to the current version gives true.
     */
    private fun isNewFirmwareAvailable(context: Context): Boolean {
        val enlightenEnvoyFirmwareVersions =
            PreferencesManager.getInstance(context)?.getEnlightenEnvoyFirmwareVersions()
        val firmwareVersion = getFirmwareVersion(
            enlightenEnvoyFirmwareVersions?.default,
            enlightenEnvoyFirmwareVersions?.ensemble
        )
        val currentVersion = firmwareVersion.first
        val latestVersion = firmwareVersion.second?.versionName
        return latestVersion == null || Version(latestVersion).compareTo(currentVersion) >= 0
    }

    /**
     * Looks in the previously published list for this device type for an entry whose version
     * equals update.version. The caller has already set that field to the formatted current device
     * version. The result is true only when both versions are non-empty, the extracted new version
     * is greater than the extracted previous one, and that previous entry was UPGRADING. Any
     * missing piece gives false.
     */
    private fun isUpdateSuccessful(
        newVersion: String?,
        deviceTypeStr: String,
        update: Update
    ): Boolean {
        val lastUpdates =
            ensembleDevices.value?.get(deviceTypeStr)
        val lastUpdate = lastUpdates?.firstOrNull { it.version == update.version }
        return if (lastUpdate != null && lastUpdate.version != null && newVersion != null && newVersion.isNotEmpty() && lastUpdate.version!!.isNotEmpty()) {
            val newExtractedVersion = DeviceUtils.extractVersion(newVersion, "/", true)
            val lastExtractedVersion = DeviceUtils.extractVersion(lastUpdate.version, "/", true)
            newExtractedVersion != null && lastExtractedVersion != null &&
                    newExtractedVersion.compareTo(lastExtractedVersion) > 0 &&
                    lastUpdate.deviceStatus == EnsembleStatus.UPGRADING
        } else {
            false
        }
    }

    /**
     * This set is private and nothing here clears it. Each serial-status pair is therefore logged
     * at most once per repo instance, even across repeated fetches.
     */
    private var logSet: HashSet<String> = HashSet()

    private fun logEvent(context: Context, event: String, param: DalvazaEventParam) {
        // Each serial number and status pair is logged only once
        val hashString = "${param.serialNum}-${param.status}"
        val isAdded = logSet.add(hashString)
        if (isAdded) {
            DalvazaEventManager.getInstance(context)?.logEvent(event, param)
        }
    }

    /**
     * The base connect always receives fetchStatus false and this repo's own listener. Once it
     * completes, whether or not it succeeded, the ensemble state is fetched with progress shown.
     */
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            false,
            isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    fetchEnsembleUpdateState(context, true)
                }
            })
    }

    /**
     * Shows a loading message when showProgress is set. It then gathers inventory and update
     * state, builds one Update per inventory device, and publishes on the main thread. A silent
     * refresh that finds no entries leaves the LiveData values untouched.
     */
    fun fetchEnsembleUpdateState(context: Context, showProgress: Boolean) {
        if (showProgress) {
            setLoading(context.getString(R.string.fetching_ensemble_data))
        }
        // A new scope is created per call, so overlapping calls run independently and each can
        // publish its own result.
        CoroutineScope(Dispatchers.IO).launch {
            val getInventoryDataAsync = async {
                suspendCancellableCoroutine<List<EnsembleInventory>?> { continuation ->
                    if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE) {
                        getEnsembleInventory(
                            context,
                            object : CallCompleteListener<List<EnsembleInventory>?> {
                                override fun onComplete(
                                    isSuccess: Boolean?,
                                    data: List<EnsembleInventory>?
                                ) {
                                    // A completed or cancelled continuation is no longer active.
                                    // The guard keeps a late or repeated callback from resuming it
                                    // again.
                                    if (continuation.isActive)
                                        continuation.resume(data)
                                }

                            })
                    } else if (continuation.isActive) {
                        continuation.resume(null)
                    }
                }
            }
            val getFirmwareDataAsync = async {
                suspendCancellableCoroutine<EnsembleUpdateStateData?> { continuation ->
                    getFirmwareUpdateState(
                        context,
                        object : CallCompleteListener<EnsembleUpdateStateData?> {
                            override fun onComplete(
                                isSuccess: Boolean?,
                                data: EnsembleUpdateStateData?
                            ) {
                                if (continuation.isActive)
                                    continuation.resume(data)
                            }
                        })
                }
            }
            // Both async blocks start before either is awaited, so the two requests run at the
            // same time.
            val inventoryData = getInventoryDataAsync.await()
            val firmwareData = getFirmwareDataAsync.await()

            val updatesBySerialNumber =
                HashMap<String?, Update?>()
            val updatesByDeviceTypeStr =
                HashMap<String, ArrayList<Update>>()
            val inventoryDeviceMap =
                HashMap<String?, Device?>()

            inventoryData?.forEach { inventory ->
                inventory.devices?.forEach { device ->
                    inventoryDeviceMap[device.serialNum] = device
                }
            }

            // A later update with the same deviceSn replaces an earlier one. Because the key type
            // is nullable, updates without a serial share the null key.
            firmwareData?.updates?.forEach { update ->
                updatesBySerialNumber[update?.deviceSn] = update
            }

            isEnvoyUptoDate = isNewFirmwareAvailable(context)

            inventoryData?.forEach { inventory ->
                inventory.devices?.forEach { device ->
                    // Only a device whose version is present but empty is skipped
                    if (device.version?.isEmpty() != true) {
                        val serialNumber = device.serialNum
                        val update = updatesBySerialNumber[serialNumber]

                        // The device has a matching update entry, which is enriched in place. The
                        // else branch builds a fresh entry from inventory data alone.
                        if (update != null) {
                            val uptodate =
                                DeviceUtils.isUptoDate(
                                    device.version,
                                    firmwareData?.siteSync?.currentEssimgVersion
                                )

                            update.serialNumber = device.serialNum
                            update.version = DeviceUtils.getFormattedEnsembleVersion(device.version,
                                "/")
                            update.inventoryData = null
                            update.timeStamp = envoyTimeStamp.value
                            update.isUptoDate = uptodate
                            // Both flags take the same comparison of the device version with the
                            // site's current image version.
                            update.isFirmwareVersionUptodate = uptodate

                            val deviceTypeStr = update.deviceTypeStr

                            // An update without deviceTypeStr is not grouped, so it is never
                            // published, but it is still logged below.
                            if (deviceTypeStr != null) {
                                update.isUpdateSuccessful = isUpdateSuccessful(
                                    newVersion = device.version,
                                    deviceTypeStr = deviceTypeStr,
                                    update = update
                                )

                                if (update.type == EnsembleUpdateStateData.DeviceType.ENCHARGE) {
                                    // Only encharge entries copy the site-level type fields from
                                    // siteSync.
                                    update.typeInt = firmwareData?.siteSync?.type
                                    update.typeStr = firmwareData?.siteSync?.typeStr
                                }

                                // The list is fetched or created and then put back, so several
                                // devices of one type accumulate in one list.
                                val updates = updatesByDeviceTypeStr[deviceTypeStr] ?: ArrayList()

                                updates.add(update)
                                updatesByDeviceTypeStr[deviceTypeStr] = updates
                            }

                            val isSendEncharge =
                                update.type === EnsembleUpdateStateData.DeviceType.ENCHARGE
                            // The event name is chosen only by whether the type is ENCHARGE, so
                            // every other type is logged as an SolroVo upgrade.
                            logEvent(
                                context,
                                if (isSendEncharge) "encharge_sn_upgrade" else "solrovo_sn_upgrade",
                                DalvazaEventParam(
                                    serialNum = update.serialNumber,
                                    finalEssimgVersion = update.version,
                                    initialEssimgVersion = firmwareData?.siteSync?.currentEssimgVersion,
                                    status =
                                        when (update.deviceStatus) {
                                            // FINISHED_OK maps to "finished" and FAILURE maps to
                                            // "failed". Any other status, including null, is
                                            // logged as "started", so a device logs each of these
                                            // at most once.
                                            EnsembleStatus.FINISHED_OK -> "finished"
                                            EnsembleStatus.FAILURE -> "failed"
                                            else -> "started"
                                        },

                                    )
                            )
                        } else {
                            // An inventory-only device gets a new Update with isUpdateSuccessful
                            // false and the inventory device attached. Its deviceTypeStr is the
                            // inventory type lowercased and then capitalized, for example
                            // "ENCHARGE" becomes "Encharge". Storing it in updatesBySerialNumber
                            // also makes it count toward the publish check below.
                            updatesBySerialNumber[device.serialNum] = Update(
                                serialNumber = device.serialNum,
                                deviceTypeStr = run {
                                    inventory.type
                                        ?.lowercase(Locale.getDefault())?.capitalize(Locale.getDefault())
                                },
                                version = DeviceUtils.getFormattedEnsembleVersion(device.version,
                                    "/"),
                                isUptoDate = DeviceUtils.isUptoDate(
                                    device.version,
                                    firmwareData?.siteSync?.currentEssimgVersion
                                ),
                                timeStamp = envoyTimeStamp.value,
                                deviceSn = device.serialNum,
                                inventoryData = device,
                                isUpdateSuccessful = false,
                                isFirmwareVersionUptodate = DeviceUtils.isUptoDate(
                                    device.version,
                                    firmwareData?.siteSync?.currentEssimgVersion
                                )
                            )

                            // Grouping needs a non-null inventory type. Devices whose inventory
                            // has no type are created but left out of the published map.
                            updatesBySerialNumber[device.serialNum]?.let { update ->
                                inventory.type?.let { type ->
                                    val updates =
                                        updatesByDeviceTypeStr[type.toLowCase()
                                            .capFirstChar()] ?: ArrayList()

                                    updates.add(update)
                                    updatesByDeviceTypeStr[type.toLowCase().capFirstChar()] = updates
                                }
                            }
                        }
                    }
                }
            }

            withContext(Dispatchers.Main) {
                // Values are published when progress was shown or when at least one update or
                // inventory device was found. A silent refresh with nothing found keeps the old
                // values.
                if (showProgress || updatesBySerialNumber.size > 0) {
                    setLoading()
                    // The site's current image version is formatted with "v" and has its build
                    // number removed before display.
                    latestSoftwareVersion.value =
                    DeviceUtils.getVersionWithoutBuildNumber(DeviceUtils.getFormattedEnsembleVersion(firmwareData?.siteSync?.currentEssimgVersion,
                        "v"))

                    estimatedTimeLeft.value = firmwareData?.siteSync?.estimatedTimeLeft ?: ""
                    totalDuration.value = firmwareData?.siteSync?.totalDuration ?: ""
                    // A missing siteSync is published as a default SiteSync, and the two time
                    // strings become empty.
                    siteSync.value = firmwareData?.siteSync?: SiteSync()
                    // Publishing happens after the loop, which is why isUpdateSuccessful saw the
                    // previous fetch's map during this fetch.
                    ensembleDevices.value = updatesByDeviceTypeStr
                }
            }
        }
    }
}

/**
 * Reads the pairing (provision) status of the ensemble devices from the connected gateway into
 * ensemblePairingData; a failed read leaves null there.
 */
internal suspend fun EnsembleSoftwareRepo.fetchEnsemblePairingStatus(context: Context) {
    // A null wrapper or a failed result both leave status null.
    val status = EnvoyApiWrapper.getInstance(context, systemData.value, currentEnvoySerialNumber.value)
        ?.getProvisionStatus()?.getOrNull()
    // LiveData values set directly must be set on the main thread, hence the switch from the
    // caller's context.
    withContext(Dispatchers.Main) { ensemblePairingData.value = status }
}
