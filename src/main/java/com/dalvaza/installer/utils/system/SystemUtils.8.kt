package com.dalvaza.installer.utils.system

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.model.data.state.isNem3Site
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceType
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlin.Pair
import timber.log.Timber

object SystemUtils {

    fun isEnsembleCompatibleEnvoy(envoyPartNumber: String?, context: Context): Boolean {
        envoyPartNumber?.let {
            // A part number with no recognised short form is treated as compatible, the same as a
            // null part number.
            val shortPartNum = DeviceUtils.getShortPartNumber(it) ?: return true
            return Constants.MSeriesEnvoy.getMSeriesEnvoy(context)?.contains(shortPartNum) == true ||
                    Constants.IQEnvoy.getIQEnvoy(context)?.contains(shortPartNum) == true ||
                    Constants.EnsembleROWEnvoy.getEnsembleROWEnvoy(context)?.contains(shortPartNum) == true ||
                    Constants.Ensemble3Dot0Envoy.getEnsemble3Dot0Envoy(context)?.contains(shortPartNum) == true
        } ?: return true
    }

    fun isEnsembleGateway(system: EnSystem?): Boolean {
        // The gateway entry is the one with envoy id 0
        val gatewayEnvoy =
            system?.multiEnvoyDeviceCount?.firstOrNull { it.envoyId == 0 }
        return (gatewayEnvoy?.expSolrovoCount ?: 0) > 0
                || (gatewayEnvoy?.expEnchargeCount ?: 0) > 0
                || (gatewayEnvoy?.expGeneratorCount ?: 0) > 0
                || (gatewayEnvoy?.expLckCount ?: 0) > 0
    }

    fun isGenMeterEnabled(context: Context): Pair<Boolean, Boolean> {
        // The generator list must be non-null too; the first value says a generator meter can
        // exist, the second whether it is switched on.
        if(SiteDataManager.getInstance().site != null &&
            SiteDataManager.getInstance().site!!.doesSolrovoConfigurationAllowGeneratorMeter(context)
            && SiteDataManager.getInstance().site!!.generators != null){
            val isGenMeterEnabled = SiteDataManager.getInstance().site?.isGeneratorMeterEnabled ?: false
            Timber.d("Generator Available and isGenMeterEnabled : $isGenMeterEnabled")
            return Pair(true, isGenMeterEnabled)
        }
        Timber.d("Generator Not Available and Gen Meter Not Enabled..")
        return Pair(false, false)
    }


    fun isGeneratorPricingFlow(context: Context, siteId: Long?): Boolean {
        // With the paywall gate off, the pricing flow never applies regardless of site config.
        if (!AbGatingManager.isAbGatedFor(
                context,
                "ITK_Generator_Paywall"
            )
        ) return false
        val config = ITKAppConfig.createInstance(context)
        // A null exemption list yields null, not false, so the flow stays off; a null siteId is
        // looked up like any other value.
        return config != null && config.sitesGeneratorPaymentNotRequired?.contains(siteId) == false
    }

    /**
     * Validates if the provided system & AP mode satisfies the MID override feature eligibility criteria
     */
    fun isMIDOverrideFeatureCheckAllowed(system: EnSystem?, isApMode: Boolean?): Boolean {
        // A null AP-mode flag is treated as not eligible, same as false.
        isApMode ?: return false
        return if (isApMode) {
            system?.isSystemHasSolrovo == true
        } else false
    }

    fun isMseriesParamOverrideRequired(system: EnSystem?, envoyData: PhysicalEnvoy?, context: Context): Boolean {
        if (system != null && envoyData != null) {
            // Enpowers are looked up by the connected envoy's serial; none attached means no
            // override.
            val hasConnectedEnpowers = system.getEnpowersOfConnectedEnvoy(envoyData.device?.serialNumber).isNotEmpty()
            if (hasConnectedEnpowers) {
                // A null part number passes null to contains, which matches nothing, so the envoy
                // is not M Series.
                val isMSeriesEnvoy = Constants.MSeriesEnvoy.getMSeriesEnvoy(context)?.contains(envoyData.device?.partNumber?.let { DeviceUtils.getShortPartNumber(it) }) == true
                if (isMSeriesEnvoy && EnvoyHelper.getSoftwareVersion(envoyData).let { isEnsembleMSeriesOverrideEligible(it) }) {
                    Timber.i("M Series Envoy with Solrovo [Ensemble] system, Override M Series parameters to Envoy..")
                    return true
                }
            }
        }
        Timber.i("Not required to override M Series parameters to Envoy..")
        return false
    }

    fun isMseriesSocScalingRequired(context: Context, system: EnSystem?, envoyPartNumber: String?, reportingEnvoy: String?): Boolean {
        var mSeriesSocScalingRequiredOrNot = false
        if (system != null) {
            // All three must hold: reporting envoy is Ensemble-capable, the part number is M
            // Series, and it has Enpowers; an empty part number is looked up as "".
            mSeriesSocScalingRequiredOrNot = system.isConnectedEnvoyEnsembleEnvoy(reportingEnvoy, context) == true
                    && Constants.MSeriesEnvoy.getMSeriesEnvoy(context)?.contains(DeviceUtils.getShortPartNumber(envoyPartNumber ?: "")) == true
                    && system.getEnpowersOfConnectedEnvoy(reportingEnvoy).isNotEmpty()
        }
        if (mSeriesSocScalingRequiredOrNot) Timber.i("Required to scale M Series SOC values") else Timber.i("Not required to scale M Series SOC values")
        return mSeriesSocScalingRequiredOrNot
    }

    fun isMultiEnvoySystem(system: EnSystem?): Boolean {
        // A null or single-entry envoy list is not multi-envoy.
        return system?.envoys?.let { envoyList ->
            envoyList.size > 1
        } ?: false
    }

    fun isNem3Supported(context: Context, system: EnSystem?): Boolean {
        return system?.let {
            // Exact match on "CA"; lowercase or a full state name will not count.
            val isInCalifornia = it.address?.state == "CA"
            val isNem3Site = it.isNem3Site
            val isNemABFlagEnabled = AbGatingManager.isAbGatedFor(context, "ITK_NEM_3_0")

            Timber.i("isNem3Supported: isInCalifornia $isInCalifornia isNem3Site $isNem3Site isNemABFlagEnabled $isNemABFlagEnabled")

            // A null system gives null, which == true maps to false.
            isInCalifornia && isNem3Site && isNemABFlagEnabled
        } == true
    }

    fun isNormal(device: Device?, considerLastReported: Boolean = false): Boolean {
        return try {
            // When deviceStatus is missing this falls back to SystemUtils' own toString(), which
            // matches no EnStatus constant, so valueOf throws and the catch returns false.
            val deviceStatus = device?.deviceStatus?.uppercase() ?: toString()
            val isNormal = EnStatus.valueOf(deviceStatus) == EnStatus.NORMAL
            // With considerLastReported, a NORMAL device also needs an envoy serial and
            // last-reported details.
            if (considerLastReported) {
                isNormal && device?.envoySerial != null && device?.lastReportedDetails != null
            } else {
                isNormal
            }
        } catch (e: Throwable) {
            false
        }
    }

    fun isPcsAbGatingFlagsEnabled(context: Context?): Boolean {
        return context?.let {
            // Any one of the three PCS gates enables the feature; a null context disables it.
            AbGatingManager.isAbGatedFor(it, "ITK_Allow_PV_Oversubsciption_Support") ||
            AbGatingManager.isAbGatedFor(it, "ITK_Allow_Encharge_Oversubsciption_Support") ||
            AbGatingManager.isAbGatedFor(it, "ITK_Agg_PCS_Limit")
        } ?: false
    }

    fun isPcsCompatibleEnvoy(envoyPartNumber: String?, context: Context): Boolean {
        envoyPartNumber?.let {
            val shortPartNum = DeviceUtils.getShortPartNumber(it)
            // Unlike isEnsembleCompatibleEnvoy, these lists are called without null-safe access.
            val iqEnvoy = Constants.IQEnvoy.getIQEnvoy(context).contains(shortPartNum)
            val ensemble3Dot0Envoy =
                Constants.Ensemble3Dot0Envoy.getEnsemble3Dot0Envoy(context).contains(shortPartNum)
            Timber.i("PCS Improvements: isPcsCompatibleEnvoy iqEnvoy: $iqEnvoy ensemble3Dot0Envoy: $ensemble3Dot0Envoy partNumber: $shortPartNum")
            return iqEnvoy || ensemble3Dot0Envoy
        } ?: return true
    }

    fun isPvInCompatibleForProvision(system: EnSystem?, type: String, connectedEnvoySerialNumber: String?, context: Context): Boolean {
        var result = false
        system?.let { enSystem ->
            val refId = enSystem.envoys?.firstOrNull { it.serialNumber == connectedEnvoySerialNumber }?.envoyRefId ?: 0
            if (isSingleEnvoy(enSystem)) {
                val inverterList = enSystem.inverters?.filter { it.envoyRefId == refId }
                var compatibleMicroCount = 0
                var incompatibleMicroCount = 0
                inverterList?.forEach { inverter ->
                    getPartNumbersBasedOnTpe(type, context)?.contains(getValidPartNumber(inverter)).let {
                        if (it == true) {
                            compatibleMicroCount++
                        } else {
                            incompatibleMicroCount++
                        }
                    }
                }
                Timber.i("Required Microinverter count $compatibleMicroCount type $type")
                return when (type) {
                    "IQ8H-3P", "IQ8P-3P", "IQ8D" -> {
                        // For the IQ8H-3P, IQ8P-3P and IQ8D types on a QD envoy, any incompatible
                        // micro blocks provisioning; on other envoys, any matching micro does.
                        when {
                            IQ8DUtils.isQDEnvoy(enSystem, connectedEnvoySerialNumber, context) && incompatibleMicroCount > 0 -> true
                            IQ8DUtils.isQDEnvoy(enSystem, connectedEnvoySerialNumber, context) -> false
                            compatibleMicroCount > 0 -> true
                            else -> false
                        }
                    }
                    else -> {
                        when {
                            // Mixed lists are flagged; an all-incompatible list is flagged only
                            // when the system also has unknown micros.
                            incompatibleMicroCount > 0 && systemHasUnknownMicroInverters(context, enSystem) -> true
                            incompatibleMicroCount > 0 && compatibleMicroCount > 0 -> true
                            else -> false
                        }
                    }
                }
            } else {
                val inverterList = enSystem.inverters?.filter { it.envoyRefId == refId }
                Timber.i("MicroInverter mapped to Envoy $inverterList")

                when (type) {
                    "IQ8H-3P", "IQ8P-3P", "IQ8D" -> {
                        // Only the first mapped inverter is checked; with no inverters this branch
                        // falls through and the method returns false.
                        inverterList?.firstOrNull()?.let {
                            return when {
                                IQ8DUtils.isQDEnvoy(enSystem, connectedEnvoySerialNumber, context)
                                        && Constants.getMicroinverterTypeFromPartNumber(context, DeviceUtils.getShortPartNumber(it.partNumber ?: "")) != type -> true
                                IQ8DUtils.isQDEnvoy(enSystem, connectedEnvoySerialNumber, context) -> false
                                else -> Constants.getMicroinverterTypeFromPartNumber(context, DeviceUtils.getShortPartNumber(it.partNumber ?: "")) != type
                            }
                        }
                    }
                    else -> {
                        var incompatibleMicroCount = 0
                        var compatibleMicroCount = 0

                        inverterList?.forEach { inverter ->
                            DeviceUtils.getShortPartNumber(inverter.partNumber ?: "")?.let {
                                if (checkMicrosBasedOnPartNumber(it, type, context)) compatibleMicroCount++ else incompatibleMicroCount++
                            }
                        }

                        // Only a mix of compatible and incompatible micros is flagged; a uniform
                        // list, either way, is not.
                        return incompatibleMicroCount > 0 && compatibleMicroCount > 0
                    }
                }
            }
        }
        // Reached only when system is null or the multi-envoy IQ8 branch finds no inverters, so
        // always false here.
        return result
    }

    fun isR1R2EnchargeAvailable(context: Context?, enSystem: EnSystem?): Boolean {
        return try {
            context?.run {
                val enchargeList = enSystem?.encharges?.map {
                    // A part number stored in preferences under the encharge serial takes
                    // precedence over the one on the device.
                    val enchargePartNumber = PreferencesManager.getInstance(context)?.retrieveValue(it.serialNumber) ?: it.partNumber
                    DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, enchargePartNumber, DeviceType.ENCHARGE)
                }
                // A null encharge list counts as zero R1/R2 units.
                val r1r2EnchargeCount = enchargeList?.count {
                    it == EnsembleDeviceType.ENCHARGE_R1 || it == EnsembleDeviceType.ENCHARGE_R2
                } ?: 0
                r1r2EnchargeCount > 0
            } ?: false
        } catch (e: java.lang.Exception) {
            Timber.e("exception while checking R1 R2 system${e.localizedMessage}")
            false
        }
    }

    fun isR2EnchargeAvailable(context: Context?, enchargeList: ArrayList<EnsembleDevice>): Boolean {
        return context?.run {
            // Uses the device's own part number only; preference overrides are not consulted here,
            // unlike isR1R2EnchargeAvailable.
            val mapped = enchargeList.map {
                DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                    context,
                    it.partNumber, DeviceType.ENCHARGE
                )
            }
            val r2EnchargeCount = mapped.count {
                it == EnsembleDeviceType.ENCHARGE_R2
            }
            r2EnchargeCount > 0
        } ?: false
    }
}
