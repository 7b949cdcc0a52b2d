package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.DeviceNormalStatusInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.state.anyDeviceAdded
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import timber.log.Timber

// Builds the provisioning, gateway and post-commissioning sub-statuses and counts device provision states.
class SystemStatusRepo(
    private val context: Context,
    private val iITKCommonUseCase: IITKCommonUseCase
) : SiteDataRepo() {
    /**
     * These counters and maps are never reset here, so repeated calls keep adding to them for the
     * life of this repo.
     */
    private var hemsDeviceData: List<HemsDeviceData> = emptyList()
    private var provisionedCompletedCount = 0
    private var provisionedInProgressCount = 0
    private var typeOfDevicesCount = 0
    private var unProvisionedDevicesMap = HashMap<DeviceType, Int>()
    private var presentInInventoryDevicesMap = HashMap<DeviceType, Int>()
    private var devicesIsProvisionedMap = HashMap<DeviceType, Int>()
    private var devicesIsNormalMap = HashMap<DeviceType, Int>()
    private var devicesStatusMap = HashMap<DeviceType, DeviceNormalStatusInfo>()

    private fun updateDeviceProvisionStatus(systemData: EnSystem, type: DeviceType, devices: List<Device>) {
        Timber.i("Provision issue log: UpdateDevice Provision Status - device type : $type Devices Size ${devices.size}")
        // Counted for every call, even when getNormalDevicesCount returns null and no map is
        // updated.
        typeOfDevicesCount++
        val normalDevicesCount = EnvoyHelper.getNormalDevicesCount(
            context, systemData,
            devices, systemData.systemId, systemData.stage,
            isPhoneEnvoyConnected.value == true,
            systemData.isSystemHasAnyEnsembleDevices(context)
        )
        if (normalDevicesCount != null) {
            presentInInventoryDevicesMap[type] = normalDevicesCount.isPresentInInventoryCount
            devicesIsProvisionedMap[type] = normalDevicesCount.isProvisionedCount
            devicesIsNormalMap[type] = normalDevicesCount.deviceCountInNormalState
            devicesStatusMap[type] = normalDevicesCount
            Timber.i("Provision issue log: deviceStatus for $type = ${normalDevicesCount.toJson()}")
            // A type only counts toward completed or in-progress once at least one device is
            // normal; e.g. 4 devices with 4 normal is completed, 4 with 1 normal is in progress
            // and puts 3 in unProvisionedDevicesMap, and 4 with 0 normal counts in neither.
            if (normalDevicesCount.devicesCount > 0 && normalDevicesCount.deviceCountInNormalState > 0) {
                if (normalDevicesCount.deviceCountInNormalState == normalDevicesCount.devicesCount) {
                    provisionedCompletedCount++
                } else {
                    provisionedInProgressCount++
                }
                val unProvisionedCount = normalDevicesCount.devicesCount - normalDevicesCount.deviceCountInNormalState
                if (unProvisionedCount > 0) {
                    unProvisionedDevicesMap[type] = unProvisionedCount
                }
            }
        }
        Timber.i("Provision issue log: provisionedCompletedCount = $provisionedCompletedCount, provisionedInProgressCount = $provisionedInProgressCount")
    }

    private suspend fun updateGatewayStatus(systemStatus: SystemStatus, enSystem: EnSystem?, placeCounter: Int) {
        systemStatus.step = placeCounter
        enSystem?.envoys?.let {
            // An empty envoy list leaves the step set but the status list unchanged.
            if (it.isEmpty())
                return@let
            // A missing or zero expected count is treated as a single-envoy system, the same as a
            // count of one.
            if ((enSystem?.expectedEnvoyCount ?: 0) <= 1) { //Handled for Single Envoy assoc.
                modifySystemStatusListForSingleEnvoy(systemStatus, enSystem)
            } else {
                modifySystemStatusListForMultiEnvoyStuff(systemStatus, enSystem)
            }
        }
    }


    private fun updateIxroLiaStatus(
        systemStatus: SystemStatus,
        subStatusArray: Array<String>,
        placeCounter: Int,
        system: EnSystem?,
        isBatteryProfileAbGated: Boolean,
        isAnySelreRoScanned: Boolean,
        isSelreRoOnlySite: Boolean
    ) {
        systemStatus.step = placeCounter
        // A null system leaves only the step number set; state and sub-statuses keep their earlier
        // values.
        system?:return
        // With no device added to the site and no EV charger scanned, nothing is checked and the
        // step stays PENDING with its previous sub-statuses untouched.
        if (SiteDataManager.getInstance()
                .site?.let { it.anyDeviceAdded(context) } != true
            && !isAnySelreRoScanned
        ) {
            systemStatus.step = placeCounter
            systemStatus.state = SystemState.PENDING
            return
        }
        val subStatusList = ArrayList<SystemSubStatus>()
        Timber.i("Home WalkthroughComplete ${system.homeWalkthroughComplete}")
        Timber.i("Home OwnerAccessComplete ${system.isHomeOwnerAccessComplete}")
        Timber.i("Summary ReportComplete ${system.isSummaryReportComplete}")

        // Starts true and is ANDed with every shown row, so it ends true only when all shown rows
        // are complete or allowed to be skipped; with no rows shown it stays true but the state
        // becomes PENDING instead.
        var isTariffOrStorageUpdated = true

        if (SystemStatusUtils.shouldShowSection(context,system, ScreenTypes.SUMMARY_REPORT)) {
            val isReportComplete = system.isSummaryReportComplete
            subStatusList.add(SystemSubStatus(getSubSystemState(isReportComplete),subStatusArray[0]))
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isReportComplete
        }

        if (SystemStatusUtils.shouldShowSection(context,system, ScreenTypes.HEMS_GATEWAY_CONFIGURATION)) {
            val isHemsConfigured = HemsUtils.isHemsActivated(system)
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isHemsConfigured
            // When isBatteryProfileAbGated is true every later row name shifts one slot up, so
            // subStatusArray must hold at least seven entries (indices 0..6); otherwise six are
            // enough.
            if (isBatteryProfileAbGated) {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHemsConfigured),subStatusArray[4]))
            } else {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHemsConfigured),subStatusArray[3]))
            }
        }

        if (SystemStatusUtils.shouldShowSection(context, system, ScreenTypes.HOME_OWNER_WALK_THROUGH)) {
            val isHomeWalkthroughComplete = system.homeWalkthroughComplete
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isHomeWalkthroughComplete
            if (isBatteryProfileAbGated) {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHomeWalkthroughComplete),subStatusArray[5]))
            } else {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHomeWalkthroughComplete),subStatusArray[4]))
            }
        }

        if (SystemStatusUtils.shouldShowSection(context,system, ScreenTypes.HOME_OWNER_ACCESS)) {
            val isHomeOwnerAccess = system.isHomeOwnerAccessComplete
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isHomeOwnerAccess
            if (isBatteryProfileAbGated) {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHomeOwnerAccess),subStatusArray[6]))
            } else {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHomeOwnerAccess),subStatusArray[5]))
            }
        }

        Timber.i("updateIxroLiaStatus: tariff: ${system.tariffImportStructure} == ${system.tariff?.set}")
        if (system.tariffImportStructure != null &&
            (system.tariff?.set == true || isSelreRoOnlySite)) {
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && true
            subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[1]))
        } else {
            // With no tariff set, the tariff row counts as done only when isBatteryProfileAbGated
            // is true, where it is shown as NOT_AVAILABLE rather than INCOMPLETE.
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isBatteryProfileAbGated
            subStatusList.add(SystemSubStatus(if (isBatteryProfileAbGated) State.NOT_AVAILABLE else State.INCOMPLETE,
                subStatusArray[1]))
        }

        if (SystemStatusUtils.shouldShowSection(context,system, ScreenTypes.STORAGE_CONFIGURATION,
                isEnvoyConnected = isPhoneEnvoyConnected.value == true, envoy = envoyInfo.value)) {
            // In the gated case battery and profile rows never hold back completion; an unset
            // value is reported as NOT_AVAILABLE.
            if (isBatteryProfileAbGated) {
                isTariffOrStorageUpdated = isTariffOrStorageUpdated && true
                if (system.storageMode.isBatterySet) {
                    subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[2]))
                } else {
                    subStatusList.add(SystemSubStatus(State.NOT_AVAILABLE,subStatusArray[2]))
                }
                if (system.storageMode.isProfileSet) {
                    subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[3]))
                } else {
                    subStatusList.add(SystemSubStatus(State.NOT_AVAILABLE,subStatusArray[3]))
                }
            } else {
                Timber.i("updateIxroLiaStatus: storageMode: ${system.storageMode.set}")
                val state = if (system.storageMode.set)
                    State.COMPLETE else State.INCOMPLETE
                isTariffOrStorageUpdated = isTariffOrStorageUpdated && (state == State.COMPLETE)
                subStatusList.add(SystemSubStatus(state,subStatusArray[2]))
            }
        } else if (iITKCommonUseCase.shouldShowProfileForPvOnlySystem(system,context)) {
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && true
            if (system.storageMode.isProfileSet) {
                subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[3]))
            } else {
                subStatusList.add(SystemSubStatus(State.NOT_AVAILABLE,subStatusArray[3]))
            }
        } else if (iITKCommonUseCase.shouldShowProfileForPvOnlySelreRoSystem(system,context)) {
            if (system.storageMode.isProfileSet) {
                subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[3]))
            } else {
                subStatusList.add(SystemSubStatus(State.NOT_AVAILABLE,subStatusArray[3]))
            }
        }

        systemStatus.step = placeCounter
        systemStatus.subStatus = subStatusList
        // Priority order: no rows means PENDING, any blocking row means IN_PROGRESS, otherwise
        // COMPLETE.
        systemStatus.state = if (subStatusList.isEmpty()) {
            SystemState.PENDING
        } else if (!isTariffOrStorageUpdated) {
            SystemState.IN_PROGRESS
        } else {
            SystemState.COMPLETE
        }
    }

    private fun updateProvisionStatus(
        systemStatus: SystemStatus,
        context: Context,
        placeCounter: Int,
        systemData: EnSystem
    ) {
        // Fills the per-type counts and maps before the envoy and HEMS sub-statuses are built.
        getDeviceProvisionStatusForUI(systemData)
        val subStatusList = ArrayList<SystemSubStatus>()
        val envoyStatesPair = getEnvoyProvisionSubStatusState(
            context, systemData,
            HemsUtils.isHemsValidated(systemData)
        )
        val hemsStatesPair = getHemsProvisionSubStatusState(systemData)
        // The envoy row always comes first; the HEMS row is added only when HEMS returns a result.
        subStatusList.add(envoyStatesPair.first)
        if (hemsStatesPair != null) {
            subStatusList.add(SystemSubStatus(hemsStatesPair.first, hemsStatesPair.second))
        }
        systemStatus.subStatus = subStatusList
        systemStatus.state = envoyStatesPair.second
        // A COMPLETE envoy result is downgraded to IN_PROGRESS while HEMS devices are present but
        // not provisioned; a missing HEMS result leaves the envoy state as is.
        if (hemsStatesPair != null && systemStatus.state == SystemState.COMPLETE
            && !HemsUtils.getHemsProvisioningStatus(hemsDeviceData)) {
            systemStatus.state = SystemState.IN_PROGRESS
        }
        systemStatus.step = placeCounter
    }
}
