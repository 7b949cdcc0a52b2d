/*
 * Implements the shared checks using the AB gating manager, the app config, the support repository
 * and the EV charger repository. Dynamic tariff eligibility needs the system's country in the
 * config's supported list and gateway firmware at or above the configured minimum. The two PV-only
 * profile checks add AB gating and meter conditions. Video links come from the config's video
 * library.
 */
package com.dalvaza.installer.utils

import android.content.Context

import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.support.DocumentData
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.support.ISupportRepoInterface
import com.dalvaza.installer.view.support.videolibrary.model.Videos
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepo

/**
 * Common use case to organize all the Business logic
 */
class ITKCommonUseCase(
    private val context: Context,
    private val config: ITKAppConfig?,
    private val abGatingManager: AbGatingManager,
    private val supportRepo: ISupportRepoInterface,
    private val selreRoRepo: SelreRoRepo
) : IITKCommonUseCase {

    /**
     * Returns the URL of the first video whose tag and subtag both equal the given ones. A null
     * argument matches only a null field.
     */
    fun filterVideoWithSubTag(
        videosList: List<Videos>,
        tag: String?,
        subtag: String?
    ): String? = videosList.find { it.tag == tag && it.subtag == subtag }?.url

    override fun isABGatedFeatureEnabled(key: String) =
        abGatingManager.isAbGatedFor(context, key)

    fun isDynamicTariffCountry(system: EnSystem, context: Context): Boolean {
        val country = system.country
        val dynamicTariffCountries = config?.dynamicTariffCountries
        val dynamicTariffCountryIndex = dynamicTariffCountries?.supportedCountries?.indexOf(country)
        // Groups as (index ?: -1) >= 0, so a missing config or country list yields false.
        return country != null && dynamicTariffCountryIndex?:-1 >= 0
    }

    override fun isDynamicTariffCountryWithMinimumVersionSatisfied(
        system: EnSystem,
        context: Context
    ): Boolean {
        val isDynamicTariffCountry = isDynamicTariffCountry(system, context)
        val isVersionGreaterThanMinimumVersion = isVersionGreaterThanMinimumVersion(system)

        return isVersionGreaterThanMinimumVersion && isDynamicTariffCountry
    }

    /**
     * Needs at least one inverter and no Encharge. A null inverter list counts as none.
     */
    fun isPvOnlySystem(system: EnSystem) = (system.getInverters()?.size ?: 0) > 0 && !system.isSystemHasEncharge

    fun isVersionGreaterThanMinimumVersion(system: EnSystem): Boolean {
        // Only the envoy with envoyRefId 0 supplies the version. If it is absent or its version
        // parses to null or empty, the check fails.
        val minIqGwVersion =
            SystemUtils.parseEnvoySwVersion(system.envoys?.find { it.envoyRefId == 0 }?.swVersion)

        val minimumVersion = config?.dynamicTariffCountries?.minimumIqGwVersion
        return minimumVersion?.let {
            // Without a configured minimum the result is false. Otherwise it is true only when the
            // parsed version is at least the minimum.
            !(minIqGwVersion.isNullOrEmpty() || !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                Version(minIqGwVersion),
                minimumVersion
            ))
        } ?: false
    }

    /**
     * Unlike the other profile check, this one ignores country and firmware and instead needs a
     * scanned EV charger and configured meters.
     */
    override fun shouldShowProfileForPvOnlySelreRoSystem(
        system: EnSystem,
        context: Context
    ): Boolean {
        val isAbGatedFeatureEnabled = isABGatedFeatureEnabled("ITK_BATTERY_NEW_MODULE")
        val isPvOnlySystem = isPvOnlySystem(system)
        val hasScannedEvChargers = selreRoRepo.getScannedEvChargers().isNotEmpty()
        val areMetersConfigured = system.areMetersConfigured()
        return (isAbGatedFeatureEnabled
                && isPvOnlySystem
                && hasScannedEvChargers
                && areMetersConfigured)
    }

    override fun shouldShowProfileForPvOnlySystem(
        system: EnSystem,
        context: Context
    ): Boolean {
        val isPvOnlySystemApplicable = isABGatedFeatureEnabled("ITK_BATTERY_NEW_MODULE")
                && isDynamicTariffCountry(system, context)
        val isVersionGreaterThanMinimumVersion = isVersionGreaterThanMinimumVersion(system)

        return isVersionGreaterThanMinimumVersion
                && isPvOnlySystemApplicable
                && isPvOnlySystem(system)
                && system.isConsumptionMeterConfigured
    }

    override fun getCommissioningGuideUrlDataFromFirebase() = supportRepo.getCommissioningGuideUrlData(context)

    override fun getLinksBasedOnSubtag(tag: String?, subtag: String?): String? {
        // A missing config or video library gives an empty list, so the lookup returns null.
        val videosList = config?.videoLibrary?.videosList ?: listOf()
        return filterVideoWithSubTag(videosList, tag, subtag)
    }
}
