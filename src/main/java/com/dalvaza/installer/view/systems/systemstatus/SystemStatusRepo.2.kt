package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SiteDataRepo
import java.util.Date
import timber.log.Timber

// This file shows part of the class SystemStatusRepo. This part builds status entries for
// HEMS provisioning, meters, envoy provisioning and multi-envoy sub-statuses.
// Members declared elsewhere in the class and used here:
//   fun getDeviceStatusList(systemData: EnSystem, connectedEnvoySerialNumber: String?, envoyIndex: Int): List<SystemSubStatus>
//   fun isMeterEnabled(meterType: String): Boolean
class SystemStatusRepo(private val context: Context) : SiteDataRepo() {
    /**
     * Must be assigned before getHemsProvisionSubStatusState reaches the provisioning check, or
     * that read throws.
     */
    private lateinit var hemsDeviceData : List<HemsDeviceData>

    /**
     * Counts per device type, read by the inventory checks below; a type with no entry never
     * satisfies either check.
     */
    private var presentInInventoryDevicesMap: HashMap<DeviceType, Int> = HashMap()
    private var devicesIsProvisionedMap: HashMap<DeviceType, Int> = HashMap()

    /**
     * To generate status of provisioning of various devices under energy router
     * @param systemData
     * @return pair of state and message, or null when HEMS is not validated
     */
    private fun getHemsProvisionSubStatusState(systemData: EnSystem?): Pair<State?, String?>? {
        if(HemsUtils.isHemsValidated(systemData)){
            // Offline is checked first, so without a network the status is INCOMPLETE whatever
            // hemsDeviceData holds.
            return if(!NetworkUtility.isDeviceOnLine(context))
                Pair(State.INCOMPLETE, context.getString(R.string.energy_router_status_not_available))
            else if(HemsUtils.getHemsProvisioningStatus(hemsDeviceData)) Pair(State.COMPLETE,context.getString(R.string.energy_router_all_devices_are_provisioned))
            else
                Pair(State.INCOMPLETE,context.getString(R.string.energy_router_some_devices_are_not_provisioned))
        }
        return null
    }

    /**
     * On an IG connection only the consumption meter setting decides; otherwise SystemStatusUtils
     * decides from the system data.
     */
    private val meterStatus: Boolean
        get() = if (IntegratorGatewayUtils.isConnectedToIG(context, systemData.value, currentEnvoySerialNumber.value)) {
            isMeterEnabled(MeterUtils.CONSUMPTION)
        } else {
            SystemStatusUtils.meterStatus(context, systemData.value, false)
        }

    /**
     * To get details when envoy was provisioned
     * @param context
     * @param systemData
     * @return EnvoyProvisionDetail object
     */
    private fun getProvisionDetails(context: Context, systemData : EnSystem?): EnvoyProvisionDetail?{
        // The cast needs the mapped list to be an ArrayList; a null envoys list gives null and no
        // database lookup.
        val envoySerialList : ArrayList<String>? = systemData?.envoys?.map { it.serialNumber } as ArrayList<String>?
        var provisionDetails: List<EnvoyProvisionDetail>? = null
        envoySerialList?.let{serialList->
            val database = (context.applicationContext as ITKApplication).databaseHelper
            provisionDetails = database?.envoyProvisionDao()?.getProvisionsDetails(serialList)
            provisionDetails = provisionDetails?.sortedByDescending { it.updated }
        }
        // Newest provision by updated time, or null when none were found or the database was
        // unavailable.
        return if(provisionDetails.isNullOrEmpty()) null else provisionDetails!![0]
    }

    /**
     * To create SystemSubStatus object
     * @param provisionData
     * @param showSubStateIcon
     * @return SystemSubStatus object
     */
    private fun getProvisionStateSubStatus(provisionData : EnvoyProvisionDetail?, showSubStateIcon : Boolean) : SystemSubStatus {
        // Both branches use the same rule, so the icon colour follows showSubStateIcon whether or
        // not a date is present.
        val colorScheme = if (showSubStateIcon) State.COMPLETE else State.NONE
        var subStatus = SystemSubStatus(colorScheme, context.getString(R.string.provisioned_))
        provisionData?.updated?.let {
            val state = if (showSubStateIcon) State.COMPLETE else State.NONE
            subStatus = SystemSubStatus(state, context.getString(
                    R.string.last_provisioned_s,
                    DateUtils.formatDateTime(it) ?: context.getString(R.string.na)))
        }
        return subStatus
    }

    /**
     * To check if devices are present in inventory list but not provisioned to Envoy
     * @param systemData
     * @return boolean status
     */
    private fun isDevicesPresentInInventoryButNotProvisioned(systemData: EnSystem?): Boolean {
        val deviceListOfConnectedEnvoy = systemData?.getInvertersOfEnvoy(currentEnvoySerialNumber.value)
        val batteryListOfConnectedEnvoy = systemData?.getBatteriesOfEnvoy(currentEnvoySerialNumber.value)
        val torriLiaListOfConnectedEnvoy = systemData?.getQrelaysOfConnectedEnvoy(currentEnvoySerialNumber.value)
        var count = 0

        // Check devices count in inventory and devices provisioned to Envoy
        if(!deviceListOfConnectedEnvoy.isNullOrEmpty()){
            // A type counts only when the inventory count equals the connected envoy's device list
            // size exactly; a missing map entry compares as null and never matches.
            val isMicroInverterPresentInInventory = presentInInventoryDevicesMap[DeviceType.MICROINVERTER] == deviceListOfConnectedEnvoy.size
            val areMicroInverterProvisioned = devicesIsProvisionedMap[DeviceType.MICROINVERTER] == deviceListOfConnectedEnvoy.size
            if(isMicroInverterPresentInInventory && !areMicroInverterProvisioned)
                count++
        }
        if(!batteryListOfConnectedEnvoy.isNullOrEmpty()){
            val isBatteryPresentInInventory = presentInInventoryDevicesMap[DeviceType.BATTERY] == batteryListOfConnectedEnvoy.size
            val areBatteryProvisioned = devicesIsProvisionedMap[DeviceType.BATTERY] == batteryListOfConnectedEnvoy.size
            if(isBatteryPresentInInventory && !areBatteryProvisioned)
                count++
        }
        // Q relays count only when the list is non-empty and Q relay is enabled for the system.
        if(!torriLiaListOfConnectedEnvoy.isNullOrEmpty())
            if(systemData?.isTorriLiaEnabled(context) == true){
                val isTorriLiaPresentInInventory = presentInInventoryDevicesMap[DeviceType.Q_RELAY] == torriLiaListOfConnectedEnvoy.size
                val areTorriLiaProvisioned = devicesIsProvisionedMap[DeviceType.Q_RELAY] == torriLiaListOfConnectedEnvoy.size
                if(isTorriLiaPresentInInventory && !areTorriLiaProvisioned)
                    count++
            }
        Timber.i("isDevicesPresentInInventoryButNotProvisioned: Value of count $count")
        // True if at least one device type is fully in inventory but not fully provisioned.
        return count > 0
    }

    private fun isNoneOfTheDevicesPresentInInventory(systemData: EnSystem?): Boolean {
        val deviceListOfConnectedEnvoy = systemData?.getInvertersOfEnvoy(currentEnvoySerialNumber.value)
        val batteryListOfConnectedEnvoy = systemData?.getBatteriesOfEnvoy(currentEnvoySerialNumber.value)
        val torriLiaListOfConnectedEnvoy = systemData?.getQrelaysOfConnectedEnvoy(currentEnvoySerialNumber.value)
        var count = 0

        // Check devices count in inventory
        if(!deviceListOfConnectedEnvoy.isNullOrEmpty()){
            // Parses as (map value ?: -1) == 0, so a type missing from the map counts as not zero;
            // only an explicit count of 0 marks the type as absent.
            val isMicroInverterPresentInInventory = presentInInventoryDevicesMap[DeviceType.MICROINVERTER] ?: -1 == 0
            if(isMicroInverterPresentInInventory)
                count++
        }
        if(!batteryListOfConnectedEnvoy.isNullOrEmpty()){
            val isBatteryPresentInInventory = presentInInventoryDevicesMap[DeviceType.BATTERY] ?: -1 == 0
            if(isBatteryPresentInInventory)
                count++
        }
        if(!torriLiaListOfConnectedEnvoy.isNullOrEmpty())
            if(systemData?.isTorriLiaEnabled(context) == true){
                val isTorriLiaPresentInInventory = presentInInventoryDevicesMap[DeviceType.Q_RELAY] ?: -1 == 0
                if(isTorriLiaPresentInInventory)
                    count++
            }
        Timber.i("isNoneOfTheDevicesPresentInInventory: Value of count $count")
        // True if any device type attached to the connected envoy has a zero inventory count.
        return count > 0
    }

    private fun modifySystemStatusListForMultiEnvoyStuff(checklist: SystemStatus, systemData: EnSystem?) {
        try {
            val finalStatusList = arrayListOf<SystemSubStatus>()
            // A null system returns before the checklist is touched, leaving its state and
            // sub-status as they were.
            systemData ?: return
            val provisionDetailsList = systemData.provisionedEnvoys
            val isEnvoyConnected = isPhoneEnvoyConnected.value == true
            // The serial is used only while the phone reports an envoy connection; otherwise the
            // index is looked up with null.
            val connectedEnvoySerialNumber: String? = if (isEnvoyConnected) currentEnvoySerialNumber.value else null
            val envoyIndex = SystemUtils.getEnvoyIndexFromSerialNumber(systemData, connectedEnvoySerialNumber)

            if (isEnvoyConnected) {

                // Keeps the last six characters of the serial; a serial shorter than six throws
                // here and the outer catch leaves the checklist sub-status unchanged.
                val shortenedSerialNumber = connectedEnvoySerialNumber?.let { it.substring(it.length - 6, it.length) }
                    ?: context.getString(R.string.unknown)
                // The ENVOY_ prefix is put in front of the message text itself.
                finalStatusList.add(SystemSubStatus(State.COMPLETE, "ENVOY_" + context.getString(R.string.enovy_is_connected_to_itk_s, shortenedSerialNumber)))

                //If Envoy is connected to site then system status should not move to
                //completed state unless it is connected to Internet.
                val siteData = SiteDataManager.instance.site
                // Ensemble sites stay IN_PROGRESS until the envoy reports an internet connection;
                // other sites complete once connected.
                checklist.state = if (siteData?.isEnsembleSystem(context) == true) {
                    if (SiteDataManager.instance.envoyStatus?.isEnvoyConnectedToInternet == true) SystemState.COMPLETE else SystemState.IN_PROGRESS

                } else {
                    SystemState.COMPLETE
                }
            } else {
                val statusMsg: String = context.getString(R.string.envoy_is_not_connected_to_itk)
                val siteData = SiteDataManager.instance.site
                val siteEnvoy = siteData?.envoys?.firstOrNull()
                // With no connection, completion depends only on the first envoy of the cached
                // site.
                val isSuccess = SystemUtils.isNormal(siteEnvoy)
                finalStatusList.add(SystemSubStatus(State.NONE, statusMsg))
                checklist.state = if (isSuccess) SystemState.COMPLETE else SystemState.PENDING
            }

            // An Envoy software version below the minimum keeps the status from completing.
            if (checklist.state == SystemState.COMPLETE && !isMinimumSwVersionCheckMet(context)) {
                // The version check runs after the connection state is set and can only lower
                // COMPLETE, to IN_PROGRESS when connected or PENDING when not.
                checklist.state = if (isEnvoyConnected) SystemState.IN_PROGRESS else SystemState.PENDING
            }

            val envoySize = systemData.envoys?.size ?: 0
            // With fewer than two envoys only the connection entry is shown; the count and device
            // entries are for multi-envoy sites.
            if (envoySize < 2) {
                checklist.subStatus = finalStatusList
                return
            }
            finalStatusList.add(SystemSubStatus(State.NONE, "ENVOY_COUNT", systemData.envoys?.size?.toString(), null))

            // Without a connected envoy there is no serial to match provisions or devices against,
            // so the list ends at the count.
            if (!isEnvoyConnected) {
                checklist.subStatus = finalStatusList
                return
            }

            //To fetch last provisioned time for connected Envoy if possible.
            try {
                // Failures here are logged and skipped, so the device entries below are still
                // added.
                if (provisionDetailsList != null) {
                    for (provision in provisionDetailsList) {
                        if (provision != null && provision.envoySerialNumber == connectedEnvoySerialNumber) {
                            // Entries without a last provisioned date are skipped; the value is
                            // read as seconds and multiplied by 1000 for Date, so 1700000000
                            // becomes 1700000000000 ms.
                            val provisionTime: Long = provision.lastProvisionedDate?.toLong() ?: continue
                            val lastProvisionedTime = DateUtils.formatDateTime(
                                Date(
                                    provisionTime * 1000
                                )
                            ) ?: context.getString(R.string.unknown)
                            val statusMsg: String = context.getString(R.string.last_provisioned_on_s, lastProvisionedTime)
                            finalStatusList.add(SystemSubStatus(State.COMPLETE, statusMsg))
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e("Exception multi envoy 6: $e")
            }

            //Get all device status to display in multi envoy
            val deviceStatusList: List<SystemSubStatus> =
                getDeviceStatusList(systemData, connectedEnvoySerialNumber, envoyIndex)

            //Merge list
            finalStatusList.addAll(deviceStatusList)
            checklist.subStatus = finalStatusList
        } catch (e: Exception) {
            // Any other failure is logged and the sub-status keeps its previous list, though the
            // state may already have changed.
            Timber.e("Exception multi envoy 4: $e")
        }
    }

}
