/*
 * Helpers for an installer app that talks to an Envoy gateway. The Wi-Fi helpers read the phone's
 * current SSID and compare it with two things: the ENVOY_ plus six digits access-point name built
 * from a serial number, and the site network SSID and serial held in the SiteDataManager
 * singleton. Together these decide whether the phone reaches an Envoy directly or over shared
 * Wi-Fi. checkAPMode gathers serials and hands them to checkAPModeWithSerialNumbers, which stores
 * the matched serial through PreferencesManager. Other helpers look up SKU, product and family in
 * the ITKAppConfig envoy list by short part number, map pairing-state codes to labels, and test
 * device counts against expected quantities.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.DeviceNormalStatusInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils

import java.util.concurrent.TimeUnit

import timber.log.Timber

object EnvoyHelper {

    /**
     * Process-wide mutable flag on the singleton object; none of the methods below read or write
     * it.
     */
    var isEnvoyConnectedViaBle = false

    /**
     * Each constant carries its name string in fileName, so callers work with the constant instead
     * of the literal name.
     */
    enum class SignatureFiles(val fileName: String) {
        UPGRADE_FILES_EEC_SIG("upgrade_files.mf.sig.eec"),
        PKG_VERSIONS_SUM_SIG("pkg_versions.mf.sig.eec"),
        EMU_UPGRADE_EEC_SIG("emu_upgrade.rb.mf.sig.eec"),
        MOBILE_PRE_SUM("mobile_pre.sum"),
        MOBILE_PRE_MF_SIG("mobile_pre.mf.sig"),
        MOBILE_PRE_RB_MF_SIG("mobile_pre.rb.mf.sig")
    }

    /**
     * Returns null when the context is null, the Wi-Fi service is not a WifiManager, or there is
     * no connection info. Otherwise it returns the SSID with every double quote removed. The
     * signal level is only logged, and only on API 30 and later, where the instance
     * calculateSignalLevel(int) exists; it never affects the result.
     */
    fun getSsid(context: Context?): String? {
        val wifiManager =
            context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                ?: return null
        val wifiInfo = wifiManager.connectionInfo ?: return null
        // Android reports UTF-8 SSIDs wrapped in double quotes. Stripping them makes a reported
        // "ENVOY_123456" compare equal to the plain ENVOY_123456 built from a serial.
        val ssid = wifiInfo.ssid.replace("\"", "")
        Timber.i("#envoynetworkinfo: getSsid() returned: $ssid")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Timber.i(
                "#envoynetworkinfo: Signal strength ${
                    wifiManager.calculateSignalLevel(wifiInfo.rssi)
                }"
            )
        }
        return ssid
    }

    /**
     * Builds the access-point SSID expected for a serial from its last six characters, e.g. serial
     * 122301234567 gives 234567, inserted into the envoy_network_format resource. A serial shorter
     * than six characters returns an empty string, so it matches no non-empty SSID.
     */
    fun getSsid(context: Context, serialNumber: String): String {
        if (serialNumber.length < 6) return ""
        val lastSix = serialNumber.substring(serialNumber.length - 6)
        return context.getString(R.string.envoy_network_format, lastSix)
    }

    /**
     * Returns the fixed default address unless developer preferences exist with overrideIp set. In
     * that case it returns their envoyIp, or the same default when envoyIp is null.
     */
    fun getEnvoyIp(context: Context): String {
        val devPrefUtils = DevPreferencesManager.getInstance(context)
        return if (devPrefUtils != null && devPrefUtils.overrideIp) {
            devPrefUtils.envoyIp ?: "172.30.1.1"
        } else {
            "172.30.1.1"
        }
    }

    /**
     * Requires envoy.packages to be non-null, or the !! throws. Appends the build of the first
     * package named exactly "app" in parentheses; with no such package only the version string is
     * returned.
     */
    fun getSoftwareVersionFormatted(envoy: PhysicalEnvoy): String {
        val version = getSoftwareVersion(envoy).toString()
        val packages = envoy.packages!!
        for (pep in packages) {
            if (TextUtils.equals(pep.name, "app")) {
                return "$version (${pep.build})"
            }
        }
        return version
    }

    /**
     * Requires envoy.device to be non-null; wraps its softwareVersion string in Version.
     */
    fun getSoftwareVersion(envoy: PhysicalEnvoy): Version {
        return Version(envoy.device!!.softwareVersion)
    }

    /**
     * Stops at the first envoy that qualifies. A null system or an empty envoy list gives false.
     */
    internal fun isAnyEnvoyNonIqCombiner(context: Context?, system: EnSystem?): Boolean {
        val currentEnvoyList: ArrayList<Envoy> = system?.envoys.orEmpty().toArrayList()
        Timber.d("currentEnvoyList : $currentEnvoyList")
        for (envoy in currentEnvoyList) {
            if (isEnvoyNonIqCombiner(context, envoy)) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the envoy's own skuId when present, otherwise the SKU found in the config list by part
     * number. Returns false when the context is null or neither source yields a SKU. The final
     * test is a case-sensitive substring check, so any SKU containing "ENV" counts.
     */
    private fun isEnvoyNonIqCombiner(context: Context?, envoy: Envoy): Boolean {
        if (context == null) {
            return false
        }
        var envoySkuIdFromEnl = envoy.skuId
        if (envoySkuIdFromEnl == null) {
            val envoySkuFromDB = envoy.partNumber?.let { getEnvoySku(context, it) }
            if (envoySkuFromDB == null) {
                return false
            } else {
                envoySkuIdFromEnl = envoySkuFromDB
            }
        }
        // Logs the original skuId, which may be null, beside the resolved SKU, so the log shows
        // which source was used.
        Timber.d("isEnvoyNonIqCombiner : envoySkuIdFromEnl ${envoy.skuId} partNumber ${envoy.partNumber} envoySku $envoySkuIdFromEnl")
        return "ENV" in envoySkuIdFromEnl
    }

    /**
     * Same lookup as getEnvoySku and getEnvoyType, returning product instead. An empty part
     * number, or no config entry whose partNumber equals the shortened one, gives null; if several
     * entries match, the first wins.
     */
    private fun getEnvoyProduct(context: Context, partNumber: String): String? {
        return if (TextUtils.isEmpty(partNumber)) {
            null
        } else {
            val shortPartNumber = DeviceUtils.getShortPartNumber(partNumber)
            val device = ITKAppConfig.getEnvoyList(context).find { envoy ->
                envoy.partNumber == shortPartNumber
            }
            device?.product
        }
    }

    /**
     * True only when the looked-up product equals EnvoyProductTypes.ENSEMBLE30.type. A null
     * context, null part number or failed lookup gives false.
     */
    private fun isEnvoyCombiner5(context: Context?, envoy: Envoy): Boolean {
        if (context == null) {
            return false
        }
        val envoyProduct = envoy.partNumber?.let { getEnvoyProduct(context, it) }
        Timber.d("isEnvoyCombiner5 : envoyProduct $envoyProduct partNumber ${envoy.partNumber}")
        return envoyProduct == EnvoyProductTypes.ENSEMBLE30.type
    }

    /**
     * Returns the sku of the first config envoy whose partNumber equals the shortened part number,
     * or null if the input is empty or nothing matches.
     */
    internal fun getEnvoySku(context: Context, partNumber: String): String? {
        return if (TextUtils.isEmpty(partNumber)) {
            null
        } else {
            val shortPartNumber = DeviceUtils.getShortPartNumber(partNumber)
            val device = ITKAppConfig.getEnvoyList(context).find { envoy ->
                envoy.partNumber == shortPartNumber
            }
            device?.sku
        }
    }

    fun isConnectedEnvoyCombiner5(
        context: Context?,
        system: EnSystem?,
        connectedEnvoySerialNumber: String?
    ): Boolean {
        // A null serial matches no envoy here, because the serials in the list are non-null
        // Strings, so the result falls through to false.
        val connectedEnvoy = system?.envoys?.find {
            it.serialNumber == connectedEnvoySerialNumber
        }
        return if (connectedEnvoy != null) isEnvoyCombiner5(context, connectedEnvoy) else false
    }

    fun getEnsembleDeviceStatusText(
        context: Context,
        statusId: Int? = -1,
        statusText: String?,
        isEnsembleDeviceR3: Boolean = false
    ): Pair<String, State> {
        // R3 devices get only two labels: connected when the code equals READY, disconnected
        // otherwise. Other devices get one label per known pairing state.
        var statusName = if (isEnsembleDeviceR3) {
            if (statusId == EnsemblePairingState.READY.state) {
                context.getString(R.string.connected)
            } else {
                context.getString(R.string.disconnected)
            }
        } else when (statusId) {
            EnsemblePairingState.DISCONNECTED.state -> {
                context.getString(R.string.disconnected)
            }

            EnsemblePairingState.JOINED.state -> {
                context.getString(R.string.discoverd)
            }

            EnsemblePairingState.WAITING_FOR_COMMISSION.state -> {
                context.getString(R.string.waiting_for_device_acknowledgment)
            }

            EnsemblePairingState.READY.state -> {
                context.getString(R.string.communicating)
            }

            EnsemblePairingState.ZB_DISCONNECT.state, EnsemblePairingState.COMM_LOST.state -> {
                context.getString(R.string.communication_lost)
            }

            else -> {
                // Unknown codes, including the default -1 unless a state uses it, show the raw
                // statusText with underscores turned into spaces, e.g. NOT_PAIRED becomes NOT
                // PAIRED. A null statusText shows the unknown string.
                statusText?.replace("_", " ") ?: context.getString(R.string.unknown)
            }
        }
        // Catches a raw "joined" status text arriving through the else branch and gives it the
        // same discovered label that the JOINED code gets. Only the exact lowercase text matches.
        if (statusName == "joined") {
            statusName = context.getString(R.string.discoverd)
        }
        // The returned state is CONNECTED only for READY; a null statusId is treated as 0. For R3
        // devices this matches the connected label.
        val deviceState =
            if ((statusId ?: 0) == EnsemblePairingState.READY.state) State.CONNECTED else State.NOT_CONNECTED
        return Pair(statusName.capFirstChar(), deviceState)
    }

    /**
     * Check if the device connected to the mobile is a Envoy in AP mode
     * @param context: Context
     * @return Serial number of the connected envoy or integrator gateway, or null if not connected
     */
    fun checkAPMode(context: Context, systemEnvoysList: List<Envoy>?): String? {
        // Envoy serials are added before integrator-gateway serials. The later search returns the
        // first match, so an envoy wins over a gateway when both would match.
        val integratorGateways = SiteDataManager.getInstance().site?.integratorGateways
        val serialNumbers = mutableListOf<String>()
        systemEnvoysList?.forEach { serialNumbers.add(it.serialNumber) }
        integratorGateways?.forEach { integratorGateway ->
            serialNumbers.add(integratorGateway.serialNumber)
        }
        return checkAPModeWithSerialNumbers(context, serialNumbers)
    }

    fun checkAPModeWithSerialNumbers(
        context: Context,
        systemEnvoySerialNumbers: List<String>?,
    ): String? {
        val devPrefUtils = DevPreferencesManager.getInstance(context)
        val overrideIp = devPrefUtils?.overrideIp
        Timber.i("#envoynetworkinfo: checkAPMode: overrideIp: $overrideIp")
        // Skips the search and yields null when there are no serials, or when the phone is neither
        // on an Envoy network nor under the developer IP override.
        val connectedEnvoySerialNumber = if (systemEnvoySerialNumbers.isNullOrEmpty() ||
            !(isConnectedViaAPMode(context) || overrideIp == true)
        ) {
            null
        } else {
            // required for getting the correct envoy serial number in case of multiple envoys on ap.
            val startTimeMillis = System.currentTimeMillis()
            // Re-runs the whole serial search until one matches or two seconds pass. The loop does
            // not sleep, so when nothing matches the caller waits about two seconds for a null
            // result.
            val timeoutMillis = TimeUnit.SECONDS.toMillis(2)
            var actualEnvoySerialNumber: String? = null
            while (System.currentTimeMillis() - startTimeMillis <= timeoutMillis) {
                actualEnvoySerialNumber = systemEnvoySerialNumbers.find {
                    isConnectedViaAPMode(
                        context,
                        it
                    )
                }
                if (actualEnvoySerialNumber != null) break
            }
            val stopTimeMillis = System.currentTimeMillis()
            Timber.i("#envoynetworkinfo: ".plus("time took to fetch connected ENV serial number: ${stopTimeMillis - startTimeMillis}ms"))
            actualEnvoySerialNumber
        }
        // On the Envoy's site Wi-Fi, when SiteDataManager's Wi-Fi serial is not the "NA" marker,
        // the serial is stored together with the Wi-Fi IP. Every other path stores it with a null
        // IP. In both cases the result is stored even when it is null.
        if (isEnvoyConnectedViaWifi(context)) {
            if (SiteDataManager.getInstance().envoySNOverWIFI != "NA") {
                PreferencesManager.getInstance(context)?.setConnectedEnvoy(
                    connectedEnvoySerialNumber,
                    SiteDataManager.getInstance().envoyIPOverWIFI
                )
                return connectedEnvoySerialNumber
            }
        }
        PreferencesManager.getInstance(context)?.setConnectedEnvoy(
            connectedEnvoySerialNumber,
            null
        )
        return connectedEnvoySerialNumber
    }

    fun <T : Device> isDevicesNormal(
        context: Context?,
        devices: List<T>?,
        expectedQuantity: Int,
        systemId: Long?,
        systemStage: Int?,
        isApMode: Boolean
    ): Boolean {
        // Raising the expected quantity to at least the list size means the size check passes only
        // when there are at least expectedQuantity devices. E.g. expected 3 with 2 devices gives 3
        // and fails; with 4 devices it gives 4 and passes.
        val deviceListSize = devices?.size ?: 0
        val expectedQuantities = expectedQuantity.coerceAtLeast(deviceListSize)
        // Computed before the skip test, even though the skip branch ignores it.
        val normalCount = SystemUtils.getNormalCount(devices, isApMode, forProvisioning = false)
        // When the check is skipped, only the quantity matters; otherwise every listed device must
        // also count as normal.
        return if (skipNormalizationCheck(context, systemId, systemStage))
            deviceListSize == expectedQuantities
        else (deviceListSize == expectedQuantities) && normalCount == deviceListSize
    }

    /**
     * A function to check number of normal [devices]
     * @param devices List of Devices which we want to check for normalization.
     * @return Normal, available, provisioned and total device counts, or null when the normalization check is skipped
     */
    fun <T : Device> getNormalDevicesCount(
        context: Context?,
        systemData: EnSystem,
        devices: List<T>?,
        systemId: Long?,
        systemStage: Int?,
        isApMode: Boolean,
        hasSiteAnyEnsembleDevice: Boolean,
    ): DeviceNormalStatusInfo? {
        // Returns null instead of counts when normalization is skipped, so callers must treat null
        // as not checked.
        if (skipNormalizationCheck(context, systemId, systemStage)) {
            return null
        }
        // Devices with null apModeData count as neither present in inventory nor provisioned; a
        // null list gives zero for every count.
        val availableCount = devices?.count {
            it.apModeData?.isPresentInInventory == true
        } ?: 0
        val provisionedCount = devices?.count {
            it.apModeData?.isProvisioned == true
        } ?: 0
        return DeviceNormalStatusInfo(
            deviceCountInNormalState = SystemUtils.getNormalCount(devices, isApMode, true),
            isPresentInInventoryCount = availableCount,
            isProvisionedCount = provisionedCount,
            devicesCount = devices?.size ?: 0,
            devicesWhichAreReportingButNotCommunicating = SystemUtils.getDevicesWhichAreReportingButNotCommunicatingCount(
                devices,
                isApMode,
                true
            ),
            devicesReportingCountInNonApMode = SystemUtils.getDevicesReportingCountInNonApMode(
                systemData,
                devices
            ),
            devicesCommunicatingCountInNonApMode = SystemUtils.getDevicesCommunicatingCountInNonApMode(
                devices
            )
        )
    }

    fun isDevicesNormalExtender(
        context: Context?,
        devices: ArrayList<Extender>?,
        expectedQuantity: Int,
        systemId: Long?,
        systemStage: Int?,
        isApMode: Boolean
    ): Boolean {
        val deviceListSize = devices?.size ?: 0
        val expectedQuantities = expectedQuantity.coerceAtLeast(deviceListSize)
        // In AP mode the normal count comes from a call that takes no device list; otherwise it
        // counts detected extenders in the given list.
        val normalCount = if (isApMode) {
            SystemUtils.getNormalCountInAPModeForExtender()
        } else {
            SystemUtils.getNormalDetectedCountForExtender(devices)
        }
        return if (skipNormalizationCheck(context, systemId, systemStage))
            deviceListSize == expectedQuantities
        else (deviceListSize == expectedQuantities) && normalCount == deviceListSize
    }

    fun isDevicesNormalGenerator(
        context: Context?,
        devices: GeneratorSettings?,
        expectedQuantity: Int,
        systemId: Long?,
        systemStage: Int?,
        isApMode: Boolean,
        isDetectedInNonAPMode: Boolean
    ): Boolean {
        // A generator counts as one device only when its manufacturer is set, so the size is 0 or
        // 1. E.g. expected 0 with a manufacturer set raises the expected quantity to 1, which then
        // passes on size.
        val deviceListSize = if (devices?.manufacturer != null) 1 else 0
        val expectedQuantities = expectedQuantity.coerceAtLeast(deviceListSize)
        val normalCount = if (isApMode)
            SystemUtils.getNormalCountInAPModeForGenerator()
        else SystemUtils.getNormalCountForGenerator(isDetectedInNonAPMode)
        return if (skipNormalizationCheck(context, systemId, systemStage))
            deviceListSize == expectedQuantities
        else (deviceListSize == expectedQuantities) && normalCount == deviceListSize
    }

    /**
     * Skips normalization only for a system with no provisioning records for its envoys and a
     * stage of at most 2, where a null stage counts as 0. E.g. stage 3 never skips, and stage 2
     * with any provisioning record does not skip.
     */
    fun skipNormalizationCheck(context: Context?, sysId: Long?, systemStage: Int?): Boolean {
        // With a null context or system id no lookup runs, so the decision rests on the stage
        // alone.
        val envoyProvisionsDetails = if (context != null && sysId != null) {
            val currentSystemEnvoys = DatabaseHelper.getInstance(context)?.systemDao()
                ?.fetchEnvoysById(sysId)
            currentSystemEnvoys?.let { envoys ->
                val currentSystemEnvoySerialNumbers = arrayListOf<String>()
                // Collects every envoy serial of the system so provisioning details are fetched
                // for all of them in one query.
                envoys.forEach { currentSystemEnvoySerialNumbers.add(it.serialNumber) }
                DatabaseHelper.getInstance(context)?.envoyProvisionDao()
                    ?.getProvisionsDetails(currentSystemEnvoySerialNumbers)
            }
        } else {
            null
        }
        return envoyProvisionsDetails.isNullOrEmpty() && (systemStage ?: 0) <= 2
    }

    /**
     * Check if the device connected to the mobile is a Envoy in AP mode with given envoy serial number
     * @param context: Context
     * @param serialNumber: Serial number of the envoy device that we want to verify
     * @return `true` if exists, otherwise `false`
     */
    fun isConnectedViaAPMode(context: Context, serialNumber: String): Boolean {
        val devPrefUtils = DevPreferencesManager.getInstance(context)
        // The developer override counts as connected only for the serial configured in developer
        // preferences.
        return if (devPrefUtils != null && devPrefUtils.overrideIp &&
            devPrefUtils.envoySerialNumber == serialNumber
        ) {
            true
        } else {
            val ssidFromDB = getSsid(context, serialNumber)
            val ssidFromDevice = getSsid(context)
            Timber.i("isConnectedViaAPMode envoySNOverWIFI : ${SiteDataManager.getInstance().envoySNOverWIFI}")
            // On the Envoy's site Wi-Fi, a match against SiteDataManager's Wi-Fi serial is enough.
            // In every other case the phone's SSID must equal the access-point SSID derived from
            // this serial; a null current SSID never equals it.
            if (!isEnvoyConnectedViaWifi(context) || SiteDataManager.getInstance().envoySNOverWIFI == null ||
                SiteDataManager.getInstance().envoySNOverWIFI != serialNumber
            ) {
                TextUtils.equals(ssidFromDevice, ssidFromDB)
            } else {
                true
            }
        }
    }

    fun isConnectedViaAPMode(context: Context): Boolean {
        // Without a readable SSID the phone is not treated as connected.
        val ssid = getSsid(context) ?: return false
        // True on the Envoy's site Wi-Fi, or when the SSID is ENVOY_ followed by exactly six
        // digits. E.g. ENVOY_123456 matches, but ENVOY_12345 and ENVOY_1234567 do not.
        return isEnvoyConnectedViaWifi(context) || ssid.matches("^ENVOY_[0-9]{6}$".toRegex())
    }

    /**
     * Check if Envoy is connected via Wi-Fi to the current network
     */
    fun isEnvoyConnectedViaWifi(context: Context): Boolean {
        val deviceSsid = getSsid(context) ?: return false
        // Requires the SSID to equal the stored Envoy network SSID and not to look like an
        // access-point name. This keeps the site Wi-Fi case apart from the AP case that
        // isConnectedViaAPMode also accepts.
        return if (SiteDataManager.getInstance().envoyNetworkSSID == deviceSsid && !deviceSsid.matches(
                "^ENVOY_[0-9]{6}$".toRegex()
            )
        ) {
            Timber.i("Envoy connected via Wi-Fi : $deviceSsid")
            true
        } else {
            false
        }
    }

    /**
     * Same part-number lookup as getEnvoySku, returning the config entry's family instead.
     */
    internal fun getEnvoyType(context: Context, partNumber: String): String? {
        return if (TextUtils.isEmpty(partNumber)) {
            null
        } else {
            val shortPartNumber = DeviceUtils.getShortPartNumber(partNumber)
            val device = ITKAppConfig.getEnvoyList(context).find { envoy ->
                envoy.partNumber == shortPartNumber
            }
            device?.family
        }
    }

    /**
     * Each constant pairs a family and region with a full part number. Several constants share a
     * family and region and differ only in partNumber. Nothing in this object reads these values.
     */
    internal enum class EnvoyType(val family: String, val region: String, val partNumber: String) {
        ENVOY_R_NA("ENVOY-R", "NA", "800-00069"),
        ENVOY_R_EU("ENVOY-R", "EU", "800-00071"),
        ENVOY_RH_NA("ENVOY-R", "NA", "800-00240"),
        ENVOY_RH_EU("ENVOY-R", "EU", "800-00243"),
        ENVOY_RH_C250("ENVOY-R", "NACOM", "800-00242"),
        ENVOY_R_C250("ENVOY-R", "NACOM", "800-00270"),
        ENVOY_S_NA_3P("ENVOY-S", "NA", "800-00540"),
        ENVOY_S_EU_PROTO("ENVOY-S", "EU", "800-00541"),
        ENVOY_S_EU_M_PROTO("ENVOY-S", "EU", "800-00542"),
        ENVOY_S_C250_M("ENVOY-S", "NACOM", "800-00543"),
        ENVOY_S_C250("ENVOY-S", "NACOM", "800-00544"),
        ENVOY_S_NA_PROTO("ENVOY-S", "NA", "800-00546"),
        ENVOY_S_NA_M_PROTO("ENVOY-S", "NA", "800-00547"),
        ENVOY_S_NA_M("ENVOY-S", "NA", "800-00550"),
        ENVOY_CR_S_NA_METERED("ENVOY-S", "NA", "800-00653"),
        ENVOY_S_AM1_NA("ENVOY-S", "NA", "800-00681"),
        ENVOY_S_NA("ENVOY-S", "NA", "800-00551"),
        ENVOY_CR_S_NA_NON_METERED("ENVOY-S", "NA", "800-00657"),
        ENVOY_S_EU_M("ENVOY-S", "EU", "800-00552"),
        ENVOY_S_EU("ENVOY-S", "EU", "800-00553"),
        ENVOY_S_EU_3P("ENVOY-S", "EU", "800-00554"),
        ENVOY_S_NA_HORNET("ENVOY-IQ", "NA", "800-00555"),
        ENVOY_S_WM_230("ENVOY-S", "EU", "800-00648")
    }

    /**
     * File name constants for upgrade, package-version, emulator, mobile and certificate files and
     * their .sum and .eec companions; no method in this object reads them.
     */
    internal enum class Files(val fileName: String) {
        UPGRADE_FILES("upgrade_files.xml"),
        UPGRADE_FILES_EEC("upgrade_files.xml.eec"),
        UPGRADE_FILES_EEC_SUM("upgrade_files.sum.eec"),
        PKG_VERSIONS("pkg_versions.xml"),
        PKG_VERSIONS_EEC("pkg_versions.xml.eec"),
        PKG_VERSIONS_SUM_EEC("pkg_versions.sum.eec"),
        EMU_UPGRADE_EEC("emu_upgrade.rb.eec"),
        EMU_UPGRADE_SUM_EEC("emu_upgrade.rb.sum.eec"),
        MOBILE_PRE("mobile_pre.rb"),
        MOBILE_PRE_RB_SUM("mobile_pre.rb.sum"),
        MOBILE_PRE_EEC("mobile_pre.rb.eec"),
        MOBILE_PRE_SUM_EEC("mobile_pre.rb.sum.eec"),
        SEC_CERT_UPG("sec_cert_upg.rb.eec"),
        SEC_CERT_UPG_RB("sec_cert_upg.rb.sum.eec"),
        SEC_CERT_CA("ca.crt"),
        SEC_CERT_CA_SUM("ca.crt.sum")
    }
}
