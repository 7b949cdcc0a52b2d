package com.dalvaza.installer.utils.system

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.system.PermitDetails.PermitDetailsConfig
import com.dalvaza.installer.model.data.ArrayAndMicrosInfo
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.ObteRenTypeForENSROW3System
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.Module
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceType
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.LoadControlUtils
import javax.inject.Inject
import kotlin.math.max
import timber.log.Timber

class SystemUtils @Inject constructor() {

    /**
     * Counts the devices flagged as communicating in non-AP mode. A null list gives 0.
     */
    fun <T : Device> getDevicesCommunicatingCountInNonApMode(devices : List<T>?) : Int {
        devices?.let {
            var count = 0
            it.forEach { device ->
                if (device.isCommunicatingInNonApMode) {
                    count = count.plus(1)
                }
            }
            return count
        } ?: return 0
    }


    /**
     * Returns null when every date and the AHJ are empty, false when all five are filled, and true
     * when only some are filled. Dates stored as 0 are first rewritten to null on the passed
     * object, which changes the caller's config. A null config returns true, because
     * permitAHJ?.isEmpty() is not true.
     */
    fun checkIfInstallationDetailsAllFieldsEmpty(permitDetailsConfig: PermitDetailsConfig?) : Boolean? {

        if(permitDetailsConfig?.contractSignedDate != null && permitDetailsConfig?.contractSignedDate == 0L){
            permitDetailsConfig?.contractSignedDate = null
        }
        if(permitDetailsConfig?.permitSubmissionDate != null && permitDetailsConfig?.permitSubmissionDate == 0L){
            permitDetailsConfig?.permitSubmissionDate = null
        }
        if(permitDetailsConfig?.permitCompleteDate != null && permitDetailsConfig?.permitCompleteDate == 0L){
            permitDetailsConfig?.permitCompleteDate = null
        }
        if(permitDetailsConfig?.hardwareInstallationDate != null && permitDetailsConfig?.hardwareInstallationDate == 0L){
            permitDetailsConfig?.hardwareInstallationDate = null
        }

        // An AHJ that is null, not just empty, fails this test, so such a config falls through to
        // true.
        if(permitDetailsConfig?.contractSignedDate == null && permitDetailsConfig?.permitSubmissionDate == null &&
            permitDetailsConfig?.permitCompleteDate == null && permitDetailsConfig?.hardwareInstallationDate == null &&
            permitDetailsConfig?.permitAHJ?.isEmpty() == true){
            return null
        }
        else if(permitDetailsConfig?.contractSignedDate != null && permitDetailsConfig?.permitSubmissionDate != null &&
            permitDetailsConfig?.permitCompleteDate != null && permitDetailsConfig?.hardwareInstallationDate != null &&
            ( permitDetailsConfig?.permitAHJ?.isNotEmpty() == true)){
            return false
        }
        return true
    }

    /**
     * Same 0-to-null rewrite as above, which also changes the caller's object. Returns false as
     * soon as any date or a non-empty AHJ is present. A null config counts as empty and returns
     * true.
     */
    fun checkIfInstallationDetailsEmpty(permitDetailsConfig: PermitDetailsConfig?): Boolean {
        if (permitDetailsConfig?.contractSignedDate != null && permitDetailsConfig?.contractSignedDate == 0L) {
            permitDetailsConfig?.contractSignedDate = null
        }
        if (permitDetailsConfig?.permitSubmissionDate != null && permitDetailsConfig?.permitSubmissionDate == 0L) {
            permitDetailsConfig?.permitSubmissionDate = null
        }
        if (permitDetailsConfig?.permitCompleteDate != null && permitDetailsConfig?.permitCompleteDate == 0L) {
            permitDetailsConfig?.permitCompleteDate = null
        }
        if (permitDetailsConfig?.hardwareInstallationDate != null && permitDetailsConfig?.hardwareInstallationDate == 0L) {
            permitDetailsConfig?.hardwareInstallationDate = null
        }

        if (permitDetailsConfig?.contractSignedDate != null) {
            return false
        }
        if (permitDetailsConfig?.permitSubmissionDate != null) {
            return false
        }
        if (permitDetailsConfig?.permitCompleteDate != null) {
            return false
        }
        if (permitDetailsConfig?.hardwareInstallationDate != null) {
            return false
        }
        if (permitDetailsConfig?.permitAHJ?.isNotEmpty() == true) {
            return false
        }
        return true
    }

    /**
     * Looks up whether offline scanning is restricted for a device type in the app config. HEMS is
     * always restricted. Unlisted types, a null context, a missing config or a missing
     * restrict_offline_scan entry all give false.
     */
    fun checkIfOfflineScanRestricted(context: Context?, deviceType: DeviceType) : Boolean {
            context?.let {
                ITKAppConfig.createInstance(it)?.let { itkConfig ->
                    itkConfig.restrict_offline_scan?.let { offlineScanRestrictions ->
                        return when(deviceType) {
                            DeviceType.MICRO_INVERTERS -> offlineScanRestrictions.PCU
                            DeviceType.Q_RELAY -> offlineScanRestrictions.NSRB
                            DeviceType.AC_BATTERIES -> offlineScanRestrictions.ACB
                            DeviceType.ENCHARGE -> offlineScanRestrictions.ENC
                            DeviceType.SOLROVO -> offlineScanRestrictions.ENP
                            DeviceType.LOAD_CONTROL_KIT -> offlineScanRestrictions.LCK
                            DeviceType.NON_DALVAZA_PV -> offlineScanRestrictions.NEPV
                            DeviceType.EXTENDER -> offlineScanRestrictions.EXT
                            DeviceType.ENVOY -> offlineScanRestrictions.EMU
                            DeviceType.GENERATOR -> offlineScanRestrictions.GEN
                            // The integrator gateway shares the envoy's EMU flag.
                            DeviceType.INTEGRATOR_GATEWAY -> offlineScanRestrictions.EMU
                            DeviceType.HEMS -> true
                            else -> {
                                false
                            }
                        }
                    }
                }
            }
            return false
        }


    /*
      ** This function is to identify scanned input is microinverter or random string.
      ** If there are new microinverter models required to be updated based on the serial number, the values in Constants should be updated.
      */
    fun checkMicroinverterBasedOnSerialNumber(scannedInput: String, type: String, context: Context?): Boolean {
        Timber.i("scannedInput : %s", scannedInput)
        val keys = when (type) {

            "IQ8H-3P" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            "IQ8P-3P" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            "IQ8" -> {
                Constants.IQ8Inverters.getIq8MicroInverters(context)
            }

            "IQ8D" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            else -> listOf<String>()
        }
        try {
            if (scannedInput.length > 12) {
                for (i in keys) {
                    if (scannedInput.trim().endsWith(i)) {
                        Timber.i("is${type}MicroInverter : %s", true)
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
        return false
    }

    /**
     * For IQ8 a suffix match is enough. The other types need an exact match with a listed part
     * number. Unknown types give false.
     */
    fun checkMicrosBasedOnPartNumber(scannedPartNumber: String, type: String, context : Context?): Boolean {
        val models = when (type) {

            "IQ8H-3P" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            "IQ8P-3P" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            "IQ8" -> {
                Constants.IQ8Inverters.getIq8MicroInverters(context)
            }

            "IQ8D" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            else -> {
                listOf()
            }
        }
        if (type.equals("IQ8") == true) {
            // Special handling for IQ8 models: check whether the scanned part number ends with any IQ8 part number
            models.forEach { partNumber ->
                if (scannedPartNumber.endsWith(partNumber)) return true
            }
            return false
        }
        else{
            models.forEach {
                if(it == scannedPartNumber){
                    return true
                }
            }
        }
        return false

    }

    /**
     * True only when all five permit fields are equal. permitAHJ is compared by value with !=.
     */
    fun compareSolarStorage(solar: PermitDetailsConfig, storage: PermitDetailsConfig): Boolean {
        if (solar.contractSignedDate != storage.contractSignedDate) {
            return false
        }
        if (solar.permitAHJ != storage.permitAHJ) {
            return false
        }
        if (solar.permitCompleteDate != storage.permitCompleteDate) {
            return false
        }
        if (solar.permitSubmissionDate != storage.permitSubmissionDate) {
            return false
        }
        if (solar.hardwareInstallationDate != storage.hardwareInstallationDate) {
            return false
        }
        return true
    }

    /**
     * Any type starting with "M" is shown as "M Series". A null type is shown as "NA", and any
     * other type is returned as it is.
     */
    fun formatMicrosForDisplay(type: String?): String {
        if (type == null) {
            return "NA"
        }
        return if (type.startsWith("M")) {
            "M Series"
        } else {
            type
        }
    }

    /**
     * For each array, collects the inverters whose serial number matches a module serial in that
     * array. The toSet call drops duplicate inverter entries first. An inverter can appear under
     * more than one array if its serial is in several.
     */
    fun getArraysAndMicros(arrays: List<EnArray>?, inverters: List<Inverter>): List<ArrayAndMicrosInfo> {
        val inverterSerialNumbers = inverters.toSet()
        val list = ArrayList<ArrayAndMicrosInfo>()
        arrays?.forEach { enArray ->
            val invertersOfArrays = ArrayList<Inverter>()
            inverterSerialNumbers.forEach { serialNumber ->
                val isInverterPresent = enArray.modules?.any { module ->
                    module.serialNum == serialNumber.serialNumber
                } ?: false
                if (isInverterPresent) {
                    invertersOfArrays.add(serialNumber)
                }
            }
            // The list stays null when the array has no modules list, and is empty when modules
            // exist but none has a serial. Downstream code can therefore tell "no modules" apart
            // from "no serialised modules".
            var singlePanelList: ArrayList<Module>?=null
            if (enArray.modules != null) {
                singlePanelList = java.util.ArrayList()
                enArray.modules?.forEach {
                    if (it.serialNum != null) {
                        singlePanelList!!.add(it)
                    }
                }
            }
            list.add(ArrayAndMicrosInfo(enArray, invertersOfArrays, singlePanelList))
        }
        return list
    }


    /**
     * Capacity is chosen from the ensemble type taken from the part number. When the type is not
     * recognised, it falls back by system category: micro and ACB battery systems give 3500,
     * everything else gives 3360.
     */
    fun getCapacityForEncharge(
        context: Context?,
        systemCategory: SystemCategory?,
        partNumber: String?
    ): Int {
        val shortPartNumber = partNumber?.let { DeviceUtils.getShortPartNumber(it) }
        val ensChargeType =    DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, partNumber, DeviceType.ENCHARGE)
        Timber.i("Encharge Capacity - pn: $shortPartNumber, partNumber: $partNumber, category : $systemCategory, type: $ensChargeType")
        var enchargeCapacity = 3360
        when(ensChargeType) {
            EnsembleDeviceType.ENCHARG_IQ5P -> {
                enchargeCapacity = 3360
            }
            EnsembleDeviceType.ENCHARG_IQ5P_NA -> {
                enchargeCapacity = 3500
            }
            EnsembleDeviceType.ENCHARG_IQ10 -> {
                enchargeCapacity = 4960
            }
            EnsembleDeviceType.ENCHARG_IQ10_INTL -> {
                enchargeCapacity = 4960
            }
            else ->{
                when(systemCategory){
                    SystemCategory.MICRO_BATTERY ->{
                        enchargeCapacity = 3500
                    }
                    SystemCategory.ACB_BATTERY ->{
                        enchargeCapacity = 3500
                    }
                    else -> {
                        enchargeCapacity = 3360
                    }
                }
            }
        }
        return enchargeCapacity
    }

    /**
     * Maps NC1/NC2/NO1/NO2 names to IO1 to IO4, in that order. Any other name maps to IO1.
     */
    fun getAuxNameForEnsemble30RowSystem(configData: ObteRenConfigData): String {
        when(configData.name){
            ObteRenType.NC1.text -> {
                return ObteRenTypeForENSROW3System.IO1.text
            }
            ObteRenType.NC2.text -> {
                return ObteRenTypeForENSROW3System.IO2.text
            }
            ObteRenType.NO1.text -> {
                return ObteRenTypeForENSROW3System.IO3.text
            }
            ObteRenType.NO2.text -> {
                return ObteRenTypeForENSROW3System.IO4.text
            }
            else -> {
                return ObteRenTypeForENSROW3System.IO1.text
            }
        }
    }

    /**
     * Builds a comma-separated summary such as "3 microinverters, 1 encharge," of expected device
     * counts for one envoy. The order of the parts is fixed: micros, string inverters, Q relays,
     * encharges, enpowers, load control kits, generators, AC batteries, extenders. Zero counts are
     * left out. Solrovo and generator always use the singular string.
     */
    fun getDeviceCountMessage(context: Context,enSystem: EnSystem?, envoyIndex: Int) : String{
        var deviceCountMessage = ""
        // The filter takes the first entry whose envoyId matches envoyIndex. If no entry matches,
        // get(0) on the empty list throws, so callers must pass an index that is present.
        val deviceCount = enSystem?.multiEnvoyDeviceCount?.filter {
            it.envoyId == envoyIndex
        }?.get(0)

        if(enSystem != null) {
            deviceCount?.let {
                val pcuCount = deviceCount.expPcuCount
                val acbCount = deviceCount.expAcbCount
                val nsrCount = deviceCount.expNsrCount
                val enchargeCount = deviceCount.expEnchargeCount
                val solrovoCount = deviceCount.expSolrovoCount
                // The load control kit count is the larger of the expected count and the kits
                // active in the system. With 1 expected and 2 active, "2" is shown.
                val lckCount = max(
                    deviceCount.expLckCount,
                    LoadControlUtils.getActiveLoadControlKits(enSystem)
                )
                val generatorCount = deviceCount.expGeneratorCount
                val extenderCount = deviceCount.expExtenderCount
                val thirdPartyPVCount = deviceCount.expThirdPartyPvCount
                // This first step starts the message over, using "" in the else branch, so nothing
                // from before carries in. Every later step appends to the running text.
                deviceCountMessage = if (pcuCount > 0) {
                    deviceCountMessage + "$pcuCount " + context.getString(
                        if (pcuCount > 1) R.string.microinverters
                        else R.string.microinverter
                    ) + ", "
                } else ""
                deviceCountMessage = if (thirdPartyPVCount > 0) {
                    deviceCountMessage + "$thirdPartyPVCount " + context.getString(
                        if (thirdPartyPVCount > 1) R.string.string_inverters
                        else R.string.string_inverter
                    ) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (nsrCount > 0) {
                    deviceCountMessage + "$nsrCount " + context.getString(
                        if (nsrCount > 1) R.string.q_relays
                        else R.string.q_relay
                    ) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (enchargeCount > 0) {
                    deviceCountMessage + "$enchargeCount " + context.getString(
                        if (enchargeCount > 1) R.string.encharges
                        else R.string.encharge
                    ) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (solrovoCount > 0) {
                    deviceCountMessage + "$solrovoCount " + context.getString(R.string.solrovo) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (lckCount > 0) {
                    deviceCountMessage + "$lckCount " + context.getString(
                        if (lckCount > 1) R.string.load_control_kits
                        else R.string.load_control_kit
                    ) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (generatorCount > 0) {
                    deviceCountMessage + "$generatorCount " + context.getString(R.string.generator) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (acbCount > 0) {
                    deviceCountMessage + "$acbCount " + context.getString(
                        if (acbCount > 1) R.string.ac_batteries
                        else R.string.ac_battery
                    ) + ", "
                } else  deviceCountMessage
                deviceCountMessage = if (extenderCount > 0) {
                    deviceCountMessage + "$extenderCount " + context.getString(
                        if (extenderCount > 1) R.string.extenders
                        else R.string.extender
                    ) + ", "
                } else deviceCountMessage
            }
        }
        if(deviceCountMessage != ""){
            // Only trailing whitespace is removed. The last part still ends in a comma, so "2
            // microinverters, " becomes "2 microinverters,".
            deviceCountMessage = deviceCountMessage.trimEnd()
        }
        return deviceCountMessage
    }
}
