package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import android.content.res.Resources
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.DeviceNormalStatusInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.resume

@StabilityInferred(parameters = 0)
class SystemStatusRepo(private val context: Context) : SiteDataRepo() {

    private var hemsDeviceData: List<HemsDeviceData> = listOf()
    private var systemStatus: MutableLiveData<ArrayList<SystemStatus>> = MutableLiveData()
    private var devicesStatusMap: HashMap<DeviceType, DeviceNormalStatusInfo> = HashMap()
    private var isEnvoyROnlySystem = false


    private suspend fun modifySystemStatusListForSingleEnvoy(
        systemStatus: SystemStatus,
        systemData: EnSystem,
    ) {
        Timber.i(
            "modify SystemStatus List For Single Envoy system :  isPhoneEnvoyConnected -%s",
            isPhoneEnvoyConnected().value
        )
        val subStatus: ArrayList<SystemSubStatus> = ArrayList()

        val selroBexStat =
            getSelroBexSubStatusState(context, HemsUtils.isHemsValidated(systemData))

        val meterConnectivityStat = getHemsConnectivitySubStatusState(systemData)

        subStatus.add(selroBexStat.first)

        // The meter sub-status and the gateway connectivity title are added only when a HEMS
        // status exists. A plain single-envoy system keeps just the envoy entry.
        if (meterConnectivityStat.first != null) {
            subStatus.add(
                SystemSubStatus(
                    meterConnectivityStat.second,
                    meterConnectivityStat.first
                )
            )
            systemStatus.configName = context.getString(R.string.gateway_connectivity)
        }

        systemStatus.subStatus = subStatus
        systemStatus.state = selroBexStat.second
        // A completed gateway link is lowered to IN_PROGRESS while a HEMS meter status exists but
        // HEMS is not connected to the IQ Gateway. This check must run after state is copied from
        // the envoy result, or it would be overwritten.
        if (meterConnectivityStat.first != null && systemStatus.state == SystemState.COMPLETE) {
            if (!HemsUtils.isHemsConnectedToIQGateway(hemsDeviceData)) {
                systemStatus.state = SystemState.IN_PROGRESS
            }
        }
    }

    fun modifySystemStatusListIfEnvoyR(enSystem: EnSystem?) {
        try {
            // Null or empty envoys return early, so the earlier flag and preference are kept
            // rather than reset.
            val envoys = enSystem?.envoys ?: return
            if (envoys.isEmpty()) return

            val envoyRPartNumbers = Constants.EnvoyRPartNumbers
                .getEnvoyRPartNumbers(context).toSet()

            var enOrEnvRCount = 0

            envoys.forEach { envoy ->
                if (!envoy.partNumber.isNullOrBlankOrNaOrNullString() && envoyRPartNumbers.any { value ->
                        value == envoy.partNumber?.subSequence(
                            0,
                            9
                        )
                    }) {
                    enOrEnvRCount++
                }
            }

            // The system counts as Envoy-R only when every envoy's first nine characters match a
            // known Envoy-R part number. For example, 2 matches out of 3 envoys stores false.
            if (enOrEnvRCount == envoys.size) {
                isEnvoyROnlySystem = true
                PreferencesManager.getInstance(context)?.setHasAllEnvoyR(true)
            } else {
                isEnvoyROnlySystem = false
                PreferencesManager.getInstance(context)?.setHasAllEnvoyR(false)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private suspend fun offlineFetch(context: Context, systemId: Long, fetchEnvoyInfo: Boolean) {
        // This waits for the database callback. The callback must call resume exactly once, or
        // this coroutine never continues.
        val systemData = suspendCancellableCoroutine<EnSystem?> { continuation ->
            fetchSystemFromDatabase(context, systemId) { system ->
                continuation.resume(system)
            }
        }

        // Local EV chargers are loaded before switching to Main, so the data is present when
        // offlineFetchOnMain runs.
        if (SelreRoUtils.isSupported(context, systemData)) {
            SelreRoRepoImpl.getInstance(context).getLocalEvChargers(systemId)
        }

        // The rest of the offline flow runs on the main thread.
        withContext(Dispatchers.Main) {
            offlineFetchOnMain(
                systemData,
                this@SystemStatusRepo,
                context,
                fetchEnvoyInfo
            )
        }
    }

    /**
     * Removal goes through the iterator so that every entry with a matching screen is dropped
     * without a ConcurrentModificationException.
     */
    private fun removeSystemStatusStep(systemStatus: ArrayList<SystemStatus>, screenName: Screen) {
        val iterator = systemStatus.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().screen == screenName) {
                iterator.remove()
            }
        }
    }

    private fun shouldShowDeleteSystemButton(
        context: Context,
        provisionDetails: ArrayList<EnvoyProvisionDetail?>
    ): Boolean {
        // A secondary account never sees the delete button, whatever the system state is.
        return if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn() == true) {
            false
        } else {
            (getSystemData().value?.systemId ?: -1L < 0 && provisionDetails.isEmpty()) ||
                    (getSystemData().value != null && !getSystemData().value!!.isSystemHasDevicesScanned(
                        context
                    ) && (getSystemData().value?.stage
                        ?: 0) <= 2)
        }
    }

    private fun shouldShowDeviceDetailsSentToGatewayStatusInNonApMode(systemData: EnSystem?): Boolean {
        if (systemData == null) return false
        var count = 0
        var total = 0
        devicesStatusMap[DeviceType.MICROINVERTER]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }

        devicesStatusMap[DeviceType.BATTERY]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }
        devicesStatusMap[DeviceType.Q_RELAY]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }
        devicesStatusMap[DeviceType.ENCHARGE]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }

        devicesStatusMap[DeviceType.SOLROVO]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }

        Timber.i("shouldShowDeviceDetailsSentToGatewayStatus: count: $count, total: $total")
        // Device types missing from devicesStatusMap are not counted, so an empty map gives 0 == 0
        // and returns true. For example, microinverters 10 of 10 reporting but batteries 1 of 2
        // gives count 1 and total 2, so it returns false.
        return count == total
    }

    private fun systemStatusArray(res: Resources): ArrayList<SystemStatus> {
        val systemStatusArray = ArrayList<SystemStatus>()
        var name: Array<String>
        var messages: Array<String>
        // The Envoy-R arrays are chosen from the flag set by modifySystemStatusListIfEnvoyR, so
        // that method must run before this one.
        if (isEnvoyROnlySystem) {
            name = res.getStringArray(R.array.system_status_envoy_r)
            messages = res.getStringArray(R.array.system_status_envoy_r_message)
        } else {
            name = res.getStringArray(R.array.system_status)
            messages = res.getStringArray(R.array.system_status_default_message)
        }


        for (i in name.indices) {
            // The string arrays are mapped to Screen by position, so entry i must match
            // Screen.values()[i]. A name array longer than the Screen enum throws here, and a
            // shorter messages array throws on the next lines.
            val screenType = Screen.values()[i]
            val title = name[i]
            val subtitle = messages[i]
            //Step number shown for the screen, -1 when the screen has no step
            val step = if (screenType.int < 0) -1 else screenType.int + 1
            systemStatusArray.add(
                SystemStatus(
                    screenType,
                    configName = title,
                    defaultMessage = subtitle,
                    step = step
                )
            )
        }
        return systemStatusArray
    }

    private fun toAddSiteConfigurationScreen(system: EnSystem?): Boolean {
        val shouldShowPCS = SystemUtils.shouldShowPCS(context, system)
        val canShowDerConfiguration = SystemUtils.canShowDerConfiguration(context, system)
        val isMaximumImportLimitingAllowed =
            SystemUtils.isMaximumImportLimitingAllowed(context, system)
        val isBatteryModeSupported = SystemUtils.isBatteryModeSupported(context, system)
        val isPCSExportCompatible = SystemUtils.isPCSExportCompatible(context, system)
        val shouldShowMPUAvoidance = SystemUtils.shouldShowMPUAvoidance(context, system)
        val isAggregatePelEnabled = SystemUtils.aggregatePelEnabled(context, system)
        val shouldShowObteRenOption = ObteRenUtils.shouldShowObteRenOption(context)

        val hasEnChargeR3 = system?.hasAnyEnChargeR3(context)
        val isEnchargeOverSubscriptionRequired =
            SystemUtils.isEnchargeOverSubscriptionRequired(context, system)

        // A null system gives null, which is not NONE, so hasSystemCategory is true for a null
        // system.
        val hasSystemCategory = system?.getSystemCategory(context) != SystemCategory.NONE

        Timber.i(
            "PCS Improvements: shouldShowPCS $shouldShowPCS canShowDerConfiguration: $canShowDerConfiguration" +
                    " isPCSExportCompatible: $isPCSExportCompatible shouldShowMPUAvoidance: $shouldShowMPUAvoidance " +
                    "aggregatePelEnabled: $isAggregatePelEnabled shouldShowObteRenOption: $shouldShowObteRenOption " +
                    "hasAnyEnChargeR3: $hasEnChargeR3 systemCategory: $hasSystemCategory isMaximumImportLimitingAllowed: $isMaximumImportLimitingAllowed" +
                    " isBatteryModeSupported: $isBatteryModeSupported isEnchargeOverSubscriptionRequired: $isEnchargeOverSubscriptionRequired"
        )

        // The site configuration screen needs a system category plus at least one supported
        // setting. The other flags computed above (MPU avoidance, aggregate PEL, EnCharge R3,
        // over-subscription) are only logged and do not affect the result.
        return hasSystemCategory && (shouldShowPCS || canShowDerConfiguration || isMaximumImportLimitingAllowed || isBatteryModeSupported || shouldShowObteRenOption || isPCSExportCompatible)
    }

}
