/*
 * Derives HEMS status, eligibility and display rows for the installer app from an EnSystem and
 * from a list of HemsDeviceData entries. In that list, the entry typed HEMS carries its own
 * connectivity plus child devices such as EV chargers and heat pumps, and the entry typed
 * IQ_GATEWAY carries the gateway's connectivity. getConnectivityData extracts both connectivity
 * records and feeds isHemsConnectedToIQGateway and getHemConnectivityStatus. The system checks
 * read hemsDeviceCount and hemsGateways. The private mode helpers turn each ConnectivityModeInfo
 * into an icon, label and subtitle row. The object keeps no state, so calls can be made in any
 * order.
 */
package com.dalvaza.installer.hems.util

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.data.model.ConnectivityModeInfo
import com.dalvaza.installer.hems.data.model.ConnectivityModes
import com.dalvaza.installer.hems.data.model.HemsConnectivityData
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.data.model.HemsDeviceType
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyDeviceCount
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.systems.gatewayconnectivity.IQGatewayConnectivityMode
import timber.log.Timber

object HemsUtils {

    private fun getCellularConnectionData(c: Context, connectivityModeInfo: ConnectivityModeInfo?): IQGatewayConnectivityMode {
        return if (connectivityModeInfo != null && connectivityModeInfo.status.equals("active", true)) {
            // Signal strength picks the bar icon: null or anything up to 1 shows one bar, 2 and 3
            // show their own icons, and 4 or more shows the full icon. For example, 0 gives one
            // bar and 5 gives the full icon.
            val icon = when (connectivityModeInfo.signalStrength) {
                null, in Integer.MIN_VALUE..1 -> R.drawable.ic_connectivity_mode_cellular_enabled_1_bar
                2 -> R.drawable.ic_connectivity_mode_cellular_enabled_2_bars
                3 -> R.drawable.ic_connectivity_mode_cellular_enabled_3_bars
                else -> R.drawable.ic_connectivity_mode_cellular_enabled
            }
            // Cellular counts as active on status alone, compared ignoring case, with no address
            // check. The subtitle is the localized "active" text rather than a network name.
            IQGatewayConnectivityMode(icon, R.string.cellular, "(${c.getString(R.string.active)})")
        } else {
            IQGatewayConnectivityMode(R.drawable.ic_connectivity_mode_cellular_disabled, R.string.cellular, "(${c.getString(R.string.not_connected)})")
        }
    }

    /**
     * Ethernet is shown as enabled only when the status is "active" (ignoring case) and the ip
     * fails the isNullOrBlankOrNaOrNullString check. The subtitle then shows the ip in
     * parentheses, with no signal bars.
     */
    private fun getEthernetConnectionData(c: Context, connectivityModeInfo: ConnectivityModeInfo?) =
        if (connectivityModeInfo != null && connectivityModeInfo.status.equals("active", true) && !connectivityModeInfo.ip.isNullOrBlankOrNaOrNullString()) {
            IQGatewayConnectivityMode(R.drawable.ic_connectivity_mode_ethernet_enabled, R.string.ethernet, "(${connectivityModeInfo.ip})")
        } else {
            IQGatewayConnectivityMode(R.drawable.ic_connectivity_mode_ethernet_disabled, R.string.ethernet, "(${c.getString(R.string.not_connected)})")
        }

    private fun getHemsProvisioningData(dataList: List<HemsDeviceData>?): List<HemsDeviceData> {
        // find takes only the first HEMS entry. The result is empty when the list is null, when no
        // HEMS entry exists, or when its devices are null.
        val devices = dataList?.find { it.type == HemsDeviceType.HEMS.type }?.devices ?: emptyList()
        Timber.i("hems_log - getHemsProvisioningData : devices -> $devices")
        return devices
    }

    private fun getWiFiConnectionData(c: Context, connectivityModeInfo: ConnectivityModeInfo?): IQGatewayConnectivityMode {
        // Wi-Fi additionally needs a non-blank ssid, which becomes the subtitle. An active status
        // with no ssid shows the disabled row.
        return if (connectivityModeInfo != null && connectivityModeInfo.status.equals("active", true) && !connectivityModeInfo.ssid.isNullOrBlank()) {
            val icon = when (connectivityModeInfo.signalStrength) {
                null, in Integer.MIN_VALUE..1 -> R.drawable.ic_connectivity_mode_wifi_enabled_1_bar
                2 -> R.drawable.ic_connectivity_mode_wifi_enabled_2_bars
                3 -> R.drawable.ic_connectivity_mode_wifi_enabled_3_bars
                else -> R.drawable.ic_connectivity_mode_wifi_enabled
            }
            IQGatewayConnectivityMode(icon, R.string.wifi, "(${connectivityModeInfo.ssid})")
        } else {
            IQGatewayConnectivityMode(R.drawable.ic_connectivity_mode_wifi_disabled, R.string.wifi, "(${c.getString(R.string.not_connected)})")
        }
    }

    /**
     * All three conditions must hold: the "ITK_GCN_HEMS" AB gate is on, the site country is in the
     * configured HEMS country list, and expectedEnvoyCount is above zero. A null system returns
     * before the config is read.
     */
    private fun isHemsSupportedForAddition(c: Context?, enSystem: EnSystem?): Boolean {
        if (enSystem == null) {
            Timber.e("hems_log isHemsSupportedForAddition: system is null")
            return false
        }
        val siteCountry = enSystem.country
        val supportedCountries = ITKAppConfig.createInstance(c)?.hems?.countries
        val isAbGated = AbGatingManager.isAbGatedFor(c, "ITK_GCN_HEMS")
        // indexOf matches by equality, so the country must equal a list entry exactly. A missing
        // config or list yields -1 and therefore false.
        val isHemsSupportedCountry = siteCountry != null && (supportedCountries?.indexOf(siteCountry) ?: -1) >= 0
        val isExpectedEnvoy = enSystem.expectedEnvoyCount > 0
        Timber.i("hems_log isHemsSupportedForAddition: isAbGated: $isAbGated, isHemsSupportedCountry: $isHemsSupportedCountry, isExpectedEnvoy: $isExpectedEnvoy")
        return isAbGated && isHemsSupportedCountry && isExpectedEnvoy
    }

    /**
     * Returns true only when the first HEMS entry has at least one EV charger or heat pump and
     * every device of each kind present is paired. For example, two paired chargers and no heat
     * pumps give true, while one unpaired heat pump gives false.
     */
    fun hemsConfigurationPrerequisitesMet(hemsData: List<HemsDeviceData>?): Boolean {
        val hems = hemsData?.find { it.type == HemsDeviceType.HEMS.type }
        val evChargers = hems?.devices?.filter { it.type == HemsDeviceType.EV_CHARGER.type }
        val heatPumps = hems?.devices?.filter { it.type == HemsDeviceType.HEAT_PUMP.type }

        if (evChargers.isNullOrEmpty() && heatPumps.isNullOrEmpty()) return false
        // Pairing status is compared exactly against the upper-cased word, unlike getSelreRoData
        // and getHeatPumpData, which ignore case. Devices with no connectivity data count as
        // unpaired and fail the check.
        if (heatPumps?.isNotEmpty() == true && !heatPumps.all { it.hemsConnectivityData?.pairingStatus == "paired".toUpCase() }) return false
        if (evChargers?.isNotEmpty() == true && !evChargers.all { it.hemsConnectivityData?.pairingStatus == "paired".toUpCase() }) return false

        return true
    }

    /**
     * Added means hemsDeviceCount is non-null and holds at least one entry.
     */
    fun isHemsAdded(enSystem: EnSystem?): Boolean {
        if (enSystem == null) {
            Timber.e("hems_log isHemsAdded: system is null")
            return false
        }
        val isAdded = enSystem.hemsDeviceCount?.isNotEmpty()
        Timber.i("hems_log isHemsAdded: $isAdded")
        return isAdded == true
    }

    fun isHemsAuthorized(enSystem: EnSystem?): Boolean {
        if (enSystem == null) {
            Timber.e("hems_log isHemsAuthorized: system is null")
            return false
        }
        // Only the first gateway is consulted. A missing list, an empty list or a null flag all
        // give false.
        val isAuthorized = enSystem.hemsGateways?.getOrNull(0)?.isAuthorized == true
        Timber.i("hems_log isHemsAuthorized: $isAuthorized -> hemsGateways: ${enSystem.hemsGateways}")
        return isAuthorized
    }

    fun isHemsActivated(enSystem: EnSystem?): Boolean {
        if (enSystem == null) {
            Timber.e("hems_log isHemsActivated: system is null")
            return false
        }
        // Like isHemsAuthorized, this reads only the first gateway, here its isActive flag.
        val isActive = enSystem.hemsGateways?.firstOrNull()?.isActive == true
        Timber.i("hems_log isHemsActivated: $isActive -> hemsGateways: ${enSystem.hemsGateways}")
        return isActive
    }

    fun isHemsValidated(enSystem: EnSystem?): Boolean {
        if (enSystem == null) {
            Timber.e("hems_log isHemsValidated: system is null")
            return false
        }
        // Validation only requires at least one gateway entry, whatever its flags.
        val isValidated = enSystem.hemsGateways?.isNotEmpty()
        Timber.i("hems_log isHemsValidated: $isValidated -> hemsGateways: ${enSystem.hemsGateways}")
        return isValidated == true
    }

    fun isHemsSupported(c: Context?, enSystem: EnSystem?): Boolean {
        // A system that already has HEMS added counts as supported even if it no longer meets the
        // addition criteria. The short-circuit also skips the config and AB-gate lookups in that
        // case.
        return isHemsAdded(enSystem) || isHemsSupportedForAddition(c, enSystem)
    }

    /**
     * Returns (true, -1) when every count passes; otherwise returns false with a string resource
     * id for the message. The first failing entry across all envoys wins, and an empty list
     * passes.
     */
    fun hemsCountAdditionPrerequisite(context: Context?, siteCountry: String?, envoyDeviceCountList: ArrayList<EnvoyDeviceCount>): Pair<Boolean, Int> {
        val isDynamicTariffCountry = isDynamicTariffCountry(context, siteCountry)
        Timber.d("hemsCountAdditionPrerequisite - isDynamicTariffCountry : $isDynamicTariffCountry")
        for(device in envoyDeviceCountList) {
            Timber.d("hemsCountAdditionPrerequisite - devices : ${device.deviceCountList.map { "${it.deviceType} : ${it.count}" }}")
            for(deviceCount in device.deviceCountList){
                // In a dynamic-tariff country only a micro-inverter count below 1 blocks.
                // Elsewhere, Encharge or micro-inverter below 1 blocks. For example, ENCHARGE at 0
                // outside such a country gives (false, please_add_one_iq_micro_and_iq_gateway).
                if(isDynamicTariffCountry){
                    if(deviceCount.deviceTypeRef == DeviceType.MICRO_INVERTERS && deviceCount.count < 1) return Pair(false, R.string.please_add_one_iq_micro_for_iq_er)
                } else {
                    if((deviceCount.deviceTypeRef == DeviceType.ENCHARGE || deviceCount.deviceTypeRef == DeviceType.MICRO_INVERTERS) && deviceCount.count < 1) return Pair(false, R.string.please_add_one_iq_micro_and_iq_gateway)
                }
            }
        }
        return Pair(true, -1)
    }

    /**
     * Applies the same rule as hemsCountAdditionPrerequisite to a single type and count, where
     * true means block. For example, in a dynamic-tariff country ENCHARGE at 0 gives false, but
     * MICRO_INVERTERS at 0 gives true.
     */
    fun shouldBlockDeviceCountRemoval(context: Context, siteCountry: String?, deviceType: DeviceType, count: Int): Boolean {
        val isDynamicTariffCountry = isDynamicTariffCountry(context, siteCountry)
        Timber.d("shouldBlockDeviceCountRemoval - isDynamicTariffCountry : $isDynamicTariffCountry, deviceType : $deviceType, count : $count")
        return if(isDynamicTariffCountry)
            (deviceType == DeviceType.MICRO_INVERTERS && count < 1)
        else (deviceType == DeviceType.ENCHARGE || deviceType == DeviceType.MICRO_INVERTERS) && count < 1
    }

    /**
     * A null country, missing config or missing list all yield false. Membership is an exact
     * contains match.
     */
    private fun isDynamicTariffCountry(context: Context?, siteCountry: String?): Boolean {
        if(siteCountry == null) return false
        val dynamicTariffCountries = ITKAppConfig.createInstance(context)?.dynamicTariffCountries?.supportedCountries
        return dynamicTariffCountries?.contains(siteCountry) ?: false
    }

    // Returns the HEMS connectivity first and the IQ Gateway connectivity second.
    fun getConnectivityData(dataList: List<HemsDeviceData>?): Pair<HemsConnectivityData?, HemsConnectivityData?> {
        var hemsConnectivity: HemsConnectivityData? = null
        var iqGatewayConnectivity: HemsConnectivityData? = null

        // Each matching entry overwrites the earlier one, so the last HEMS and last IQ_GATEWAY
        // entries win. Other types are ignored, and a null list leaves both values null.
        dataList?.forEach { deviceData ->
            if (deviceData.type == HemsDeviceType.IQ_GATEWAY.type) {
                iqGatewayConnectivity = deviceData.hemsConnectivityData
            } else if (deviceData.type == HemsDeviceType.HEMS.type) {
                hemsConnectivity = deviceData.hemsConnectivityData
            }
        }

        return Pair(hemsConnectivity, iqGatewayConnectivity)
    }

    fun getConnectivityModeData(context: Context, connectivityModes: ConnectivityModes?): MutableList<IQGatewayConnectivityMode> {
        // Always builds three rows in the fixed order Wi-Fi, Ethernet, cellular. A null modes
        // object gives three not-connected rows.
        val list = mutableListOf<IQGatewayConnectivityMode>()
        list.add(getWiFiConnectionData(context, connectivityModes?.wifi))
        list.add(getEthernetConnectionData(context, connectivityModes?.ethernet))
        list.add(getCellularConnectionData(context, connectivityModes?.cellular))
        return list
    }

    /**
     * Counts entries in hemsDeviceCount, giving 0 when the system or the list is null.
     */
    fun getAddedHemsDeviceCount(enSystem: EnSystem?) = enSystem?.hemsDeviceCount?.size ?: 0

    fun getSelreRoData(hemsData: List<HemsDeviceData>?): Pair<Int, Int> {
        val evChargers = hemsData?.find { it.type == HemsDeviceType.HEMS.type }?.devices?.filter { it.type == HemsDeviceType.EV_CHARGER.type }
        // The pair is (EV chargers under the first HEMS entry, those whose pairing status equals
        // "paired" ignoring case). A null status is not equal, so it counts as unpaired. For
        // example, three chargers with two "PAIRED" give (3, 2).
        return (evChargers?.size ?: 0) to (evChargers?.count { it.hemsConnectivityData?.pairingStatus.equals("paired", true) } ?: 0)
    }

    fun getHeatPumpData(hemsData: List<HemsDeviceData>?): Pair<Int, Int> {
        val heatPumps = hemsData?.find { it.type == HemsDeviceType.HEMS.type }?.devices?.filter { it.type == HemsDeviceType.HEAT_PUMP.type }
        // Same counting as getSelreRoData, applied to heat pumps.
        return (heatPumps?.size ?: 0) to (heatPumps?.count { it.hemsConnectivityData?.pairingStatus.equals("paired", true) } ?: 0)
    }

    fun isHemsConnectedToIQGateway(dataList: List<HemsDeviceData>?): Boolean {
        val hemsConnectivity = getConnectivityData(dataList).first
        // Both flags on the HEMS connectivity must be true; null counts as not connected. The
        // gateway entry's connectivity is not consulted.
        return (hemsConnectivity?.connectedToCloud == true && hemsConnectivity.connectedToIqGateway == true)
    }

    fun getHemsProvisioningStatus(dataList: List<HemsDeviceData>?): Boolean {
        val provisioningData = getHemsProvisioningData(dataList)
        // An empty device list gives false rather than a vacuous true. Unlike
        // hemsConfigurationPrerequisitesMet, every child device type must be paired here, compared
        // ignoring case.
        return provisioningData.isNotEmpty() && provisioningData.all { it.hemsConnectivityData?.pairingStatus.equals("paired", true) }
    }

    fun getHemConnectivityStatus(dataList: List<HemsDeviceData>?, isDeviceOnline: Boolean): HemsConnectivityState {
        // The device's online flag is checked before the list is read, so an offline device is
        // reported as not available whatever the data says.
        if (!isDeviceOnline) return HemsConnectivityState.STATUS_NOT_AVAILABLE
        val connData = getConnectivityData(dataList)
        val hems = connData.first
        val iq = connData.second
        if (hems != null && iq != null) {
            // Only an explicit false moves past each step, so a null cloud or gateway-link flag
            // falls through to CONNECTED_TO_IQ. For example, HEMS cloud true, gateway link false
            // and IQ cloud null give CANT_DETECT_IQ_LOCALLY.
            return if (hems.connectedToCloud == false) HemsConnectivityState.OFFLINE
            else if (hems.connectedToIqGateway == false) {
                if (iq.connectedToCloud == true) HemsConnectivityState.NOT_ON_THE_SAME_NETWORK
                else HemsConnectivityState.CANT_DETECT_IQ_LOCALLY
            } else HemsConnectivityState.CONNECTED_TO_IQ
        }
        // Reached when either the HEMS or the IQ gateway connectivity is missing.
        return HemsConnectivityState.OFFLINE
    }
}
