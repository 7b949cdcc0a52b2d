/*
 * Decides whether dynamic tariff scheduling is supported by comparing an envoy firmware version
 * against a configured or default minimum. When the version passes, it checks the system's country
 * against the configured supported countries. The two public checks differ only in where the
 * firmware string comes from. Both funnel into one private check that logs each outcome through
 * Timber with a common prefix.
 */
package com.dalvaza.installer.model

import android.content.Context

import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils

import timber.log.Timber

class DynamicTariffHelperImpl(private val context: Context) : DynamicTariffHelper {

    companion object {
        private const val DYNAMIC_TARIFF_SCHEDULE_API_MIN_VERSION = "08.02.300"
    }

    /**
     * Returns false for a null version, a version below the minimum, a null country or config, or
     * a country absent from the list.
     */
    private fun isDtScheduleSupported(system: EnSystem?, envoyFirmwareVersion: String?): Boolean {
        var isSupported = false
        var isCurrentFirmwareGreaterThanOrEqualToMin = false

        if(envoyFirmwareVersion != null) {
            // createInstance is called on every check, so config changes are picked up without
            // caching here.
            val dynamicTariffCountries = ITKAppConfig.createInstance(context)?.dynamicTariffCountries
            // Without a configured minimum, the default API minimum version applies
            isCurrentFirmwareGreaterThanOrEqualToMin =
                EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                    Version(envoyFirmwareVersion),
                    dynamicTariffCountries?.minimumIqGwVersion ?: DYNAMIC_TARIFF_SCHEDULE_API_MIN_VERSION
                )

            if(isCurrentFirmwareGreaterThanOrEqualToMin) {
                // indexOf gives -1 when the country is absent, so >= 0 means membership, and ==
                // true turns any null in the chain into false.
                isSupported = system?.country?.let {
                    dynamicTariffCountries?.supportedCountries?.indexOf(it)
                }?.let { it >= 0 } == true
                log("is country supported for DtSchedule - $isSupported firmware version - $envoyFirmwareVersion")
            } else {
                log("Envoy firmware version does not support DtSchedule - $envoyFirmwareVersion")
            }
        } else {
            log("Envoy firmware version is null. Fallback to old Tariff API")
        }

        return isSupported
    }

    private fun log(message: String) {
        Timber.i("#DynamicTariff: $message")
    }

    override fun isDTScheduleSupportedByEnsembleEnvoy(system: EnSystem?): Boolean {
        // Takes the first envoy whose envoyRefId is 0; its swVersion is parsed before the shared
        // check.
        val envoyFirmwareVersion = SystemUtils.parseEnvoySwVersion(system?.envoys?.firstOrNull { it.envoyRefId == 0 }?.swVersion)
        return isDtScheduleSupported(system, envoyFirmwareVersion)
    }

    override fun isDtScheduleSupportedByConnectedEnvoy(system: EnSystem?): Boolean {
        // Firmware comes from the SiteDataManager singleton, so the passed system is consulted
        // only for its country.
        val envoyFirmwareVersion =  SiteDataManager.getInstance().envoyInfo?.firmwareVersion
        return isDtScheduleSupported(system, envoyFirmwareVersion)
    }
}
