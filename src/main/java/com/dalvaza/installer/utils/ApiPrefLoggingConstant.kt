/*
 * Holds a fixed lookup from fragment class names, given as plain strings, to readable screen
 * labels. Callers can read it through the screenToClassNameMap field, which @JvmField exposes to
 * Java as a plain static field. They can also use getScreenToClassNameMap, which returns that same
 * map. Nothing here changes the map after it is built.
 */
package com.dalvaza.installer.utils

object ApiPrefLoggingConstant {

    /**
     * mapOf keeps the last value for a repeated key, so "MeterSelectionFragment", listed twice,
     * maps to "Meter Selection screen", and the map has one entry fewer than it has pairs. Keys
     * must match exactly, including case, so "WalkThroughFragment" and "WalkthroughChildFragment"
     * are separate entries. A name with no entry gives null from get, so callers need a fallback.
     * The map is read-only; a new screen needs a new pair here.
     */
    @JvmField val screenToClassNameMap = mapOf(
        "SplashScreenFragment" to "Splash screen",
        "WalkThroughFragment" to "Walk-through screen",
        "WalkthroughChildFragment" to "WalkThrough screen",
        "LocationAccessFragment" to "Location Permission screen",
        "AutoDownloadFragment" to "Auto Download permission screen",
        "SystemStatusFragment" to "System Status screen",
        "EditSystemDetailsFragment" to "System Details Edit screen",
        "DeviceCountFragment" to "Device count screen",
        "AddDeviceSerialNumbersFragment" to "Add Device SerialNumber screen",
        "SerialNumberScanFragment" to "Scan SerialNumber screen",
        "ChangeZalleRioFragment" to "Change ZalleRio screen",
        "DeviceAndArrayFragment" to "Device Array screen",
        "SiteConfigurationFragment" to "Site Configuration screen",
        "ObteRenConfigurationFragment" to "Dry Contact Configuration screen",
        "ObteRenSheddingConfigurationFragment" to "Dry Contact Shedding Configuration screen",
        "TariffAndStorageFragment" to "Tariff and Storage screen",
        "SelroBexFragment" to "IQ Gateway Connectivity screen",
        "EnvoyProvisionFragment" to "Provisioning screen",
        "ValidationFragment" to "Validation screen",
        "MeterSelectionFragment" to "Meter selection screen",
        "CircuitSwitchOffFragment" to "Circuit Switch Off screen",
        "CircuitSwitchOnFragment" to "Circuit Switch On screen",
        "EnableMeterFragment" to "Meter Enable screen",
        "SuccessErrorFragment" to "Meter Enable Success/Error screen",
        "ConsumptionMeterOneFragment" to "Consumption meter screen step1",
        "ConsumptionMeterTwoFragment" to "Consumption meter screen step2",
        "ConsumptionMeterThreeFragment" to "Consumption meter screen step3",
        "ConsumptionMeterFourFragment" to "Consumption meter screen step4",
        "ConsumptionMeterFiveFragment" to "Consumption meter screen step5",
        "EnableProdMeterFragment" to "Prod Meter Enable screen",
        "MeterSelectionFragment" to "Meter Selection screen",
        "LiveStatusFragment" to "Live Status screen",
        "EnsembleUpdateFragment" to "Software Update screen",
        "IxroLiaFragment" to "Post Commissioning screen",
        "EnvoySummaryFragment" to "Envoy Summary screen",
        "SystemsListFragment" to "System List screen",
        "SolrovoDetailFragment" to "Solrovo Detail screen",
        "EnchargeListFragmentOld" to "Encharge List screen",
        "SerialNumberFragment" to "Serial Number screen",
        "GeneratorEditDetailsFragment" to "Generator Details Edit screen",
        "SerialNumberAlphaNumericFragment" to "Alpha-numeric Serial number screen",
        "DeviceListFragment" to "Device List screen",
        "MicroInverterAndArrayFragment" to "Mirco Inverter Array screen",
        "MicroInverterFragment" to "Micro inverter screen",
        "ArraysFragment" to "Arrays screen",
        "EnchargeOversubscriptionFragment" to "Encharge Over Subscription screen",
        "BackupTypeFragment" to "Backup type screen",
        "MenuFragment" to "Menu screen",
        "ObteRenValidationFragment" to "Dry Contact Validation screen",
        "SupportNewUIFragment" to "Support screen",
        "ReportAProblemFragment" to "Report problem screen",
        "EnchargeDetailFragment" to "Encharge Details screen"

    )

    /**
     * Returns the same instance as the field, not a copy, so both ways of reading it always agree.
     */
    fun getScreenToClassNameMap(): Map<String, String> {
        return screenToClassNameMap
    }
}
