/*
 * Converts between flat device lists and the part-number-grouped payloads sent to the envoy. It
 * also reads the remote app config through ITKAppConfig.createInstance to answer country feature
 * checks, thresholds and version floors, and compares firmware versions with Version. Most config
 * lookups fetch the config anew on every call and fall back to a hardcoded default or list when
 * the config or the field is null. The provisioning checks compare the serials sent for
 * provisioning with the pairing or inventory responses, and the BLE path also reads the shared
 * XBeeBLEManager singleton's ensembleDevices list. Apart from the public provisionedEnvoy field,
 * the object keeps no state between calls, so the methods can be called in any order.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.text.TextUtils
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EssUpgradeVersion
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.NamePlateRating
import com.dalvaza.installer.model.data.ScanInfo
import com.dalvaza.installer.model.data.ScannedDeviceInfo
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.EnDeviceStatus
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerial
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerials
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.EnvoyDevice
import com.dalvaza.installer.model.data.envoy.EnvoyDeviceEntity
import com.dalvaza.installer.model.data.envoy.EnvoyDevicePartNumber
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.XBeeBLEManager
import com.dalvaza.installer.utils.system.SystemUtils
import timber.log.Timber
import java.util.LinkedList
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

/**
 * A Kotlin object, so every caller shares one instance, including the mutable provisionedEnvoy
 * field.
 */
object DeviceUtils {
    /**
     * getRelayStatus matches raw status strings against the toLowCase form of OPEN and CLOSED. It
     * returns the plain names of ON_GRID_PROGRESS, OFF_GRID_PROGRESS, ERROR and RELAY_FAILED as
     * result strings, so renaming a constant changes both what is matched and what callers
     * receive.
     */
    enum class RelayState {
        OPEN, CLOSED, UNKNOWN, ERROR, LOADING_PROGRESS, LOADING_DONE, ON_GRID_PROGRESS, OFF_GRID_PROGRESS, RELAY_FAILED
    }

    /**
     * Result of isAllBleDevicesAreReadyForProvision. The three counts cover only devices that
     * carry a MAC address. provisionStatus is null when none carries one, true when every device
     * of every kind carries one, and false otherwise.
     */
    data class MultiComponent(
        val enPowersDetected: Int,
        val enChargesDetected: Int,
        val extendersDetected: Int,
        val provisionStatus: Boolean?
    )

    /**
     * Public and mutable on a shared object. No method of this object reads or writes it, so its
     * meaning rests entirely with the callers.
     */
    var provisionedEnvoy: String? = null

    /**
     * These lists are fallbacks: each is used only when the app config is missing or the matching
     * config list is null or empty. The one exception is pvMandatoryCountries, which
     * shouldEnablePVFieldsForCountry reads directly with no config override.
     */
    private val emeaDefaultCountries: List<String> =
        listOf("", "", "", "", "", "", "", "", "", "", "")
    private val iq8EmeaCountries: List<String> = listOf("", "", "")
    private val pvMandatoryCountries: List<String> = listOf("", "")
    private val iq8OtherCountriesDefault: List<String> = listOf("")

    /**
     * Fallback for doesSiteBelongToIpama when the config's ipamaCountries is null or empty.
     */
    private val ipamaCountriesList: List<String> = listOf(
        "",
        "",
        "",
        ""
    )
    /**
     * Fallback for shouldEnableEnsemble3Emea. That method reads it as
     * DeviceUtils.ens3EmeaCountries because a local val of the same name shadows it there.
     */
    private val ens3EmeaCountries: List<String> = listOf("")

    /**
     * Inverse of getDeviceRequest: emits one EnvoyDeviceEntity per serial, paired with the part
     * number it sits under. For example, part A with serials 1 and 2 plus part B with serial 3
     * gives (A,1), (A,2), (B,3). A null input gives an empty list, not null.
     */
    fun flattenList(envoyDevice: EnvoyDevice?): List<Device> {
        val deviceList: MutableList<Device> = ArrayList()
        if (envoyDevice == null) {
            return deviceList
        }

        envoyDevice.partNumbers.forEach { envoyDevicePartNumber ->
            envoyDevicePartNumber.serialNumbers.forEach {
                deviceList.add(EnvoyDeviceEntity(envoyDevicePartNumber.partNumber, it.namber))
            }
        }
        return deviceList
    }

    /**
     * Parses only the text after the last delimiter, so "x/7.6.1" with "/" gives Version of
     * "7.6.1", and text without the delimiter is parsed whole. A null text reaches Version as
     * null. Any exception thrown while building the Version yields null instead.
     */
    fun extractVersion(
        versionText: String?,
        delimiter: String,
        ignoreBuild: Boolean = false
    ): Version? {
        return try {
            Version(versionText?.split(delimiter)?.lastOrNull(), ignoreBuild)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Groups serials by part number, keeping each group's serials in input order; a missing
     * deviceId becomes an empty serial. An empty device list gives null rather than an empty
     * request.
     */
    fun getDeviceRequest(devices: List<Device>, deviceType: DeviceType): EnvoyDevice? {
        val partNumberMap = HashMap<String, ArrayList<String>>()
        devices.forEach {
            // A device without a part number is grouped under the empty part number.
            val pn = it.PN ?: ""
            if (!partNumberMap.containsKey(pn)) {
                partNumberMap[pn] = ArrayList()
            }
            val serialNumbers = partNumberMap[pn]
            serialNumbers?.add(it.deviceId?:"")
        }
        return if (partNumberMap.isNotEmpty()) EnvoyDevice(
            deviceType,
            deviceRequestPartNumbers(partNumberMap)
        ) else null
    }

    /**
     * Entries are read in HashMap iteration order, so the order of part numbers in the request
     * does not follow the input order.
     */
    private fun deviceRequestPartNumbers(map: HashMap<String, ArrayList<String>>): ArrayList<EnvoyDevicePartNumber> {
        val partNumbers = ArrayList<EnvoyDevicePartNumber>()
        for ((key, value2) in map) {
            // EnvoyDevicePartNumber wraps each serial string as a SerialNumber itself.
            partNumbers.add(EnvoyDevicePartNumber(partNumber = key, serialNumbers = value2))
        }
        return partNumbers
    }

    /**
     * Keeps the serials of status entries whose type is ENCHARGE and removes every occurrence of
     * the serials already in the system. For example, online [A,B,C] minus system [B] gives [A,C].
     * A null system list returns all online encharges, and null serialNums gives an empty list.
     * Null serials from the status can remain in the result.
     */
    fun getEnchargesFromEnvoyNotScanned(
        ensembleDeviceProvisionStatus: EnsembleDevicesProvisionStatus,
        enchargesInSystem: List<String>?
    ): List<String?> {
        val onLineEncharges = ensembleDeviceProvisionStatus.serialNums?.filter {
            it?.deviceType == DeviceType.ENCHARGE.id
        }?.map { it?.serialNum }
        return enchargesInSystem?.let { system -> onLineEncharges?.minus(system) }
            ?: (onLineEncharges ?: emptyList())
    }

    /**
     * Walks the scan-info list for deviceType and stops at the first entry whose part number
     * matches case-insensitively. That entry's product string is mapped through fromProductString.
     * A null part number, a missing config or no match all give null.
     */
    fun getEnsembleDeviceTypeFromPartNumber(
        context: Context?,
        partNumber: String?,
        deviceType: com.dalvaza.installer.model.data.DeviceType
    ): DeviceConstants.EnsembleDeviceType? {
        Timber.i("getEnsembleDeviceTypeFromPartNumber() : ${context == null} | $partNumber | ${deviceType.value}")

        if (partNumber == null) return null
        getScanInfo(context)?.getDeviceList(deviceType)?.forEach {
            if (partNumber.equals(it.partNumber, ignoreCase = true)) {
                return DeviceConstants.EnsembleDeviceType.fromProductString(it.product, deviceType)
            }
        }
        return null
    }

    /**
     * Matches the part number exactly and case-sensitively against the configured envoy list. The
     * default envoy mapping is returned when nothing matches, so the result is never null.
     */
    fun getEnvoyForPartNumber(context: Context?, partNumber: String): ScanInfo.Mapping {
       return  ITKAppConfig.getEnvoyList(context)
            .firstOrNull { it.partNumber == partNumber }
            ?: ScanInfo.getDefaultMappingForEnvoy()
    }

    /**
     * Finds the configured entry whose version range contains envoyVersion. Each range runs from
     * an entry's envoyVersion up to, but not including, the next sorted entry's, and the last
     * entry covers everything at or above it. With entries 7.0, 7.3 and 8.0, version 7.5 picks 7.3
     * and 8.2 picks 8.0. A version below 7.0 or an empty list falls through to the hardcoded pair.
     */
    fun getEnvoyVersionFromAppConfig(
        envoyVersion: String,
        upgradeVersionList: List<EssUpgradeVersion>
    ): EssUpgradeVersion {
        // The destructured envoyVersion is the first component of each entry and shadows the
        // parameter only inside this lambda, so the sort is by each entry's own version.
        val sortedEssUpgradeVersionList = upgradeVersionList.sortedBy { (envoyVersion) -> Version(envoyVersion) }

        for (i in sortedEssUpgradeVersionList.indices) {
            // The last entry has no upper bound, so it only needs the lower-bound check.
            if(i == sortedEssUpgradeVersionList.lastIndex && Version(envoyVersion) >= Version(sortedEssUpgradeVersionList[i].envoyVersion))

                return sortedEssUpgradeVersionList[i]
            else if (i < sortedEssUpgradeVersionList.lastIndex &&
                Version(envoyVersion) >= Version(sortedEssUpgradeVersionList[i].envoyVersion) &&
                Version(envoyVersion) < Version(sortedEssUpgradeVersionList[i + 1].envoyVersion)
            ) {
                return sortedEssUpgradeVersionList[i]
            }
        }

        // Same pair that getEssUpdateEnvoyVersion starts from, so both paths agree when nothing is
        // configured.
        return EssUpgradeVersion("6.0.95", "20.34")
    }

    /**
     * Starts from the hardcoded pair and replaces it only when the config and its
     * essUpgradeVersions list are both present.
     */
    fun getEssUpdateEnvoyVersion(context: Context?, envoyVersion: String): EssUpgradeVersion {
        var essUpgradeVersion = EssUpgradeVersion("6.0.95", "20.34")
        (ITKAppConfig.createInstance(context))?.essUpgradeVersions?.let { upgradeVersionList ->
            essUpgradeVersion = getEnvoyVersionFromAppConfig(envoyVersion, upgradeVersionList)
        }

        Timber.i("Ess update required envoy version [%s], solrovo version [%s] :" +
                " ", essUpgradeVersion.envoyVersion, essUpgradeVersion.solrovoVersion)

        return essUpgradeVersion
    }

    /**
     * Same split as extractVersion but returns the raw trailing segment without parsing it, so an
     * unparsable version string still comes back unchanged.
     */
    fun getFormattedEnsembleVersion(versionText: String?, delimiter: String): String? {
        return try {
            versionText?.split(delimiter)?.lastOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Needs the application context to be an ITKApplication to reach the database helper. Any
     * other context, a null profile or a missing row gives null.
     */
    fun getZalleRioDetails(
        requestedProfile: String?,
        context: Context?
    ): ZalleRio? {
        val db = (context?.applicationContext as? ITKApplication)?.databaseHelper
        return requestedProfile?.let { db?.zalleRioDao()?.getZalleRioById(it) }
    }

    /**
     * When milUnit matches the compared literal, the main fuse rating in amperes is converted to
     * kilowatts at the grid voltage and rounded to one decimal. For example, 100 A at 230 V gives
     * 23.0. Otherwise the raw rating is printed. Missing values default to 0, which gives 0.0.
     */
    fun getMILStatusString(namePlateRating: NamePlateRating?): String {
        Timber.i("getMILStatusString: ${namePlateRating.toJson()}")
        return if (namePlateRating?.milUnit == "")
            "${
                Utility.roundToSingleDigitDecimal(
                    convertAmpereToKiloWatt(
                        namePlateRating?.mainFuseRating
                            ?: 0.0, namePlateRating?.gridVoltage ?: 0.0f
                    )
                )
            }"
        else
            "${namePlateRating?.mainFuseRating ?: 0.0}"
    }

    /**
     * Uses only the first configured envoy mapping. When its defaultPhase equals the MAX_AVAILABLE
     * sentinel, the phase count comes from the meter response, or the three-phase count when that
     * is unavailable; otherwise defaultPhase is returned as it is. An empty envoy list gives null.
     */
    fun getMaxMeterPhaseForEnvoy(
        context: Context?,
        meterResponse: MeterResponse?
    ): Int? {
        return ITKAppConfig.getEnvoyList(context).firstOrNull()
            ?.run {
                // This return leaves the whole function from inside run, not just the lambda.
                return if (defaultPhase == Constants.MeterPhase.MAX_AVAILABLE.phaseCount) {
                    meterResponse?.getPhaseMode()?.getPhaseCount()
                        ?: MeterResponse.PhaseMode.THREE.getPhaseCount()
                } else defaultPhase
            }
    }

    /**
     * Database entries take priority: an Enlighten device is appended only when no database entry
     * has the same deviceId, so database [A,B] with Enlighten [B,C] gives [A,B,C]. Two null
     * deviceIds count as equal. The result is never null, and when one side is empty the other
     * list is returned as the same instance.
     */
    fun <T : Device> getMergedListOfDevices(
        devicesFromEnlighten: List<T>?,
        devicesFromDatabase: List<T>?
    ): List<T>? {
        Timber.d("getMergedListOfDevices..")
        devicesFromEnlighten?.let { Timber.d("DevicesFromEnlighten : " + it.size) }
        devicesFromDatabase?.let { Timber.d("DevicesFromDatabase : " + it.size) }
        if (devicesFromEnlighten.isNullOrEmpty()) return devicesFromDatabase ?: emptyList()
        if (devicesFromDatabase.isNullOrEmpty()) return devicesFromEnlighten

        val mergedList = ArrayList<T>()
        // The two early returns guarantee that both lists are non-null and non-empty from here on.
        mergedList.addAll(devicesFromDatabase!!)

        devicesFromEnlighten!!.forEach {
            // Checks against the growing merged list, so a deviceId repeated within the Enlighten
            // list is also added only once.
            if (mergedList.none { merged -> merged.deviceId == it.deviceId })
                mergedList.add(it)
        }
        Timber.d("MergedDeviceList : ${mergedList.toJson()}")
        return mergedList
    }

    /**
     * Returns the capacity of the first microinverter config entry whose productType equals micro
     * exactly, or 0f when the config, the list or a match is missing.
     */
    fun getMicroInvertersPowerOnTypes(context: Context?, micro: String): Float {
        return (ITKAppConfig.createInstance(context)
            ?.microInverterConfig?.firstOrNull {
                (it.productType == micro )
            }?.capacity ?: 0f).also {
                Timber.i("getMicroInvertersPowerOnTypes - micro $micro And the value is $it")
            }
    }

    /**
     * Returns the minVersion of the first pcsMinVersions entry with an exactly matching type, or
     * null when the config or a match is missing.
     */
    fun getPCSMinVersion(context: Context, pcsDeviceType: String): String? {
        val pcsVersionAppConfig = ITKAppConfig.createInstance(context)
            ?.pcsMinVersions?.firstOrNull {
                it.type == pcsDeviceType
            }?.minVersion
        Timber.i("Minimum PCS Version From Firebase: ${pcsVersionAppConfig.toString()} for $pcsDeviceType")
        return pcsVersionAppConfig
    }

    /**
     * Case-insensitive match on the TAN in the scan-info list for deviceType. The first match's
     * part number is returned, and null when the TAN is null or nothing matches.
     */
    fun getPartNumberFromTanNumber(
        context: Context,
        tanNumber: String?,
        deviceType: com.dalvaza.installer.model.data.DeviceType
    ): String? {
        if (tanNumber == null) return null
        getScanInfo(context)?.getDeviceList(deviceType)?.forEach {
            if (tanNumber.equals(it.tan, ignoreCase = true)) return it.partNumber
        }
        return null
    }

    /**
     * Cuts a window around the first hyphen, taking up to three characters before it and up to
     * five after, then trims. For example, "XX800-00123-r05" has its hyphen at index 5, so
     * substring(2, 11) gives "800-00123". When the hyphen sits before index 3 the start is clamped
     * to 0.
     */
    fun getPartNumberWithoutRevision(input: String, deviceType: DeviceType? = null): String? {
        val nonPvType = DeviceType.NON_DALVAZA_PV
        if (deviceType == nonPvType) return null
        if (!input.contains("-")) return null
        val index = input.indexOf("-")
        return input.substring(max(0, index - 3), min(index + 6, input.length)).trim()
    }

    /**
     * Reduces the part number to its short form first, then matches it exactly against the
     * configured torriLia entries and returns the phase of the first match.
     */
    fun getPhaseOfTorriLia(context: Context, partNumber: String): Int? {
        val pn = getShortPartNumber(partNumber)

        return ITKAppConfig.createInstance(context)?.scanInfo?.torriLia?.firstOrNull {
            it.partNumber == pn
        }?.phase
    }

    /**
     * Sent devices with no status entry also count as failed. For example, sent [A,B,C] with A
     * READY and B in any other state gives [B,C]. A null sent list gives null, and a null status
     * marks every sent device as failed.
     */
    fun getProvisionFailedDevices(
        ensembleDevicesStatus: EnsembleDevicesProvisionStatus?,
        ensembleDevicesSentForProvision: List<EnsembleDeviceSerial>?
    ): List<EnsembleDeviceSerial>? {

        Timber.i("ensembleDevicesStatus: ${ensembleDevicesStatus.toJson()}")
        Timber.i("ensembleDevicesSentForProvision device size: ${ensembleDevicesSentForProvision?.size}")
        val devicesFromEnsembleProvisioningStatus = HashMap<String?, EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus?>()

        // Indexes the statuses by serial; if a serial appears twice, the later entry overwrites
        // the earlier one.
        ensembleDevicesStatus?.serialNums?.forEach {
            if(it?.serialNum != null) {
                devicesFromEnsembleProvisioningStatus[it.serialNum] = it
            }
        }

        return ensembleDevicesSentForProvision?.let { deviceList ->
            val failedDevices = ArrayList<EnsembleDeviceSerial>()
            deviceList.forEach {
                // devices without a reported status count as failed
                if (devicesFromEnsembleProvisioningStatus[it.serialNumber]?.state != EnsemblePairingState.READY) {
                    failedDevices.add(it)
                }
            }
            failedDevices
        }
    }

    /**
     * Builds text such as "2 <encharges>, 1 <extender>" in the order encharges, solrovo,
     * extenders. Singular or plural labels are chosen for encharges and extenders, but solrovo
     * always uses one label. Devices of any other type are not counted, and no failures give an
     * empty string.
     */
    fun getProvisionFailedDevicesString(context: Context, failedDevices: List<EnsembleDeviceSerial>?): String {
        val failureMsg = StringBuilder()
        var encharges = 0
        var enpowers = 0
        var extenders = 0

        failedDevices?.forEach {
            when {
                it.deviceType == DeviceType.ENCHARGE.id -> {
                    encharges += 1
                }
                it.deviceType == DeviceType.SOLROVO.id -> {
                    enpowers += 1
                }
                it.deviceType == DeviceType.EXTENDER.id -> {
                    extenders += 1
                }
            }
        }

        if (encharges > 0) {
            failureMsg.append("$encharges ")

            if (encharges > 1) {
                failureMsg.append(context.getString(R.string.encharges))
            } else {
                failureMsg.append(context.getString(R.string.encharge))
            }
        }

        if (enpowers > 0) {
            // The separator is added only when an earlier part was written, so the text never
            // starts with a comma.
            if (failureMsg.isNotEmpty()) {
                failureMsg.append(", ")
            }
            failureMsg.append("$enpowers ${context.getString(R.string.solrovo)}")
        }

        if (extenders > 0) {
            if (failureMsg.isNotEmpty()) {
                failureMsg.append(", ")
            }
            failureMsg.append("$extenders ")

            if (extenders > 1) {
                failureMsg.append(context.getString(R.string.extenders))
            } else {
                failureMsg.append(context.getString(R.string.extender))
            }
        }
        return failureMsg.toString()
    }

    /**
     * Operational states that count as settled open when the admin state is open.
     */
    private val gridOpenStates = arrayOf("open synchronizing", "open synchronized", "open")

    /**
     * Returns the admin state when both states agree on closed or open, and the operational state
     * when admin is closed but the operation reports open. Otherwise a transition name is
     * returned: ON_GRID_PROGRESS when admin is closed and OFF_GRID_PROGRESS when admin is open.
     * Settled results keep the input's lower-level form while transitions use the enum names. A
     * null in either input or no matching branch gives an empty string.
     */
    fun getRelayStatus(adminStatus: String?, operationStatus: String?): String {

        // check if both adminState and operState is Available
        if (adminStatus != null && operationStatus != null) {
            if (adminStatus == RelayState.CLOSED.name.toLowCase()) {

                if (operationStatus == RelayState.CLOSED.name.toLowCase()) {
                    return adminStatus
                } else if (operationStatus == RelayState.OPEN.name.toLowCase()) {
                    return operationStatus
                } else {
                    return RelayState.ON_GRID_PROGRESS.name
                }
            } else if (adminStatus == RelayState.OPEN.name.toLowCase()) {
                // With admin open, any operational state outside gridOpenStates, closed included,
                // reports OFF_GRID_PROGRESS.
                if (gridOpenStates.contains(operationStatus)) {
                    return adminStatus
                } else if (operationStatus == RelayState.CLOSED.name.toLowCase()) {
                    return RelayState.OFF_GRID_PROGRESS.name
                } else {
                    return RelayState.OFF_GRID_PROGRESS.name
                }
            } else if (adminStatus == RelayState.ERROR.name || operationStatus == RelayState.ERROR.name) {
                return RelayState.ERROR.name
            } else if (adminStatus == "relay(s) failed" || operationStatus == "relay(s) failed") {
                return RelayState.RELAY_FAILED.name
            }
        }
        return ""
    }

    /**
     * The ^ anchors only the first alternative, so a part number must start with 800-, while the
     * 880-, 883- and 860- forms can match anywhere in the string. find returns the first match, so
     * "800-00123-r05" gives "800-00123".
     */
    fun getShortPartNumber(partNumber: String): String? {
        val matcher = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(partNumber)
        return if (matcher.find()) matcher.group(0) else null
    }

    /**
     * Only connected and disconnected, after toLowCase, map to labels. Anything else, null
     * included, uses defaultValue or the NA string.
     */
    fun getStatus(context: Context, status: String?, defaultValue: String? = null): String {
        val text = status?.toLowCase()
        return when {
            text == "connected" -> context.getString(R.string.connected)
            text == "disconnected" -> context.getString(R.string.disconnected)
            else -> defaultValue ?: context.getString(R.string.na)
        }
    }

    /**
     * Keeps 360 unless the config has an entry whose name equals the SKU exactly, in which case
     * that entry's acContinuousCurrent is used.
     */
    fun getSunpowerSkuACMultiplier(context: Context?, sku: String?): Int {
        var acMultiplier = 360
        ITKAppConfig.createInstance(context)?.sunpowerSku?.let {
            val item = it.firstOrNull { sunpowerSkuItem -> sunpowerSkuItem.name == sku }
            if (item != null) {
                acMultiplier = item.acContinuousCurrent
            }
        }
        return acMultiplier
    }

    /**
     * Drops the last dot segment, so "7.6.175" becomes "7.6". A string without a dot, or whose
     * only dot is at index 0, comes back unchanged, and null stays null.
     */
    fun getVersionWithoutBuildNumber(version: String?): String? {
        var buildLessVersion = version
        if (version != null) {
            val versionSuffixIdx = version.lastIndexOf(".")
            buildLessVersion =
                if (versionSuffixIdx > 0) version.substring(0, versionSuffixIdx) else version
        }
        return buildLessVersion
    }

    /**
     * Only sent devices that carry a linkKey are counted as sent. A scanned encharge, enpower or
     * extender in that set counts when it is READY, or when its XBee entry is flagged
     * provisionFailed. The result is true when the count equals the number of sent serials, so a
     * failed device counts as finished. With nothing sent that has a link key and no match, the
     * check is 0 == 0 and returns true.
     */
    fun isAllBleDeviceProvisioned(
        ensembleDevicesSentForProvision: List<EnsembleDeviceSerial>?,
        ensembleDevicesFromPairing: EnsembleDeviceSerials?
    ): Boolean {
        Timber.i("Ensemble Devices from Pairing: $ensembleDevicesFromPairing")
        if (ensembleDevicesSentForProvision != null) {
            var provisionedDevices = 0
            val devicesSentForProvisioning = ArrayList<EnsembleDeviceSerial>()
            val ensembleSerialNumbersSentForProvisioning = ArrayList<String?>()

            ensembleDevicesSentForProvision.forEach {
                if(it.linkKey != null) {
                    devicesSentForProvisioning.add(it)
                }
            }

            devicesSentForProvisioning.forEach {
                ensembleSerialNumbersSentForProvisioning.add(it.serialNumber)
            }

            Timber.i("Ensemble Provision List: $ensembleSerialNumbersSentForProvisioning")

            val ensembleDevicesScanned = ensembleDevicesFromPairing?.encharges
            ensembleDevicesScanned?.forEach {
                Timber.i("Encharge State is %s for serial number %s", it?.state, it?.serialNum)
                if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                } else {
                    if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum)) {
                        // The XBee entry must match the serial and already have a MAC address; the
                        // first such entry decides.
                        val deviceFromXbeeList = XBeeBLEManager.getInstance().ensembleDevices.firstOrNull { m ->
                            m.serialNumber.equals(it?.serialNum) && m.macAddress != null
                        }
                        Timber.i("Provision Failed is %s for serial number %s", deviceFromXbeeList?.provisionFailed, it?.serialNum)
                        if(deviceFromXbeeList?.provisionFailed == true) {
                            provisionedDevices++
                        }
                    }
                }
            }

            val ensemblePoswerDevicesScanned = ensembleDevicesFromPairing?.enpowers
            ensemblePoswerDevicesScanned?.forEach {
                Timber.i("Solrovo State is %s for serial number %s", it?.state, it?.serialNum)
                if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                } else {
                    if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum)) {
                        val deviceFromXbeeList = XBeeBLEManager.getInstance().ensembleDevices.firstOrNull { m ->
                            m.serialNumber.equals(it?.serialNum) && m.macAddress != null
                        }
                        Timber.i("Provision Failed is %s for serial number %s", deviceFromXbeeList?.provisionFailed, it?.serialNum)
                        if(deviceFromXbeeList?.provisionFailed == true) {
                            provisionedDevices++
                        }
                    }
                }
            }

            val ensembleExtenderDevicesScanned = ensembleDevicesFromPairing?.extenders
            ensembleExtenderDevicesScanned?.forEach {
                Timber.i("Extender State is %s for serial number %s", it?.state, it?.serialNum)
                if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                } else {
                    if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum)) {
                        val deviceFromXbeeList =
                            XBeeBLEManager.getInstance().ensembleDevices.firstOrNull { m->
                                m.serialNumber.equals(it?.serialNum) && m.macAddress != null
                        }
                        Timber.i("Provision Failed is %s for serial number %s", deviceFromXbeeList?.provisionFailed, it?.serialNum)
                        if(deviceFromXbeeList?.provisionFailed == true) {
                            provisionedDevices++
                        }
                    }
                }
            }
            // Serials repeated in the pairing lists are counted each time, so the count can reach
            // the total without covering every sent device.
            return provisionedDevices == ensembleSerialNumbersSentForProvisioning.size
        }
        return false

    }

    /**
     * Any type other than ENCHARGE or EXTENDER is counted as an enpower. For example, two
     * encharges with one MAC plus one enpower with a MAC give counts (1 enpower, 1 encharge, 0
     * extenders) and status false. A null list gives zeros and a null status.
     */
    fun isAllBleDevicesAreReadyForProvision(ensembleDevices: List<EnsembleDeviceSerial>?): MultiComponent {
        var enpowers = 0
        var enpowersDetected = 0
        var enchargesDetected = 0
        var extendersDetected = 0
        var encharges = 0
        var extenders = 0

        ensembleDevices?.forEach {
            if (it.deviceType == DeviceType.ENCHARGE.id) {
                encharges++
            } else if (it.deviceType == DeviceType.EXTENDER.id) {
                extenders++
            } else {
                enpowers++
            }

            // a device with a MAC address has been detected over BLE
            if (it.macAddress != null) {
                if (it.deviceType == DeviceType.ENCHARGE.id) {
                    enchargesDetected++
                } else if (it.deviceType == DeviceType.EXTENDER.id) {
                    extendersDetected++
                } else {
                    enpowersDetected++
                }
            }
        }

        val provisionStatus = if (enpowersDetected + enchargesDetected + extendersDetected == 0) {
            null
        } else {
            enpowersDetected == enpowers && enchargesDetected == encharges && extendersDetected == extenders
        }
        return MultiComponent(enpowersDetected, enchargesDetected, extendersDetected, provisionStatus)
    }

    /**
     * Unlike the BLE check, every sent device counts here, with no linkKey filter, and only READY
     * pairing entries advance the count; there is no fallback to an XBee failure flag.
     */
    private fun isAllCanDeviceProvisioned(
        ensembleDevicesSentForProvision: List<EnsembleDeviceSerial>?,
        ensembleDevicesFromPairing: EnsembleDeviceSerials?
    ): Boolean {
        if (ensembleDevicesSentForProvision != null) {

            val ensemblePairedSerialNumbers =
                ensembleDevicesSentForProvision.map { it.serialNumber }

            var provisionedDevices = 0

            val ensembleDevicesScanned = ensembleDevicesFromPairing?.encharges
            ensembleDevicesScanned?.forEach {
                Timber.i("Encharge State is %s for serial number %s", it?.state, it?.serialNum)
                if (ensemblePairedSerialNumbers.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                }
            }

            val ensemblePoswerDevicesScanned = ensembleDevicesFromPairing?.enpowers
            ensemblePoswerDevicesScanned?.forEach {
                Timber.i("Solrovo State is %s for serial number %s", it?.state, it?.serialNum)
                if (ensemblePairedSerialNumbers.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                }
            }

            val ensembleExtenderDevicesScanned = ensembleDevicesFromPairing?.extenders
            ensembleExtenderDevicesScanned?.forEach {
                Timber.i("Extender State is %s for serial number %s", it?.state, it?.serialNum)
                if (ensemblePairedSerialNumbers.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                }
            }

            return provisionedDevices == ensemblePairedSerialNumbers.size
        }
        return false

    }

    /**
     * R3 systems are checked over the CAN path and all others over the BLE path, which also
     * accepts devices flagged as failed.
     */
    fun isAllEnsembleDevicesProvisioned(
        ensembleDevicesSentForProvision: List<EnsembleDeviceSerial>?,
        ensembleDevicesFromPairing: EnsembleDeviceSerials?,
        isProvisioningEnsembleR3: Boolean
    ): Boolean {
        return if (isProvisioningEnsembleR3) {
            isAllCanDeviceProvisioned(ensembleDevicesSentForProvision, ensembleDevicesFromPairing)
        } else {
            isAllBleDeviceProvisioned(ensembleDevicesSentForProvision, ensembleDevicesFromPairing)
        }
    }

    /**
     * Uses the same linkKey filter as the BLE check but returns true as soon as the count is above
     * zero. Only READY entries count, and a null sent list gives false.
     */
    fun isAtleastOneEnsembleDeviceProvisioned(
        ensembleDevicesSentForProvision: List<EnsembleDeviceSerial>?,
        ensembleDevicesFromPairing: EnsembleDeviceSerials?
    ): Boolean {
        if (ensembleDevicesSentForProvision != null) {
            var provisionedDevices = 0
            val devicesSentForProvisioning = ArrayList<EnsembleDeviceSerial>()
            val ensembleSerialNumbersSentForProvisioning = ArrayList<String?>()

            ensembleDevicesSentForProvision.forEach {
                if(it.linkKey != null) {
                    devicesSentForProvisioning.add(it)
                }
            }

            devicesSentForProvisioning.forEach {
                ensembleSerialNumbersSentForProvisioning.add(it.serialNumber)
            }

            val ensembleDevicesScanned = ensembleDevicesFromPairing?.encharges
            ensembleDevicesScanned?.forEach {
                if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                }
            }

            val ensemblePoswerDevicesScanned = ensembleDevicesFromPairing?.enpowers
            ensemblePoswerDevicesScanned?.forEach {
                if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                }
            }

            val ensembleExtenderDevicesScanned = ensembleDevicesFromPairing?.extenders
            ensembleExtenderDevicesScanned?.forEach {
                if (ensembleSerialNumbersSentForProvisioning.contains(it?.serialNum) && it?.state == EnsemblePairingState.READY) {
                    provisionedDevices++
                }
            }
            return provisionedDevices > 0
        }
        return false
    }

    /**
     * Has no fallback list, so a missing config or list gives false for every country.
     */
    fun shouldEnableEnsemble(context: Context?, country: String?): Boolean {
        val countries =
            ITKAppConfig.createInstance(context)?.ensembleCountries

        return if (country != null) {
            (countries?.indexOf(country) ?: -1) >= 0
        } else {
            false
        }
    }

    /**
     * For example, 63 A times 230 V divided by 1000 gives 14.49.
     */
    private fun convertAmpereToKiloWatt(mainFuseRating: Double, voltage: Float): Double {
        return (mainFuseRating * voltage) / 1000
    }

    /**
     * Returns true when the version parsed from the image name is above the required one. When the
     * versions are equal, the progress must also parse to exactly 100, so "99.5" or non-numeric
     * progress gives false. A null name or a name that yields no version also gives false.
     */
    fun isBmuUpToDate(
        requiredVersion: String,
        bmuUpdateStatus: EnsembleUpdateStateData.Update.FirmwareImage
    ): Boolean {
        bmuUpdateStatus.name?.let { name ->
            val version = parseBmuVersionFromFileName(name)
            val progress = bmuUpdateStatus.progress

            Timber.i("Extracted bmu version: $version , Required version: $requiredVersion, Progress: $progress")
            version ?: return false
            if (version == Version(requiredVersion)) {
                bmuUpdateStatus.progress?.toFloatOrNull()?.let {
                    if (it == 100f) return true
                }
            } else {
                if (version > Version(requiredVersion)) {
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Needs non-empty inventory and update data. Every encharge in every encharge inventory group
     * must have an update entry, or the result is false. An encharge whose update has a matching
     * firmware image must also pass isBmuUpToDate against the configured BMU version or the
     * hardcoded fallback. If the inventory has no encharge group, the loop has nothing to check
     * and the result is true.
     */
    fun isBmuUpdateCompleteForAllEncharges(
        context: Context,
        ensembleInventory: List<EnsembleInventory>?,
        ensembleFirmwareInfo: EnsembleUpdateStateData?
    ): Boolean {
        Utility.asyncLog("Ensemble firmware info updates: ${ensembleFirmwareInfo?.updates}")
        Utility.asyncLog("Ensemble Inventory: $ensembleInventory")
        Utility.asyncLog("Ensemble Firmware Info: $ensembleFirmwareInfo")
        ensembleInventory ?: return false
        ensembleFirmwareInfo ?: return false
        ensembleFirmwareInfo.updates ?: return false
        if (ensembleInventory.isEmpty()) return false
        if (ensembleFirmwareInfo.updates?.isEmpty() == true) return false

        val enchargesFromInventoryObject = ensembleInventory.filter {
            it.type.equals(EnsembleInventory.DeviceType.ENCHARGE.name, ignoreCase = true)
        }
        // Only the first encharge group is tested for emptiness, while the loop below visits every
        // group.
        val enchargesInInventory = enchargesFromInventoryObject.getOrNull(0)?.devices

        if (enchargesInInventory?.isEmpty() == true) {
            Timber.i("No Encharges in inventory, hence returning false")
            return false
        }

        val enchargesFromEnsembleUpdates = HashMap<String, EnsembleUpdateStateData.Update>()
        val bmuUpdateRequiredatwhatversion =
            (ITKAppConfig.createInstance(context))?.bmuUpdateVersion ?: "2.1.16"
        Timber.i("Required Version: $bmuUpdateRequiredatwhatversion")
        ensembleFirmwareInfo.updates?.filter {
            it?.deviceTypeStr.equals(
                EnsembleInventory.DeviceType.ENCHARGE.name,
                ignoreCase = true
            )
        }?.forEach {
            // Updates are keyed by serial; a repeated serial keeps the last update seen.
            it?.deviceSn?.let { deviceSn ->
                enchargesFromEnsembleUpdates[deviceSn] = it
            }
        }
        for (enchargesFromInventoryItem in enchargesFromInventoryObject) {
            enchargesFromInventoryItem.devices?.forEach {
                if (!enchargesFromEnsembleUpdates.containsKey(it.serialNum)) {
                    Timber.i("Encharge ${it.serialNum} does not have any update field(no update going on), hence returning false")
                    return false
                }

                // A device whose update has no firmware image of the compared type is skipped
                // rather than failing the check.
                enchargesFromEnsembleUpdates[it.serialNum]?.let { update ->
                    val bmuUpdateStatus = update.firmwareImages?.filter { image ->
                        image?.type
                            .equals("", ignoreCase = true)
                    }?.getOrNull(0)
                    if (bmuUpdateStatus == null) {
                        Timber.i("Encharge ${it.serialNum} does not have any BMU update field, hence ignoring")
                    } else if (!isBmuUpToDate(bmuUpdateRequiredatwhatversion, bmuUpdateStatus)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Exact serial comparison across all part numbers, returning on the first hit; a null request
     * gives false.
     */
    fun isDeviceProvisioned(envoyDevice: EnvoyDevice?, serialNumber: String): Boolean {
        if (envoyDevice == null) {
            return false
        }

        envoyDevice.partNumbers.forEach { envoyDevicePartNumber ->
            envoyDevicePartNumber.serialNumbers.forEach {
                if (it.namber == serialNumber) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * True only when an encharge group exists and the first one has a non-null, empty device list.
     * A null inventory, no encharge group or a null device list all give false.
     */
    fun isEnchargeNotProvisioned(ensembleInventory: List<EnsembleInventory>?): Boolean {
        val enchargeNotProvisioned =
            ensembleInventory?.filter { it.type.equals(EnsembleInventory.DeviceType.ENCHARGE.name, ignoreCase = true) }

        enchargeNotProvisioned?.let {
            val enchargesInInventory = it.getOrNull(0)?.devices

            if (enchargesInInventory?.isEmpty() == true) {
                Timber.i("No Encharges in inventory...")
                return true
            }
        }

        return false
    }

    /**
     * Sets flags for which generation and kind are present, then deviceTypeToAdd selects the rule.
     * For ENCHARGE, mixed generations across encharge and solrovo, both encharge generations, or
     * both R3 5P and 5R together are each incompatible. For SOLROVO, any generation-3 device
     * alongside any generation-2 device is incompatible. Every other type is compatible.
     */
    fun isEnsembleDeviceMismatchPresent(
        ensembleDevices: ArrayList<DeviceConstants.EnsembleDeviceType>,
        deviceTypeToAdd: com.dalvaza.installer.model.data.DeviceType
    ): DeviceConstants.EnsembleDeviceIncompatible {

        val ensemble2SolrovoDevicesAvailableList = DeviceConstants.EnsembleDeviceType.ensemble2Solrovo
        val ensemble2EnChargeDevicesAvailable = DeviceConstants.EnsembleDeviceType.ensemble2Encharge
        val ensemble3SolroVoDevicesAvailable = DeviceConstants.EnsembleDeviceType.ensemble3Solrovo
        val ensemble3EnChargeDevicesAvailable = DeviceConstants.EnsembleDeviceType.ensemble3Encharge

        //Check for Mismatch
        var is2PEnpowersPresent = false
        var is3PEnpowersPresent = false
        var is3PEnchargesPresent = false
        var is2PEnchargesPresent = false
        var ensemble3SpecificDifferentiation: DeviceConstants.EnsembleDeviceType? =
            null // To differentiate between 3P 5P and 3P 5R
        var ensemble3GatewayProductSubType: DeviceConstants.EnsembleDeviceType? =
            null // To differentiate between 3P 5P and 3P 5R

        // when takes the first matching in-branch, so a type listed in more than one category
        // counts only in the first.
        ensembleDevices.toHashSet().forEach {
            when(it) {
                in ensemble2SolrovoDevicesAvailableList -> is2PEnpowersPresent = true
                in ensemble2EnChargeDevicesAvailable -> is2PEnchargesPresent = true
                in ensemble3SolroVoDevicesAvailable -> is3PEnpowersPresent = true
                in ensemble3EnChargeDevicesAvailable -> {
                    is3PEnchargesPresent = true
                    // Each tracker stays null until its own subtype is seen and then never
                    // changes, so both are non-null exactly when 5P and 5R are both present,
                    // whatever the set's iteration order.
                    if (ensemble3SpecificDifferentiation == null) ensemble3SpecificDifferentiation = if(it == DeviceConstants.EnsembleDeviceType.ENCHARGE_R3_5P) {
                        DeviceConstants.EnsembleDeviceType.ENCHARGE_R3_5P
                    } else null

                    if (ensemble3GatewayProductSubType == null) ensemble3GatewayProductSubType = if(it == DeviceConstants.EnsembleDeviceType.ENCHARGE_R3_5R) {
                        DeviceConstants.EnsembleDeviceType.ENCHARGE_R3_5R
                    } else null
                }
                else -> {}
            }
        }

        when(deviceTypeToAdd) {
            com.dalvaza.installer.model.data.DeviceType.ENCHARGE -> {
                if (is3PEnchargesPresent && is2PEnpowersPresent) {
                    return DeviceConstants.EnsembleDeviceIncompatible.EnchargeIncompatibleWithSolrovo
                } else if (is2PEnchargesPresent && is3PEnpowersPresent) {
                    return DeviceConstants.EnsembleDeviceIncompatible.EnchargeIncompatibleWithSolrovo
                } else if (is3PEnchargesPresent && is2PEnchargesPresent) {
                    return DeviceConstants.EnsembleDeviceIncompatible.EnchargeIncompatibleWithEncharge
                } else if (ensemble3SpecificDifferentiation != null && ensemble3GatewayProductSubType != null) {
                    return DeviceConstants.EnsembleDeviceIncompatible.EnchargeIncompatibleMix
                }
            }
            com.dalvaza.installer.model.data.DeviceType.SOLROVO -> {
                if ((is3PEnpowersPresent || is3PEnchargesPresent) && (is2PEnpowersPresent || is2PEnchargesPresent)) {
                        return DeviceConstants.EnsembleDeviceIncompatible.SolrovoIncompatible
                    }
            }
            else -> {
                return DeviceConstants.EnsembleDeviceIncompatible.Compatible
            }
        }
        return DeviceConstants.EnsembleDeviceIncompatible.Compatible
    }

    /**
     * Only envoy mappings whose product is "Ensemble3.0" are checked. The short part number only
     * has to appear as a substring of a configured part number.
     */
    fun isEnvoy30(context: Context, shortPartNumber: String): Boolean {
        val envoyInformation = ITKAppConfig.getEnvoyList(context)
        val list = envoyInformation.filter {
            it.product == "Ensemble3.0"
        }
        list.forEach {
            if(it.partNumber?.contains(shortPartNumber) == true){
                Timber.i("ITKCanScan - Envoy shortPartNumber $shortPartNumber ITK firebase partNumber ${it.partNumber}" +
                        "  belongs to ENS 3.0")
                return true
            } else{
                Timber.i("ITKCanScan - Envoy shortPartNumber $shortPartNumber ITK firebase partNumber ${it.partNumber}" +
                        " doesn't belongs to ENS 3.0")
            }
        }
        return false
    }

    /**
     * True for 6.0.0 itself as well as anything above it.
     */
    fun isEnvoyVersionGreaterThan6LiveStatus(currentEnvoyFirmwareVersion: String?): Boolean {
        Timber.i("DeviceUtils current firmware version $currentEnvoyFirmwareVersion")
        return Version(currentEnvoyFirmwareVersion) >= Version("6.0.0")
    }

    /**
     * A null version compares as -1 and gives false, and exactly 8.1.35 gives true.
     */
    fun isEnvoyVersionGreaterThan8135(currentEnvoyFirmwareVersion: String?): Boolean {
        Timber.i("DeviceUtils current firmware version $currentEnvoyFirmwareVersion")
        val version = currentEnvoyFirmwareVersion?.let { Version(it) }
        val minimumVersion = Version("8.1.35")
        return (version?.compareTo(minimumVersion) ?: -1) >= 0
    }

    /**
     * Returns true on the first status equal to "envoy.global.ok" and false otherwise; it never
     * returns null.
     */
    fun isGlobalOk(envoyDevice: InventoryResponse.InventoryDevice): Boolean? {
        envoyDevice.deviceStatusList?.forEach { if(it == "envoy.global.ok") return true }
        return false
    }

    /**
     * Checks only the first solrovo group and its first device. A non-empty version string there
     * gives true, and every other case gives false.
     */
    fun isInventoryContainsSolrovoAndVersion(inventoryList: List<EnsembleInventory>?): Boolean {
        if (inventoryList != null) {
            if (inventoryList.isNotEmpty()) {
                val solrovoInventory = inventoryList.filter {
                    it.type.equals(EnsembleInventory.DeviceType.SOLROVO.name, ignoreCase = true)
                }
                Timber.i("solrovoInventory ${solrovoInventory.size}")

                if(solrovoInventory.isNotEmpty()) {
                    if(solrovoInventory[0].devices?.isNotEmpty() == true) {
                        val version = solrovoInventory[0].devices?.get(0)?.version
                        Timber.i("version $version")
                        if (!solrovoInventory[0].devices?.get(0)?.version.isNullOrEmpty()) {
                            return true
                        } else {
                            Timber.i("Solrovo version is not properly received due to comms issue or setup issue..")
                            return false
                        }
                    }
                }
                Timber.i("Solrovo is not yet available in inventory...")
            } else {
                Timber.i("Inventory list is empty...")
            }
        }
        return false
    }

    /**
     * The let runs even when the config is null, so a missing or empty pelCountries list falls
     * back to the built-in pair.
     */
    fun isPelConfigurationEnabledByCountry(context: Context?, country: String?): Boolean {
        country ?: return false
        val pelCountries = ITKAppConfig.createInstance(context)?.pelCountries.let {
            if (it.isNullOrEmpty()) listOf("", "") else it
        }
        return pelCountries.contains(country)
    }

    /**
     * Defaults to mandatory when the config is missing or the flag is null.
     */
    fun isPermitInstallationDetailsMandatory(context: Context?): Boolean {
        val config = ITKAppConfig.createInstance(context)
        val permitDetailsMandatory = config?.isPermitDetailsMandatory ?: true
        Timber.i("Is Installation Details Mandatory? %s", permitDetailsMandatory)
        return permitDetailsMandatory
    }

    /**
     * A null system gives false before hasAnyR3Device is reached.
     */
    fun isRow3System(system: EnSystem?, context: Context?): Boolean {
        return system?.isRoWSystem(context) == true && system.hasAnyR3Device(context, null)
    }

    /**
     * Has no fallback list, so a missing config gives false.
     */
    fun isRowOtherCountry(context: Context?, country: String?): Boolean {
        val rowOtherCountries = ITKAppConfig.createInstance(context)?.rowOtherCountries

        return if (country != null && rowOtherCountries != null) {
            rowOtherCountries.contains(country)
        } else {
            false
        }
    }

    fun isSiteCreatedForBrazil(country:String?) : Boolean {
        return country == ""
    }

    /**
     * Extracts the envoy version from the software version text and applies the same 8.1.35 floor.
     */
    fun isSoftwareVersionGreaterThan8135(softwareVersion: String?): Boolean {
        return isEnvoyVersionGreaterThan8135(SystemUtils.parseEnvoySwVersion(softwareVersion))
    }

    /**
     * A blank current version means not up to date, and a blank latest version means up to date.
     * The current version is read after its last "/" with the build ignored. If it fails to parse,
     * the ?: 1 treats it as up to date. For example, "x/8.2.1" against 8.2.0 gives a positive
     * comparison and true.
     */
    fun isUptoDate(currentEnsembleVersion: String?, latestVersion: String?): Boolean {
        Timber.d(" currentEnsembleVersion : ${currentEnsembleVersion.toString()} latestVersion : ${latestVersion.toString()}")
        if (currentEnsembleVersion.isNullOrBlank()) {
            return false
        }
        if (latestVersion.isNullOrBlank()) {
            return true
        }

        val updateVersion =
            extractVersion(currentEnsembleVersion, "/", true)?.compareTo(
                extractVersion(latestVersion, "")
            ) ?: 1
        return updateVersion >= 0
    }

    /**
     * Exactly twelve characters, all digits according to TextUtils.isDigitsOnly.
     */
    fun isValidSerialNumber(serialNumber: String): Boolean {
        return serialNumber.length == 12 && TextUtils.isDigitsOnly(serialNumber)
    }

    fun isValidSerialNumberForHems(serialnumber: String): Boolean {
        return Pattern.matches("", serialnumber)
    }

    /**
     * The first match of the pattern in the file name becomes the Version, and no match gives
     * null.
     */
    fun parseBmuVersionFromFileName(name: String): Version? {
        Timber.i("Bmu version name: $name")
        val versionString = name
        val pattern = Pattern.compile("")
        val matcher = pattern.matcher(versionString)

        return if (matcher.find()) {
            Version(matcher.group(0))
        } else null
    }

    /**
     * The config's itkInApiSourceUrl is read as the minimum version threshold; a null value or "0"
     * gives false. The branches then compare an app version string with that threshold. Any
     * exception while parsing or comparing gives false.
     */
    fun shouldAppendITK(context: Context?): Boolean {
        return try {
            val requiredVersion =  ITKAppConfig.createInstance(context)?.itkInApiSourceUrl?:return false
            if(requiredVersion == "0") {
                return false
            }
            val backFromPai23 = Version(requiredVersion)
            Timber.i("BuildConfig.VERSION_NAME 3.34.3(10)")
            if("".contains('-')){
                val appVersion = "".split(*charArrayOf())
                Timber.i("appVersion first parameter: ${appVersion[0]} }")
                Version(appVersion[0]) >= backFromPai23
            }else if("".contains('(')){
                val appVersion = "".split(*charArrayOf())
                Timber.i("appVersion first parameter: ${appVersion[0]} }")
                Version(appVersion[0]) >= backFromPai23
            }else {
                Timber.i("appVersion first parameter: 3.34.3(10) }")
                Version("") >= backFromPai23
            }

        } catch (e: Exception) {
            Timber.i("Error while comparing ${e.message}")
            return false
        }
    }

    /**
     * A missing or empty config list falls back to emeaDefaultCountries; a null country is always
     * false.
     */
    fun shouldEnableEmea(context: Context?, country: String?): Boolean {
        val emeaCountries = ITKAppConfig.createInstance(context)?.emeaCountries.let {
            if (it.isNullOrEmpty())
                emeaDefaultCountries
            else
                it
        }

        return if (country != null) {
            emeaCountries.indexOf(country) >= 0
        } else {
            false
        }
    }

    /**
     * A missing or empty config list falls back to the object's ens3EmeaCountries list.
     */
    fun shouldEnableEnsemble3Emea(context: Context?, country: String?): Boolean {
        val ens3EmeaCountries = ITKAppConfig.createInstance(context)?.ens3EmeaCountries.let {
            if (it.isNullOrEmpty())
                DeviceUtils.ens3EmeaCountries
            else
                it
        }

        return if (country != null) {
            ens3EmeaCountries.indexOf(country) >= 0
        } else {
            false
        }
    }

    /**
     * The fallback applies only when the config list is null, so an empty configured list stays
     * empty and matches no country.
     */
    fun shouldEnableIq7(context: Context?, country: String?): Boolean {
        val iq7UpdateCountries =
            ITKAppConfig.createInstance(context)?.iq7UpdateCountries ?: listOf("")

        return if (country != null) {
            country in iq7UpdateCountries
        } else {
            false
        }
    }

    /**
     * A missing or empty iq8Countries list falls back to iq8EmeaCountries.
     */
    fun shouldEnableIq8(country: String?, context: Context?): Boolean {
        val iq8emeaCountries = ITKAppConfig.createInstance(context)?.iq8Countries.let {
            if (it.isNullOrEmpty())
                iq8EmeaCountries
            else
                it
        }

        return if (country != null) {
            iq8emeaCountries.indexOf(country) >= 0
        } else {
            false
        }
    }

    fun shouldEnableIq8AUOrNZ(country: String?): Boolean {
        return country == "" || country == ""
    }

    /**
     * A missing or empty config list falls back to iq8OtherCountriesDefault before the membership
     * test.
     */
    fun shouldEnableIq8InOtherCountries(country: String?, context: Context?): Boolean {
        return ITKAppConfig.createInstance(context)?.iq8OtherCountries.let {
            if (it.isNullOrEmpty())
                iq8OtherCountriesDefault
            else
                it
        }.let {
            if (country != null) it.contains(country) else false
        }
    }

    /**
     * Has no fallback list, so a missing config gives false.
     */
    fun shouldEnableIq8d(country: String?, context: Context?): Boolean {
        val iq8dCountries =
            ITKAppConfig.createInstance(context)?.iq8dCountries

        return if (country != null) {
            (iq8dCountries?.indexOf(country) ?: -1) >= 0
        } else {
            false
        }
    }

    /**
     * Reads the showIQBatteries list from the config with no fallback.
     */
    fun shouldEnableIqBatteries(country: String?, context: Context?): Boolean {
        val iqBatteriesCountries =
            ITKAppConfig.createInstance(context)?.showIQBatteries

        return if (country != null) {
            (iqBatteriesCountries?.indexOf(country) ?: -1) >= 0
        } else {
            false
        }
    }

    /**
     * Inverted test: true when the country is not in noNsrCountries. A missing list therefore
     * enables it for every non-null country.
     */
    fun shouldEnableTorriLia(country: String?, context: Context?): Boolean {
        val noNsrCountries =
            ITKAppConfig.createInstance(context)?.noNsrCountries

        return if(country != null) {
            (noNsrCountries?.indexOf(country) ?: -1) < 0
        } else {
            false
        }
    }

    /**
     * Has no fallback list, so a missing config gives false.
     */
    fun shouldEnableRow(context: Context?, country: String?): Boolean {
        val rowCountries =
            ITKAppConfig.createInstance(context)?.rowCountries

        return if (country != null) {
            (rowCountries?.indexOf(country) ?: -1) >= 0
        } else {
            false
        }
    }

    /**
     * Uses the built-in list only; a null code gives false.
     */
    fun shouldEnablePVFieldsForCountry(countryCode: String?): Boolean {
        return countryCode?.let { pvMandatoryCountries.contains(it) }
            ?: false
    }

    /**
     * Returns true at the first envoy whose mapping has a defaultPhase other than the NONE count.
     * A part number that cannot be shortened is looked up as an empty value and usually ends in
     * getEnvoyForPartNumber's default mapping. No envoys give false.
     */
    fun shouldShowMeterConfig(context: Context?, vararg envoys: Envoy): Boolean {
        for(envoy in envoys) {
            val shortPartNumber = getShortPartNumber(envoy.partNumber ?: "") ?: ""
            if(getEnvoyForPartNumber(context, shortPartNumber).defaultPhase != Constants.MeterPhase.NONE.phaseCount) {
                return true
            }
        }
        return false
    }

    /**
     * Membership uses equals via contains. The first list returned holds devices on the envoy but
     * not on the site, and the second holds devices on the site but not on the envoy. For example,
     * envoy [A,B] with site [B,C] gives add [A] and remove [C]. A device repeated in one list
     * appears twice in the result.
     */
    fun validateDevices(devicesOnEnvoy: List<Device>, devicesOnSite: List<Device>): Pair<LinkedList<Device>, LinkedList<Device>> {

        val devicesHasToBeAdded: LinkedList<Device> = LinkedList()
        val devicesHasToBeRemoved: LinkedList<Device> = LinkedList()
        val count = max(devicesOnEnvoy.size, devicesOnSite.size)
        // The range is inclusive up to count, and the index guards skip that extra pass.
        for (i in 0..count) {
            if (i < devicesOnEnvoy.size && !devicesOnSite.contains(devicesOnEnvoy[i])) {
                //Add the device
                devicesHasToBeAdded.add(devicesOnEnvoy[i])
            }
            if (i < devicesOnSite.size && !devicesOnEnvoy.contains(devicesOnSite[i])) {
                //Delete the device
                devicesHasToBeRemoved.add(devicesOnSite[i])
            }
        }
        return Pair(devicesHasToBeAdded, devicesHasToBeRemoved)
    }

    /**
     * Decides by length. NON_DALVAZA_PV and GENERATOR data are accepted whole. Seven characters go
     * to the HEMS validator, and twelve digits form a serial. Twenty digits split into a serial
     * and a calibration number, and longer data gives a serial plus an optional TAN. Any other
     * length, or a failed check, gives null.
     */
    fun validateScannedDataForTanAndSerialNumber(
        scannedData: String,
        deviceType: DeviceType? = null
    ): ScannedDeviceInfo? {
        val nonPvType = DeviceType.NON_DALVAZA_PV
        if(deviceType == nonPvType || deviceType == DeviceType.GENERATOR) {
            return ScannedDeviceInfo(scannedData, null)
        } else if (scannedData.length == 7) {
            return if (isValidSerialNumberForHems(scannedData))
                ScannedDeviceInfo(scannedData, null) else null
        } else if (scannedData.length == 12) {
            return if (Pattern.matches("^[0-9]{12}", scannedData)) ScannedDeviceInfo(
                scannedData, null
            )
            else
                null
        } else if (scannedData.length == 20) {
            return if (Pattern.matches("^[0-9]{20}", scannedData)) {
                val serialNumber = scannedData.take(12)
                // The last eight digits become three plus five joined by a hyphen. For example,
                // data ending in "80012345" gives the calibration number "800-12345".
                val calibrationNumber = scannedData.takeLast(8).run {
                    "${take(3)}${"-"}${takeLast(5)}"
                }
                ScannedDeviceInfo(
                    serialNumber,
                    calibrationNumber
                )
            } else
                null

        } else if (scannedData.length > 20) {
            val serialNumber = scannedData.take(12).run {
                if (Pattern.matches("^[0-9]{12}", this)) this else null
            } ?: return null
            // The TAN is cut from the whole scanned text and kept only when it matches the
            // pattern, so the result can carry a null second field.
            val tanNumber = getPartNumberWithoutRevision(scannedData)?.run {
                if (Pattern.matches("", this)) this else null
            }
            return ScannedDeviceInfo(serialNumber, tanNumber)
        }
        return null
    }

    /**
     * A missing or empty config list falls back to ipamaCountriesList.
     */
    fun doesSiteBelongToIpama(context: Context?, country: String?): Boolean {
        val ipamaCountries = ITKAppConfig.createInstance(context)?.ipamaCountries.let {
            if (it.isNullOrEmpty())
                ipamaCountriesList
            else
                it
        }
        return if (country != null) ipamaCountries.contains(country) else false
    }

    /**
     * The status is upper-cased with toUpCase and looked up with EnDeviceStatus.valueOf; a name
     * that is not a constant throws and leaves the unknown label.
     */
    fun getDeviceStatus(status: String?): Int {
        var statusResId = R.string.unknown
        if (status == null) {
            return R.string.unknown
        }
        try {
            statusResId = EnDeviceStatus.valueOf(status.toUpCase()).stringResId
        } catch (e: Exception) {
            // an unrecognised status keeps the unknown label
        }
        return statusResId
    }

    /**
     * The configured value is multiplied by 1000, so a config value of 40 gives 40000, the same as
     * the fallback used when the config is missing.
     */
    fun getEnfluriFinalThreshold(context: Context?): Int {
        val config = ITKAppConfig.createInstance(context)
        if (config != null) {
            return config.enfluri_final_threshold * 1000
        }
        return 40000
    }

    /**
     * Multiplies the configured value by 1000 and uses 100000 when the config is missing.
     */
    fun getEnfluriInitialThreshold(context: Context?): Int {
        val config = ITKAppConfig.createInstance(context)
        if (config != null) {
            return config.enfluri_initial_threshold * 1000
        }
        return 100000
    }

    fun getMaxPvEssRatio(context: Context?): Double? {
        return ITKAppConfig.createInstance(context)?.maxPvEssRatio
    }

    fun getScanInfo(context: Context?): ScanInfo? {
        return ITKAppConfig.createInstance(context)?.scanInfo
    }

    /**
     * True only for a progress of exactly 100. A non-numeric string makes toFloat throw, which
     * neither this method nor isUpdateInProgress catches.
     */
    fun isDeviceUptoDate(progress: String?): Boolean {
        return progress?.toFloat() == 100f && !isUpdateInProgress(progress)
    }

    /**
     * Any numeric progress other than 0 or 100 counts as in progress, and null does not.
     */
    fun isUpdateInProgress(progress: String?): Boolean {
        return progress != null && progress.toFloat() != 100f && progress.toFloat() != 0f
    }
}
