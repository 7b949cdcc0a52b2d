package com.dalvaza.installer.utils.system

import android.content.Context
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.model.SerialAndPartNumber
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toUpCase
import kotlin.math.min
import timber.log.Timber

object SystemUtils {

    /**
     * true, if the system has unknown micros
     */
    fun systemHasUnknownMicroInverters(
        context: Context?,
        system: EnSystem?,
        connectedEnvoySerialNumber: String? = null
    ): Boolean {
        // An empty inverter list returns false at once. A null system or list falls through, the
        // loop does nothing and the count stays 0, which also gives false.
        if (system?.inverters?.isEmpty() == true) return false
        var unknownMicroCount = 0
        // With no matching envoy the ref id falls back to 0, so the filter below then keeps the
        // inverters whose envoyRefId is 0.
        val connectedEnvoyRefId = system?.envoys?.firstOrNull { it.serialNumber == connectedEnvoySerialNumber }?.envoyRefId ?: 0
        (if (connectedEnvoySerialNumber != null) {
            system?.inverters?.filter { inverter ->
                inverter.envoyRefId == connectedEnvoyRefId
            } ?: system?.inverters
        } else system?.inverters)?.forEach { inverter ->
            if (Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(inverter.partNumber.orEmpty())
                ) == Constants.M215MICROS.m215 && inverter.createdOffline
            ) {
                unknownMicroCount++
            }
        }
        Timber.i("Unknown micros count $unknownMicroCount")
        return unknownMicroCount > 0
    }

    fun updatedSocReading(
        value: Float,
        denominator: Float,
    ): String = min(100F, value / denominator * 3.36F).toString()

    fun hasMicroInverter(
        context: Context?,
        type: String,
        serialAndPartNumbers: List<SerialAndPartNumber>
    ): Boolean {
        return if (serialAndPartNumbers.isNotEmpty()) {
            // Every entry must map to a type containing type. One part number with no known type
            // makes the result false.
            serialAndPartNumbers.all { inverter ->
                Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(inverter.partNumber.orEmpty())
                )?.contains(type) == true
            }
        } else {
            false
        }
    }

    fun hasOtherMicroInverters(
        context: Context?,
        type: String,
        serialAndPartNumbers: List<SerialAndPartNumber>
    ): Boolean {
        // An empty list gives false, even though all() on an empty list would be true.
        return if (serialAndPartNumbers.isNotEmpty()) {
            // A part number without a known micro-inverter type counts as another type
            serialAndPartNumbers.all { inverter ->
                Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(inverter.partNumber.orEmpty())
                )?.contains(type)?.not() != false
            }
        } else {
            false
        }
    }

    fun hasMicroInverterOfType(
        context: Context?,
        type: String,
        system: EnSystem?,
        envoyIndex: Int
    ): Boolean? {
        if (system?.inverters?.any { it.envoyRefId == envoyIndex } == true) {
            // Runs only when at least one inverter has this envoyRefId, so the result is true if
            // any one of those inverters has a type containing type. A null type counts as not
            // matching.
            return system.inverters?.filter { it.envoyRefId == envoyIndex }?.any { inverter ->
                Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(inverter.partNumber.orEmpty())
                )?.contains(type) == true
            }
        }
        // Reached when the system or its inverter list is null, or no inverter has this
        // envoyRefId. None gives false, while a null system or list gives null, so callers can
        // tell "no inverters on this envoy" from "no data".
        return if (system?.inverters?.none { it.envoyRefId == envoyIndex } == true) {
            false
        } else null
    }

    fun checkWifiOrEthernetConnected(isWifiConnected: Boolean?, isEthernetConnected: Boolean?): Boolean {
        return isWifiConnected == true || isEthernetConnected == true
    }

    fun getNormalCountForExtender(count: Int): Int = count

    fun getNormalCountForGenerator(isDetected: Boolean): Int =
        if (isDetected) 1 else 0

    fun getNormalCountInAPModeForGenerator(): Int {
        return if (SiteDataManager.instance.site?.generatorDetectedAPMode == true) 1 else 0
    }

    fun isAnyCountPresent(system: EnSystem?): Boolean {
        // True when the count collection is non-null and not empty. It says nothing about the
        // values inside it.
        return system?.multiEnvoyDeviceCount.isNullOrEmpty().not()
    }

    fun isIQEnvoy(envoy: Envoy?, context: Context?): Boolean {
        if (envoy == null) return false
        return Constants.IQEnvoy.getIQEnvoy(context).contains(
            DeviceUtils.getShortPartNumber(
                envoy.partNumber.orEmpty()
            )
        )
    }

    fun isMSeriesEnsembleFirmwareUpdateRequired(
        system: EnSystem?,
        context: Context?
    ): Boolean = false

    fun isMaximumImportLimitingAllowed(context: Context?, system: EnSystem?): Boolean {
        if (system == null) return false

        return system.isMaximumImportLimitAvailableByCountry(context) && system.expEnchargeCount > 0
    }

    fun isPCSExportCompatible(context: Context?, system: EnSystem?): Boolean {
        if (system == null) return false

        return system.isEnsemble3NaByCountry() && (shouldShowMPUAvoidance(
            context,
            system
        ) || isEnchargeOverSubscriptionRequired(context, system) ||
                aggregatePelEnabled(context, system))
    }

    fun isRequiredGeneratorDataAvailable(generator: GeneratorSettings?): Boolean {
        val manufacturerAvailable = generator?.manufacturer
        val generatorType = generator?.generatorType
        return manufacturerAvailable != null && generatorType != null
    }

    fun isSingleEnvoy(system: EnSystem?): Boolean {
        return system?.envoys?.size == 1
    }

    fun isSystemActive(status: String?): Boolean {
        return if (status != null) {
            // Both sides are upper-cased, so any casing of "retired" counts as inactive. A null
            // status is also treated as inactive.
            status.toUpCase() != "retired".toUpCase()
        } else {
            false
        }
    }

    fun isTokenAssociatedGeneratorAvailable(generator: GeneratorSettings?): Boolean {
        val manufacturerAvailable = generator?.manufacturer
        val generatorType = generator?.generatorType
        // True only when a manufacturer is set and generatorType is still null. This is the
        // opposite case to isRequiredGeneratorDataAvailable, so at most one of the two holds.
        return manufacturerAvailable != null && generatorType == null
    }

    private fun isEnsembleMSeriesOverrideEligible(version: Version?): Boolean {
        // A null version compares as -1, so it is never eligible. A version equal to the ensemble
        // base version counts as eligible.
        return (
                version?.compareTo(
                    Version(
                        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE.baseVersion
                    )
                ) ?: -1
                ) >= 0
    }
}
