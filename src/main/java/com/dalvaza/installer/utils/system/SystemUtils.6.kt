package com.dalvaza.installer.utils.system

import android.annotation.SuppressLint
import android.content.Context
import com.dalvaza.installer.model.data.ArrayAndMicrosInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyWithArrayAndMicrosInfo
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.MeterTimerDuration
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.Module
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.IQ7GHelper
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.trimAgf
import timber.log.Timber

/**
 * Object for utility functions which are specific to internal representations/manipulations of
 * EnSystem object
 */
object SystemUtils {

    /** returns the Envoy index based on envoy serial number.
     * SiteDataManager will be used by default to get the system object.
     */
    fun getEnvoyIndexFromSerialNumber(envoySerialNumber: String?): Int {

        // Stays 0 when the serial or the site system is null.
        var envoyIndex = 0

        envoySerialNumber?.let { envSn ->
          SiteDataManager.getInstance().system?.let {rSystem ->
              // get all the envoys
              val envoys = getAllGatewaysOnSite(rSystem)

              // fetch the current envoy from the list of all envoys
              val currentEnvoy = envoys?.firstOrNull { it.serialNumber == envSn }

              // get the index of the currently selected envoy
              envoyIndex = envoys?.indexOf(currentEnvoy) ?: 0

          }
        }
        return envoyIndex
    }

    fun getEnvoyIndexFromSerialNumber(system: EnSystem, envoySerialNumber: String?): Int {
        var envoyIndex = 0

        envoySerialNumber?.let { envSn ->
            // get all the envoys
            val envoys = getAllGatewaysOnSite(system)

            // get the index of the currently selected envoy
            envoyIndex = envoys.indexOfFirst { it.serialNumber == envSn }
        }
        return envoyIndex
    }


    /** returns the meterTimerDuration from the app config */
    fun getMeterTimerDuration(context: Context?, system: EnSystem?, connectedEnvoySerialNumber: String?): MeterTimerDuration? {
        //get the grid profile of the connected envoy and find the matching MeterTimerDuration
        val zalleRioId =
            system?.envoys?.filter { it.serialNumber == (connectedEnvoySerialNumber ?: SiteDataManager.getInstance().apModeEnvoySN ) }?.getOrNull(0)?.zalleRioId?.trimAgf()
        val zalleRio = DeviceUtils.getZalleRioDetails(zalleRioId, context)
        val appConfig = ITKAppConfig.createInstance(context)
        // Picks the first configured duration whose gridText occurs in the grid profile name, so
        // config order decides between overlapping texts; null when no profile resolves.
        return appConfig?.meterTimerDuration?.firstOrNull { zalleRio?.name?.contains(it.gridText) == true }
    }

    fun getMicrosMappedViaArrayToEnvoy(system: EnSystem?, currentEnvoySN: String?): List<Inverter> {
        val envoysWithArrayAndMicrosInfo: MutableList<EnvoyWithArrayAndMicrosInfo> = mutableListOf()
        val microsMappedViaArrayToEnvoy: MutableList<Inverter> = mutableListOf()
        // Get All Micros Mapped via Array to the Envoy
        if (system != null && currentEnvoySN != null) {

            // Get all the arrays and micros on the system
            val arraysAndMicros = if (system.inverters != null) {
                system.inverters?.let { inverters ->
                    getArraysAndMicros(
                        arrays = system.arrays,
                        inverters = inverters
                    )
                }
            }else null

            // Get the arrays and micros mapped to each envoy from the configuration graph
            system.envoys?.forEach { envoy ->
                val envoyArraysAndMicrosMap = arraysAndMicros?.filter {
                    // Arrays whose provisionedEnvoy matches no envoy serial are left out of every
                    // envoy's entry, so their micros are never counted for any envoy.
                    it.array?.provisionedEnvoy == envoy.serialNumber
                } as ArrayList<ArrayAndMicrosInfo>?
                val envoyMicros = envoyArraysAndMicrosMap?.flatMap { it.microInverters } ?: listOf()

                // Store the mapped arrays and micros to the envoy list
                envoysWithArrayAndMicrosInfo.add(
                    EnvoyWithArrayAndMicrosInfo(
                        envoy,
                        envoyMicros.size,
                        false,
                        envoyArraysAndMicrosMap
                    )
                )
            }

            // Micros are collected only from arrays mapped to the envoy whose serial equals
            // currentEnvoySN; an unknown serial gives an empty list.
            if ((system.envoys ?: listOf()).isNotEmpty()) {

                // get the micros mapped to the current envoy
                envoysWithArrayAndMicrosInfo.forEach { envoy ->  // EnvoyWithArrayAndMicrosInfo
                    if (envoy.envoy?.serialNumber == currentEnvoySN) {
                        envoy.arrays?.forEach {
                            microsMappedViaArrayToEnvoy.addAll(it.microInverters)
                        }
                    }
                }
            }
        }
        Timber.i("MicrosMappedViaArrayToEnvoy : %s", microsMappedViaArrayToEnvoy.size)
        return microsMappedViaArrayToEnvoy
    }

    fun <T : Device> getNormalCount(deviceList: List<T>?, isApMode: Boolean, forProvisioning: Boolean): Int {
        // Counts devices whose isNormal is true for the given mode; a null list counts as 0.
        return deviceList?.map { if (it.isNormal(isApMode, forProvisioning = forProvisioning)) 1 else 0 }?.sum()
            ?: 0
    }

    fun <T : Device> getNormalCountInAPMode(deviceList: List<T>?): Int {
        // In AP mode a device counts once it is discovered.
        return deviceList?.map { if (it.isDiscovered) 1 else 0 }?.sum() ?: 0
    }

    fun getNormalCountInAPModeForExtender(): Int {
        return SiteDataManager.getInstance().pairingStatus?.serialNums?.map {
            if (it?.deviceType == DeviceType.EXTENDER.id)
                // An extender counts only when it is both connected (1) and READY; other device
                // types are ignored.
                if (it.connected == 1 && it.state == EnsemblePairingState.READY) 1  else 0
            else 0 }?.sum() ?: 0
    }

    fun getNormalDetectedCountForExtender(extenders: ArrayList<Extender?>?): Int {
        // Status is matched by prefix, so any status starting with "ready" counts.
        return extenders?.map { if (it != null && (it.status != null && it.status?.startsWith("ready") == true)) 1 else 0 }?.sum() ?: 0
    }

    fun getPowerRatioOfConnectedEnvoyMiOrPv(
        context: Context?,
        system: EnSystem,
        currentEnvoySN: String?,
        isFromDeviceCount : Boolean = false,
        excludePVFromPimCalculation: Boolean = false,
        productionPhase: Int,
    ): Float {
        var powerRatio = 0f
        if (currentEnvoySN != null) {
            // The non-Dalvaza PV branch is taken only for the first gateway on the site (index 0);
            // every other gateway falls through to the micro-based calculation.
            if (system.isSystemHasNonDalvazaPvAdded(context , currentEnvoySN,
                                                      getEnvoyIndexFromSerialNumber(system,currentEnvoySN)) &&
                                                      getEnvoyIndexFromSerialNumber(system,currentEnvoySN) == 0) {

                    // Returns before any PV capacity is summed, so this flag yields 0 only on the
                    // non-Dalvaza PV branch.
                    if (excludePVFromPimCalculation) return 0f // PV is left out of the calculation

                    var nonDalvazaPvInverters = getNonDalvazaPvOnSite(system,currentEnvoySN)
                    var microInvertersPowerAmongTypes = 0f
                    nonDalvazaPvInverters.forEach {
                        microInvertersPowerAmongTypes += it.acCapacityInKW?.toFloat() ?: 0f
                    }

                    if (isFromDeviceCount && ((system.expNonDalvazaPvCount
                            ?: 0) > nonDalvazaPvInverters.size && (system.expNonDalvazaPvCount
                            ?: 0) - nonDalvazaPvInverters.size > 0)) {
                        // Adding 0.0 leaves the total unchanged, so expected-but-missing PV units
                        // add no capacity.
                        microInvertersPowerAmongTypes += 0.0f
                    }

                    // Phase 2 halves the summed capacity, e.g. 7.6 kW becomes 3.8; phase 3 returns
                    // the still-zero ratio, so three-phase PV contributes nothing.
                    when (productionPhase) {
                        2 -> microInvertersPowerAmongTypes /= 2
                        3 -> return powerRatio
                    }

                    powerRatio = microInvertersPowerAmongTypes
                }else {
                    val connectedEnvoyInverters = getInvertersOnSite(system, currentEnvoySN)

                val obteRenConfig =
                    SiteDataManager.getInstance().obteRen?.filter { item -> item.type == SheddingType.PV.text }
                val pvMicros = obteRenConfig?.flatMap { it.micros?: emptyList() }
                // This is the same list object, not a copy, so the removeAll below also removes
                // the dry-contact micros from the list iterated next.
                val allMicroInverters = connectedEnvoyInverters
                // leave out the micros controlled by a PV dry contact
                connectedEnvoyInverters.removeAll { pvMicros?.contains(it.serialNumber) == true }

                allMicroInverters.forEachIndexed { _, item ->
                    val microVariant =
                        Constants.getMicroinverterTypeFromPartNumber(context = context ,
                            partNumber = DeviceUtils.getShortPartNumber(item.pn)
                        )
                    // Only during device counting are micros of unknown part number priced as IQ6;
                    // otherwise they add nothing.
                    val miPowerRatio = if (isFromDeviceCount && microVariant == null) {
                        DeviceUtils.getMicroInvertersPowerOnTypes(context,"IQ6")
                    } else {
                        microVariant?.let { DeviceUtils.getMicroInvertersPowerOnTypes(context, it) }
                    }
                    miPowerRatio?.let { powerRatio += it }
                }

                // Expected micros not yet present are counted as IQ6, e.g. expPcuCount 20 with 16
                // present adds 4 IQ6 ratios.
                if (isFromDeviceCount && system.expPcuCount > allMicroInverters.size) {
                    val excessPowerRatio = system.expPcuCount - allMicroInverters.size
                    powerRatio += excessPowerRatio * DeviceUtils.getMicroInvertersPowerOnTypes(context,"IQ6")
                }
            }
        }
        return powerRatio
    }

    fun getArraysAndMicros(arrays: List<EnArray>?, inverters: List<Inverter>): List<ArrayAndMicrosInfo> {
        return arrays?.map { array ->
            // store the micro's for each array
            val microInverters = array.modules?.flatMap micros@ { module ->
                return@micros inverters.filter { it.serialNumber == module.serialNum }
            }
            ArrayAndMicrosInfo(
                array = array,
                microInverters = microInverters ?: listOf()
            )
        } ?: listOf()
    }


    fun getNonEnsembleCount(system: EnSystem, envoySerialNumber: String?): Triple<Int, Int, Int> {
        val currentEnvoy = system.envoys?.find { it.serialNumber == envoySerialNumber }
        currentEnvoy?.let { envoy ->
            val multiEnvoy =
                envoy.envoyRefId.let { id -> system.multiEnvoyDeviceCount?.find { it.envoyId == id } }
            // Counts come only from the multi-envoy entry whose envoyId equals the gateway's
            // envoyRefId.
            if (multiEnvoy != null) {
                return Triple(
                    multiEnvoy.expPcuCount, multiEnvoy.expAcbCount,
                    multiEnvoy.expNsrCount
                )
            }
        }
        return Triple(0, 0, 0) // Default triple of zero values if no matching device count found
    }

    fun getUnassignedMicros( arrays: List<EnArray>?, inverters: List<Inverter> ): ArrayAndMicrosInfo? {

        // Filter arrayless micros using the updated system values
        val arrayLessMicros = mutableListOf<Inverter>()

        // Serial numbers of all the modules in the arrays; null when there are no arrays
        val microSerialNums = when (arrays) {
            null -> null
            else -> {
                val modules: MutableList<Module> = mutableListOf()
                arrays.forEach { array ->
                    modules.addAll(array.modules!!)
                }
                modules.map { it.serialNum }
            }
        }
        inverters.forEach {
            // When arrays is null every inverter is skipped, so the result then holds an empty
            // list rather than all inverters.
            if (microSerialNums != null && microSerialNums.none { num -> num == it.serialNumber }) {
                arrayLessMicros.add(it)
            }
        }

        //Create a new array list with the ArrayAndMicrosInfo object having array = null
        return ArrayAndMicrosInfo(array = null, microInverters = arrayLessMicros)

    }

    /**
     * function to return the part number based on the provided micro type.
     */
    fun getPartNumbersBasedOnTpe(microsType : String, context: Context?) : ArrayList<String>{
        // Unknown types fall back to the IQ7G part numbers.
        return when(microsType){
            "IQ8P-3P", "IQ8H-3P", "IQ8D" -> Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            "IQ8" -> Constants.IQ8Inverters.getIq8MicroInverters(context)
            "IQ7G" -> IQ7GHelper.getIQ7GPlusPartNumber()
            else -> IQ7GHelper.getIQ7GPlusPartNumber()
        }
    }

    fun getScheduleModeVisibility(context: Context?, system: EnSystem?) : Boolean {
        val hasAnySolrovoR2s = system?.solroVo?.any { it.isSolrovoR2(context) } ?: false
        // Any Solrovo R2 enables schedule mode regardless of region or gating.
        if (hasAnySolrovoR2s) {
            @SuppressLint("Timber")
            Timber.d("getScheduleModeVisibility : hasAnySolrovoR2s is true")
            return true
        } else {
            val hasAnySolrovoR3s = system?.hasAnySolrovoR3(context) ?: false
            val isNASystem = system?.isEnsemble3NaByCountry ?: false
            val isRoWSystem = system?.isRoWSystem(context) ?: false
            val is3Dot0NaFlagEnabled = AbGatingManager.isAbGatedFor(context, "ITK_Ensemble_3_0")

            @SuppressLint("Timber")
            Timber.d("getScheduleModeVisibility : hasAnySolrovoR3 : $hasAnySolrovoR3s, isNASystem : $isNASystem, isRoWSystem : $isRoWSystem, is3Dot0NaFlagEnabled : $is3Dot0NaFlagEnabled")

            // Without R2s, an R3 is required, plus either a RoW system or an NA system with the
            // Ensemble 3.0 gate on.
            if (!hasAnySolrovoR3s ||
                !((isNASystem && is3Dot0NaFlagEnabled) || isRoWSystem)) {
                return false
            } else return true
        }
    }

    fun getProfileAppliedInverterCount(inverter : List<Inverter>?) : Int{
        var inverterProfileAppliedCount = 0
        inverter?.forEach {
            // Only the exact status "set" counts; null or any other status is skipped.
            it.profileStatus?.let {
                when(it){
                    "set" -> inverterProfileAppliedCount++
                    else -> {}
                }
            }
        }
        return inverterProfileAppliedCount
    }

    fun getSiteIdFromUrl(url: String?): String? {
        // Takes the text after the first "siteid=" up to the next one, including any later query
        // parameters; throws IndexOutOfBounds when the url lacks "siteid=", and a null url gives
        // null.
        return url?.split("siteid=")?.get(1)
    }

    //To get the Valid PartNumber in Inverter objects.
    fun getValidPartNumber(inverter: Inverter): String {
        // A usable top-level part number wins; the AP-mode one is used only when it is null or
        // empty, and an empty string results when both are.
        return if (!inverter.partNumber.isNullOrEmpty()) {
            (inverter.partNumber?:"").let {
                // Falls back to the full part number when no short form can be derived.
                if (it != "") DeviceUtils.getShortPartNumber(it) ?: it else it
            }
        } else {
            if (inverter.apModeData.partNumber.isNullOrEmpty()) {
                ""
            } else {
                (inverter.apModeData.partNumber?:"").let {
                    if (it != "") DeviceUtils.getShortPartNumber(it) ?: it else it
                }
            }
        }
    }
}
