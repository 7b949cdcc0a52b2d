package com.dalvaza.installer.utils.system

import android.content.Context
import android.text.TextUtils
import com.dalvaza.installer.R
import com.dalvaza.installer.model.ESUBInfo
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.devices.EnchargeType
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.devices.Status
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.state.hasEnchargeR35P
import com.dalvaza.installer.model.data.state.hasEnchargeR35R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceType
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlin.math.ceil
import timber.log.Timber

object SystemUtils {

    /**
     *  This is to get the reporting count of particular devices in non AP mode
     */
    fun <T : com.dalvaza.installer.model.data.devices.Device> getDevicesReportingCountInNonApMode(
        system: EnSystem,
        devices: List<T>?,
    ): Int {
        // A null list gives a count of 0.
        val currentList = devices ?: emptyList()
        return currentList.count {
            // Exclude cases where reportingEnvoy is not present.
            if (it is EnsembleDevice) {
                // Ensemble devices are checked against the provisioned lists in the system instead
                // of their own reporting flag.
                getEnsembleDeviceReportingInNonApMode(system, it)
            } else {
                it.isReportingInNonApMode()
            }
        }
    }

    /**
     *  This is to get the count of particular devices which are reporting but not communicating
     */
    fun <T : com.dalvaza.installer.model.data.devices.Device> getDevicesWhichAreReportingButNotCommunicatingCount(
        deviceList: List<T>?,
        isApMode: Boolean,
        forProvisioning: Boolean,
    ): Int {
        val currentDeviceList = deviceList ?: emptyList()
        // Only devices that report are checked here, since checkReportingOnly is set.
        return currentDeviceList.count {
            it.isNormal(
                isApMode,
                forProvisioning = forProvisioning,
                checkReportingOnly = true,
            )
        }
    }

    /**
     * get the server url of the requested service and environment
     */
    fun getDynamicUrlForEnv(
        context: Context?,
        env: String,
        service: String,
    ) = when (env) {
        Constants.Env.QA2 -> getEnvForService(context, service)?.qa2
        Constants.Env.QA4 -> getEnvForService(context, service)?.qa4
        Constants.Env.REL -> getEnvForService(context, service)?.rel
        Constants.Env.PRE_PRODUCTION -> getEnvForService(context, service)?.preprod
        Constants.Env.PRODUCTION -> getEnvForService(context, service)?.prod
        else -> {
            Timber.i("url requested for invalid env")
            null
        }
    }

    /**
     * check if esub is active
     */
    fun getESUBStatus(context: Context?, esubStatus: ESUBInfo?): String? = esubStatus?.let {
        val selectedRow =
            it.rows.find { esubInfo -> esubInfo.deviceType == 19 && esubInfo.adminState == 1 }
        if (selectedRow != null) {
            context?.getString(
                R.string.active,
            )
        } else {
            context?.getString(
                R.string.not_active,
            )
        }
    } ?: context?.getString(
        R.string.not_present,
    )

    /**
     * Check for encharge type by its part number
     */
    fun getEnchargeType(
        context: Context?,
        partNumber: String?,
    ): EnchargeType? =
        when (
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                context,
                partNumber,
                DeviceType.ENCHARGE,
            )
        ) {
            EnsembleDeviceType.ENCHARGE_R1 -> {
                EnchargeType.ENCHARGE_R1
            }

            EnsembleDeviceType.ENCHARGE_R2 -> {
                EnchargeType.ENCHARGE_R2
            }

            // Both R3.5 variants map to the same R3 type.
            EnsembleDeviceType.ENCHARGE_R3_5P, EnsembleDeviceType.ENCHARGE_R3_5R -> {
                EnchargeType.ENCHARGE_R3
            }

            else -> {
                null
            }
        }

    /**
     * Check for solrovo type by its part number
     */
    fun getSolrovoType(
        context: Context?,
        partNumber: String?,
    ): SolrovoType? =
        when (
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                context,
                partNumber,
                DeviceType.SOLROVO,
            )
        ) {
            EnsembleDeviceType.SOLROVO_R1 -> {
                SolrovoType.SOLROVO_R1
            }

            EnsembleDeviceType.SOLROVO_R2 -> {
                SolrovoType.SOLROVO_R2
            }

            // The standalone R3 Solrovo shares the R3 type.
            EnsembleDeviceType.SOLROVO_R3, EnsembleDeviceType.SOLROVO_R3_STANDALONE -> {
                SolrovoType.SOLROVO_R3
            }

            else -> {
                null
            }
        }

    /**
     * Check for solrovo type by its part number given system object
     */
    fun getSolrovoTypeFromSystem(
        context: Context?,
        system: EnSystem?,
    ) = if (system?.solroVo?.isEmpty() != true) {
        val solrovo = system?.solroVo?.first()
        // The part number is shortened before lookup, since the type is resolved from the short
        // form.
        val pn = solrovo?.partNumber?.let { DeviceUtils.getShortPartNumber(it) }
        Timber.d("Solrovo PartNumber $pn")
        getSolrovoType(context, pn)
    } else {
        null
    }

    /**
     * Check if the ensemble device is reporting to an envoy in non ap mode
     * The reporting envoy is looked up by serial number in the provisioned enpowers
     * or provisioned encharges list, depending on the device type
     */
    fun getEnsembleDeviceReportingInNonApMode(
        system: EnSystem,
        device: EnsembleDevice,
    ): Boolean {
        // Only Solrovo and Encharge records are searched; other device types have no reporting
        // envoy and never count.
        val reportingEnvoySerial =
            if (device.deviceType == DeviceType.SOLROVO.value) {
                system.provisionedEnpowers?.find { it.serialNumber == device.serialNumber }?.reportingEnvoy
            } else if (device.deviceType == DeviceType.ENCHARGE.value) {
                system.provisionedEncharges?.find { it.serialNumber == device.serialNumber }?.reportingEnvoy
            } else {
                null
            }

        // Retired devices never count, and neither do devices whose provisioned record has no
        // reporting envoy or is missing.
        return device.statusValue != Status.RETIRED && !TextUtils.isEmpty(reportingEnvoySerial)
    }

    /**
     * Get the status of ESS device update for IQ Battery<br>
     * If fv is not done, the system has IQ Batteries and the duration is greater than
     * the configured restart duration (R3 or zigbee), returns please reboot the devices,
     * else returns please dont power cycle the device
     */
    fun getEnsembleStatusString(
        context: Context?,
        totalDuration: String?,
    ): String? {
        context ?: return null
        val currentSite = SiteDataManager.getInstance().site
        val isFvDone = SystemStatusUtils.isFunctionalTestingComplete(context, currentSite)
        val hasIQBatteries = currentSite?.isConnectedEnvoyHasEncharge(SiteDataManager.getInstance().getConnectedEnvoySerial()) ?: false
        val is3DotZeroSystem = currentSite?.hasAnyR3Device(context, SiteDataManager.getInstance().getConnectedEnvoySerial()) ?: false
        // If the app config is not loaded, the threshold is 0 minutes, so any positive duration
        // passes it.
        val minimumFirebaseDuration =
            ITKAppConfig.INSTANCE?.run {
                if (is3DotZeroSystem) {
                    essRestartDurationR3InMins
                } else {
                    essRestartDurationZigbeeInMins
                }
            } ?: 0
        val totalDurationInMinutes = Utility.getHourFromESSTotalDurationInMinutes(totalDuration)
        val isTotalDurationGreaterThanFirebase = !isFvDone && hasIQBatteries && totalDurationInMinutes > minimumFirebaseDuration
        Timber.i("isFvDone : $isFvDone\nhasIQBatteries : $hasIQBatteries\nis3DotZeroSystem : $is3DotZeroSystem\nminimumFirebaseDuration : $minimumFirebaseDuration\ntotalDurationInMinutes : $totalDurationInMinutes\nisTotalDurationGreaterThanFirebase : $isTotalDurationGreaterThanFirebase")
        // The reboot hint shows only when functional testing is not done, the connected envoy has
        // IQ Batteries and the upgrade has run past the configured minutes.
        return if (!isFvDone && hasIQBatteries && isTotalDurationGreaterThanFirebase) {
            context.getString(R.string.please_reboot_gateway_and_iq_batteries_if_the_upgrade_is_taking_longer_than_expected, minimumFirebaseDuration)
        } else {
            context.getString(R.string.please_do_not_power_cycle_the_devices_when_the_the_upgrade_is_in_progress)
        }
    }

    fun getEnvoyIndexFromSerialNumber(
        system: EnSystem?,
        envoySerialNumber: String?,
    ) = system?.envoys?.find { it.serialNumber == envoySerialNumber }?.envoyRefId ?: 0

    fun getEnvoySerialNumber(
        system: EnSystem?,
        envoyIndex: Int,
    ) = system?.envoys?.filter { it.envoyRefId == envoyIndex }?.let {
        it.firstOrNull()?.serialNumber
    }

    fun getEssUpdateStatusForUI(
        context: Context?,
        updateData: EnsembleUpdateStateData.Update,
    ): String? {
        var currentUiState: String? = null
        context ?: return null
        // Type 5 with the string "Commission" is shown as file configuration, with off-grid
        // wording when the site has an Solrovo.
        if (updateData.typeInt == 5 && updateData.typeStr == "Commission") {
            currentUiState =
                if (SiteDataManager.getInstance().site?.isSystemHasSolrovo == true) {
                    context.getString(R.string.configuring_files_to_make_device_ready_for_off_grid_support)
                } else {
                    context.getString(R.string.configuring_files_to_make_device_ready)
                }
        } else {
            // A missing state, or one not in the map, leaves the UI state null.
            updateData.overallState?.let {
                val uiMap = getEssUpdateStatesMap(context)
                currentUiState = uiMap[it]
            }
        }

        Timber.i("Ess update state for UI : $currentUiState")
        return currentUiState
    }

    /**
     * Get the expected count of devices from system info for the given device type
     */
    fun getExpectedCountFromEnvoyIndex(
        system: EnSystem?,
        envoyIndex: Int,
        deviceType: DeviceType,
    ): Int {
        val expected =
            system?.multiEnvoyDeviceCount?.find { it.envoyId == envoyIndex }?.run {
                when (deviceType) {
                    DeviceType.MICRO_INVERTERS -> expPcuCount
                    DeviceType.Q_RELAY -> expNsrCount
                    DeviceType.AC_BATTERIES -> expAcbCount
                    DeviceType.ENCHARGE -> expEnchargeCount
                    DeviceType.SOLROVO -> expSolrovoCount
                    DeviceType.LOAD_CONTROL_KIT -> expLckCount
                    DeviceType.NON_DALVAZA_PV -> expThirdPartyPvCount
                    DeviceType.EXTENDER -> expExtenderCount
                    else -> 0
                }
            } ?: 0
        return expected
    }

    /**
     * To calculate expected encharge count when Pv is present
     * @param isFromDeviceCount - true to also count the expected pv devices not yet on site
     */
    fun getExpectedEnchargeCountForPowerRatio(
        context: Context?,
        system: EnSystem,
        currentEnvoySN: String?,
        isFromDeviceCount: Boolean,
    ): Int {
        var capacityTotal = 0.0f
        // With no envoy serial no capacity is summed, so the result is 0.
        currentEnvoySN?.let {
            if (system.isSystemHasNonDalvazaPvAdded(context, it)) {
                // For third party pv the count is based on the AC capacity of the PV inverters
                val nonDalvazaPvList = getNonDalvazaPvOnSite(system, it)
                var pvTotal = 0.0f
                for (inverter in nonDalvazaPvList) {
                    // Each third party inverter adds its AC capacity divided by 1.92; an inverter
                    // with no capacity adds 0.
                    pvTotal += inverter.acCapacityInKW?.div(1.92)?.toFloat() ?: 0f
                }
                // Both branches add the same total, so expected but missing third party PV never
                // raises the count.
                capacityTotal += if (isFromDeviceCount && system.expNonDalvazaPvCount > nonDalvazaPvList.size && (system.expNonDalvazaPvCount - nonDalvazaPvList.size) > 0) {
                    // We won't count for unfulfilled third party pv device
                    pvTotal
                } else {
                    pvTotal
                }
            } else {
                val dalvazaPvList = getInvertersOnSite(system, it)
                // Each micro inverter's power is divided by 1.5 times the encharge capacity
                val enchargeCapacity =
                    when {
                        // R3.5R is checked before R3.5P, and an R3 Solrovo alone implies the R3.5P
                        // capacity; with none of these the capacity is 1.28.
                        system.hasEnchargeR35R(context, it) -> EnsembleDeviceType.ENCHARGE_R3_5R.deviceCapacity
                        system.hasEnchargeR35P(context, it) -> EnsembleDeviceType.ENCHARGE_R3_5P.deviceCapacity
                        system.hasAnySolrovoR3(context, it) -> EnsembleDeviceType.ENCHARGE_R3_5P.deviceCapacity
                        else -> 1.28
                    } * 1.5

                // If there is no dry contact selection, nothing is left out and every micro on
                // site is counted.
                val obteRenSelection = SiteDataManager.getInstance().getObteRen()
                val pvSheddingMicros =
                    obteRenSelection?.filter { it.type == SheddingType.PV.text }
                        ?.flatMap { it.micros ?: emptyList() }
                // Leave out the micros listed on PV dry contacts
                dalvazaPvList.removeAll { inverter -> pvSheddingMicros?.contains(inverter.serialNumber) == true }

                // Micros on PV shedding dry contacts are already gone from the list at this point.
                for (inverter in dalvazaPvList) {
                    val short = DeviceUtils.getShortPartNumber(inverter.pn)
                    val microInverterType = Constants.getMicroinverterTypeFromPartNumber(context, short)
                    val capacity =
                        if (isFromDeviceCount && microInverterType == null) {
                            // If the micro inverter type is null and it's from device count, we'll take the default type of IQ6
                            DeviceUtils.getMicroInvertersPowerOnTypes(context, "IQ6")
                        } else if (microInverterType != null) {
                            DeviceUtils.getMicroInvertersPowerOnTypes(context, microInverterType)
                        } else {
                            null
                        }
                    // Adds this micro's power as a share of 1.5 times the capacity per unit;
                    // micros with no known type and no default add nothing.
                    capacityTotal += capacity?.div(enchargeCapacity)?.toFloat() ?: 0f
                }

                // Add the capacity of the expected micro inverters not yet on site, taken as IQ6
                if (isFromDeviceCount && (system.expPcuCount > dalvazaPvList.size)) {
                    // Micros expected but not yet seen are counted as IQ6; e.g. 20 expected and 12
                    // on site adds 8 times the IQ6 power over the capacity.
                    val additionalCapacity = (system.expPcuCount - dalvazaPvList.size).toFloat() * (DeviceUtils.getMicroInvertersPowerOnTypes(context, "IQ6") / enchargeCapacity).toFloat()
                    capacityTotal += additionalCapacity
                }
            }
        }
        // Rounds up, so any fractional share needs a whole unit; e.g. a total of 2.1 gives 3, and
        // an empty site gives 0.
        return ceil(capacityTotal).toInt()
    }
}
