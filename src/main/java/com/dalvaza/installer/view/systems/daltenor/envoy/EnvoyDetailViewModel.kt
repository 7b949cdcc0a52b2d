/*
 * Backs an envoy detail screen by passing the repository's LiveData fields straight through and
 * forwarding each user action to EnvoyDetailRepo or SiteDataRepo with the application context. CAN
 * scan, device-list refresh and list comparison run in viewModelScope on Dispatchers.IO, while the
 * other calls run on the caller's thread. The view model itself merges devices from a PLC scan
 * into the local system by serial number. It also decides whether the envoy firmware needs an
 * update by picking a region branch and comparing the current version with a minimum looked up by
 * a constant and a key. Completed envoy fetches are counted in apiCallCount unless its total is
 * -1.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemConfigParameters
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Most LiveData properties are read once from envoyDetailRepo at construction, so the UI observes
 * whatever objects the repo exposed at that moment; only powerProductionUpdatedState and
 * shouldShowEnvoyRebootButtonLiveData are created here.
 */
class EnvoyDetailViewModel(
    application: Application,
    private val envoyDetailRepo: EnvoyDetailRepo,
    private val siteDataRepo: SiteDataRepo,
    private val databaseHelper: DatabaseHelper,
    private val commonUseCase: IITKCommonUseCase,
) : SelroBexBaseViewModel<EnvoyDetailRepo>(application, envoyDetailRepo) {
    val envoySummaryInfo: MutableLiveData<EnvoyInfoFromEnlighten> =
        envoyDetailRepo.envoySummaryInfo
    val readingFromEnvoy: MutableLiveData<Pair<EnvoyProductionResponse.Reading?, EnvoyProductionResponse.Reading?>> =
        envoyDetailRepo.readingFromEnvoy
    val powerForcedOffState: MutableLiveData<Boolean> = envoyDetailRepo.powerForcedOffState
    val canScanStarted: MutableLiveData<Boolean?> = envoyDetailRepo.canScanStarted
    val showResult: MutableLiveData<String> = envoyDetailRepo.showResult
    val apiResult: MutableLiveData<String> = envoyDetailRepo.apiResult
    /**
     * Written only from the updatePowerProductionState callback; the private setter stops callers
     * swapping the LiveData object, though they can still set its value.
     */
    var powerProductionUpdatedState: MutableLiveData<Boolean> = MutableLiveData()
        private set
    /**
     * Written only by shouldShowEnvoyRebootButton, once per call.
     */
    var shouldShowEnvoyRebootButtonLiveData: MutableLiveData<Boolean> = MutableLiveData()
        private set
    /**
     * A total of -1 turns counting off; otherwise each completed info or summary fetch replaces
     * this with a copy whose completed is one higher.
     */
    var apiCallCount: ApiCallCount = ApiCallCount()
    val envoyRebootResponse: MutableLiveData<Boolean> = envoyDetailRepo.envoyRebootResponse

    /**
     * The serial list goes to the repo unchanged, nulls included.
     */
    fun deleteDevices(systemId: Long, devices: ArrayList<String?>) {
        envoyDetailRepo.deleteEnvoy(getApplication(), systemId, devices)
    }

    /**
     * Can only set the flag to true, and only when the serials match and selroBexStatus is true;
     * in every other case the previous value stays as it was, so an earlier true is never cleared
     * here.
     */
    fun fetchEnvoyConnectionStatus(envoyInfo: EnvoyInfoFromEnlighten, envoySerialNumber: String) {
        if (envoyInfo.serialNumber != null &&
            (envoyInfo.serialNumber == envoySerialNumber) && envoyInfo.selroBexStatus){
            // Assigning value directly requires the main thread.
            isEnvoyEnlightenConnected.value = true
        }
    }

    /**
     * The listener counts the call as completed whether success is true or false.
     */
    fun fetchEnvoyInfo(isForceRequest: Boolean = false) {
        envoyDetailRepo.fetchEnvoyInfo(getApplication(), isForceRequest, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(success: Boolean) {
                incrementApiCallCountIfEnabled()
            }
        })
    }

    /**
     * Counted the same way as fetchEnvoyInfo, regardless of success.
     */
    fun fetchEnvoySummery(systemId: Long) {
        envoyDetailRepo.fetchEnvoySummery(getApplication(), systemId, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(success: Boolean) {
                incrementApiCallCountIfEnabled()
            }
        })
    }
    /**
     * The PEL settings come through the general system-config fetch, narrowed by the PEL
     * parameter's string resource, and the result goes only to callCompleteListener.
     */
    fun getPELSettings(systemId: Long,
                       callCompleteListener: CallCompleteListener<SystemConfig>
    ){
        siteDataRepo.fetchSystemConfig(
            getApplication(), systemId, false,
            SystemConfigParameters.PEL.stringRes,
            callCompleteListener
        )
    }
    /**
     * Adds scan devices to localSystem in place, one device kind at a time; local entries always
     * win. Example: local inverters A,B and scan inverters B,C give A,B,C, with the local B kept.
     * A null plcScanSystem leaves everything unchanged.
     */
    fun mergePlcScanSystemWithLocal(localSystem: EnSystem, plcScanSystem: EnSystem?) {
        if (plcScanSystem == null) {
            return
        }
        // Holds only local serials for the kind being merged. Scan items are never added to it, so
        // two scan items with the same new serial are both kept. HashMap allows a null key, so one
        // local item with a null serial blocks every null-serial scan item.
        val uniqueItems: MutableMap<String?, Any> = HashMap()
        // merging inverters
        localSystem.inverters?.let { localInverters ->
            for (inverter in localInverters) {
                // Only the key matters; the stored device is never read back.
                uniqueItems[inverter.serialNumber] = inverter
            }
        }
        // A null scan list leaves the local list as it is, null included; a null local list
        // becomes the filtered scan list.
        plcScanSystem.inverters?.let { inputScanRequestSystemInverters ->
            val uniqueInverterList: MutableList<Inverter> = mutableListOf()
            for (inverter in inputScanRequestSystemInverters) {
                if (!uniqueItems.containsKey(inverter.serialNumber)) {
                    uniqueInverterList.add(inverter)
                }
            }
            // A new list built from the local items is assigned back, so the old list object is
            // not changed.
            val inverterList: MutableList<Inverter> = localSystem.inverters?.toMutableList() ?: mutableListOf()
            inverterList.addAll(uniqueInverterList)
            localSystem.inverters = inverterList
        }
        // Cleared so inverter serials cannot block NSRs or batteries that share a serial.
        uniqueItems.clear()

        // merging NSRs
        localSystem.nsrs?.let { localNsrs ->
            for (torriLia in localNsrs) {
                // NSRs are keyed by serial exactly as inverters are.
                uniqueItems[torriLia.serialNumber] = torriLia
            }
        }
        plcScanSystem.nsrs?.let { inputRequestSystemTorriLia ->
            val uniqueTorriLiaList: MutableList<TorriLia> = mutableListOf()
            for (torriLia in inputRequestSystemTorriLia) {
                if (!uniqueItems.containsKey(torriLia.serialNumber)) {
                    uniqueTorriLiaList.add(torriLia)
                }
            }

            // Same copy-and-replace as for inverters.
            val nsrsList: MutableList<TorriLia> = localSystem.nsrs?.toMutableList() ?: mutableListOf()
            nsrsList.addAll(uniqueTorriLiaList)
            localSystem.nsrs = nsrsList
        }


        // Cleared again before batteries for the same reason.
        uniqueItems.clear()

        // merging batteries
        localSystem.batteries?.let { localBatteries ->
            for (battery in localBatteries) {
                // Batteries follow the same local-first rule.
                uniqueItems[battery.serialNumber] = battery
            }
        }
        plcScanSystem.batteries?.let { inputRequestSystemBattery ->
            val uniqueBatteryList: MutableList<Battery> = mutableListOf()
            for (battery in inputRequestSystemBattery) {
                if (!uniqueItems.containsKey(battery.serialNumber)) {
                    uniqueBatteryList.add(battery)
                }
            }

            // The local batteries come first and the new scan batteries follow, in scan order.
            val batteriesList: MutableList<Battery> =  localSystem.batteries?.toMutableList() ?: mutableListOf()
            batteriesList.addAll(uniqueBatteryList)
            localSystem.batteries = batteriesList
        }
    }

    /**
     * The listener is passed to the repo, which calls it with the device list (possibly null) and
     * whether a response arrived.
     */
    fun refreshDeviceList(canDeviceStatusListener: (canDeviceList: CanDeviceList?, gotResponse: Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            envoyDetailRepo.refreshDeviceList(getApplication(), canDeviceStatusListener)
        }
    }

    /**
     * Sets the repo's selectedEnvoy, which is state held by the repository and not by this view
     * model.
     */
    fun setCurrentEnvoy(envoy: Envoy) {
        envoyDetailRepo.selectedEnvoy = envoy
    }

    /**
     * This method determines whether the envoy reboot button should be shown based on
     * feature flag,region and envoy software version.
     * @param envoy represents the envoy details
     * @param system represents the system details
     * @param context application context
     */
    fun shouldShowEnvoyRebootButton(envoy: Envoy, system: EnSystem?, context: Context?) {
        // All three conditions are evaluated before they are combined, so each one is logged even
        // when an earlier one is false.
        val isEnvoyFeatureFlagEnabled = commonUseCase.isABGatedFeatureEnabled("ITK_Reboot_Gateway")
        val isRow3System = DeviceUtils.isRow3System(system, context)
        val isEnvoyVersionGreaterThan8135 = DeviceUtils.isSoftwareVersionGreaterThan8135(envoy.swVersion)
        Timber.i("is Envoy reboot AB GATED:- $isEnvoyFeatureFlagEnabled" +
                "isRow3System:- $isRow3System" +
                "isEnvoyVersionGreaterThan8135:- $isEnvoyVersionGreaterThan8135")
        // Show the envoy reboot button only if envoy feature flag is enabled, it is Row3/global system and the envoy software version is greater than 8135
        val shouldShow = isEnvoyFeatureFlagEnabled && isRow3System && isEnvoyVersionGreaterThan8135
        Timber.i("should show envoy reboot button$shouldShow")
        // setValue, so this must be called on the main thread.
        shouldShowEnvoyRebootButtonLiveData.value = shouldShow
    }

    /**
     * Returns true when the envoy firmware is below the minimum for the first matching branch:
     * EMEA without IQ8, then the IQ8 countries, then combiner 5, then the default. isCombiner5
     * matters only when neither of the first two branches applies. Example: a country that enables
     * both EMEA and IQ8 fails the first check because of the negation and is tested against the
     * ENVOY_5_0 minimum.
     */
    fun isFirmwareUpdateRequiredForIQ8P(
        context: Context?,
        envoyFirmwareVersion: Version?,
        countryCode: String?,
        isCombiner5: Boolean
    ): Boolean {
        // Ensemble 7.2 is the minimum version accepted for IQ8P emea sites
        return if (DeviceUtils.shouldEnableEmea(context, countryCode)
            && !DeviceUtils.shouldEnableIq8(countryCode, context)
        ) {
            // A false comparison means the firmware is below the minimum, and the negation turns
            // that into "update required".
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2,
                    "iq8p_emea"
                )
            )
        } else if (DeviceUtils.shouldEnableIq8(countryCode, context) || DeviceUtils.shouldEnableIq8InOtherCountries(countryCode, context)){
            // Also reached by countries with IQ8 enabled in other countries, even when EMEA
            // applies to them.
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_5_0,
                    "iq8p_emea_other_contries"
                )
            )
        }else if(isCombiner5){
            //firmware version minimum needs to be supported in case of combiner 5
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0,
                    "combiner_5_iq8x"
                )
            )
        }else {
            // Default branch for sites that match no region condition and are not combiner 5.
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                    "iq8p_na"
                )
            )
        }
    }

    /**
     * Same pattern as the IQ8P check, but it adds separate AU/NZ and Brazil branches and has no
     * combiner 5 case. Branch order decides overlaps: a country that matches the IQ8 conditions
     * never reaches the AU/NZ or Brazil checks.
     */
    fun isFirmwareUpdateRequiredForIQ8(
        context: Context?,
        envoyFirmwareVersion: Version?,
        countryCode: String?
    ): Boolean {
        // The EMEA branch applies only when IQ8 is not enabled for the country.
        return if (DeviceUtils.shouldEnableEmea(context, countryCode)
            && !DeviceUtils.shouldEnableIq8(countryCode, context)
        ) {
            // Same base constant as the IQ8P EMEA branch, but a different key.
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2,
                    "ensemble_7_2_no_storage"
                )
            )
        } else if (DeviceUtils.shouldEnableIq8(countryCode, context) || DeviceUtils.shouldEnableIq8InOtherCountries(countryCode, context)) {
            // The ENVOY_5_0 minimum is shared with the IQ8P variant through a different key.
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_5_0,
                    "non_ensemble_5_0_no_storage"
                )
            )
        }else if(DeviceUtils.shouldEnableIq8AUOrNZ(countryCode)){
            // Ensemble 8.0 is the minimum version accepted for IQ8 aus sites
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0,
                    "iq8_au"
                )
            )
        }else if (DeviceUtils.isSiteCreatedForBrazil(countryCode)) {
            // Brazil uses the IQ7AM_5_0 constant, the only branch here that does.
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.IQ7AM_5_0,
                    "iq8_brazil"
                )
            )
        }else {
            // Fallback whenever no region branch above matched.
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                    "iq8_model_m_no_solrovo"
                )
            )
        }
    }

    /**
     * Only completed changes and total is never checked against it, so completed can exceed total.
     * Example: total 3, completed 1 gives completed 2, while total -1 leaves the count unchanged.
     */
    private fun incrementApiCallCountIfEnabled() {
        // Increment completed calls
        if (apiCallCount.total != -1) {
            apiCallCount = apiCallCount.copy(
                completed = apiCallCount.completed + 1
            )
        }
    }

    /**
     * Each region branch requires the envoy to meet both minimums the branch checks; the answer is
     * true if either one fails. EMEA checks the ensemble_7_2_no_storage and iq8p_emea entries, IQ8
     * countries check the two ENVOY_5_0 entries, and the default branch checks
     * iq8_model_m_no_solrovo and then either combiner_5_iq8x or iq8p_na.
     */
    fun isFirmwareUpdateRequiredForIQ8orIQ8P(
        context: Context?,
        envoyFirmwareVersion: Version?,
        countryCode: String?,
        isCombiner5: Boolean
    ): Boolean {
       // Ensemble 7.2 is the minimum version accepted for emea sites
        return if (DeviceUtils.shouldEnableEmea(context, countryCode)
            && !DeviceUtils.shouldEnableIq8(countryCode, context)
         ) {
            // if firmware for the envoy is not greater than required then return true else check for the minimum firmware for iq8p
            return if (!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                    envoyFirmwareVersion,
                    EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2,
                        "ensemble_7_2_no_storage"
                    )
                )
            ){
                // The first failed minimum ends the check, so the iq8p_emea lookup is skipped.
                true
            }else {
                // check for minimum on iq8p system  firmware for envoy version
                !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                    envoyFirmwareVersion,
                    EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2,
                        "iq8p_emea"
                    )
                )
            }
        } else if (DeviceUtils.shouldEnableIq8(countryCode, context) || DeviceUtils.shouldEnableIq8InOtherCountries(countryCode, context)) {
             // if the firmware for the envoy is below the 5.0 minimum then return true
            (!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_5_0,
                    "non_ensemble_5_0_no_storage"
                )
            ) ||
            //Else check the minimum for iq8p in other countries
                    !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                        envoyFirmwareVersion,
                        EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                            EnvoyFirmwareVersionInfo.ENVOY_5_0,
                            "iq8p_emea_other_contries"
                        )
            ))
        }else if(DeviceUtils.shouldEnableIq8AUOrNZ(countryCode)){
            // check for minimum on iq8 system  firmware for envoy version
            // Ensemble 8.0 is the minimum version accepted for IQ8 aus sites
            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                envoyFirmwareVersion,
                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0,
                    "iq8_au"
                )
            )
        }else if (DeviceUtils.isSiteCreatedForBrazil(countryCode)) {
                // The Brazil branch checks a single minimum, the same one
                // isFirmwareUpdateRequiredForIQ8 uses.
                !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                    envoyFirmwareVersion,
                    EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                        EnvoyFirmwareVersionInfo.IQ7AM_5_0,
                        "iq8_brazil"
                    )
                )

            }else{
                // check for minimum on iq8 system  firmware for envoy version
            return if (!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                    envoyFirmwareVersion,
                    EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                        "iq8_model_m_no_solrovo"
                    )
                )
            )  {
                // The iq8_model_m_no_solrovo minimum is checked first; isCombiner5 only chooses
                // the second minimum after that one has passed.
                true
            } else if(isCombiner5){
                //firmware version minimum needs to be supported in case of combiner 5
                !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                    envoyFirmwareVersion,
                    EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0,
                        "combiner_5_iq8x"
                    )
                )
            }else {
                // The non-combiner case ends with the same iq8p_na minimum as the default branch
                // of isFirmwareUpdateRequiredForIQ8P.
                !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                    envoyFirmwareVersion,
                    EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                        "iq8p_na"
                    )
                )
            }
        }
    }

    /**
     * All arguments, including a null scan result or system, go to the repo unchanged on an IO
     * coroutine; stopScan is passed through for the repo to act on.
     */
    fun compareListAndAddToSystem(
        deviceListFromCanScan: EnsembleDevicesProvisionStatus?,
        enSystem: EnSystem?,
        envoySerialNumber: String?,
        stopScan: Boolean,
    ) {
        // Cancelled together with viewModelScope when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO){
            envoyDetailRepo.compareListAndAddToSystem(
                getApplication(),
                deviceListFromCanScan,
                enSystem,
                envoySerialNumber,
                stopScan
            )
        }
    }

    /**
     * Runs on the caller's thread; the outcome is observed through envoyRebootResponse and not
     * returned here.
     */
    fun rebootEnvoy() {
        envoyDetailRepo.rebootEnvoy(getApplication())
    }

    /**
     * A null devicesToBeDiscovered is forwarded unchanged along with the fixed "LOADING_CAN_SCAN"
     * string.
     */
    fun startCanScan(devicesToBeDiscovered: Int?) {
        viewModelScope.launch(Dispatchers.IO) {
            envoyDetailRepo.startCanScan(getApplication(), "LOADING_CAN_SCAN", devicesToBeDiscovered)
        }
    }

    /**
     * Writes to siteDataRepo, which this view model shares with other code through its
     * constructor.
     */
    fun updateSystemDataToRepo(system: EnSystem?) {
        siteDataRepo.updateSystemData(system)
    }

    /**
     * The callback's second argument is ignored, and only success is published.
     */
    fun updatePowerProductionState(isPowerForcedOff: Boolean) {
        envoyDetailRepo.updatePowerProductionState(getApplication(), isPowerForcedOff) { success, _ ->
            powerProductionUpdatedState.value = success
            // setLoading is called only after the new state has been published.
            envoyDetailRepo.setLoading()
        }
    }

    /**
     * A direct DAO query on the caller's thread that returns null when the DAO has no PEL settings
     * for systemId.
     */
    fun getPelSettingsFromDb(systemId: Long): PELSettings? {
       return databaseHelper.pelSettingsDao().getPELSettings(systemId)
    }

}
