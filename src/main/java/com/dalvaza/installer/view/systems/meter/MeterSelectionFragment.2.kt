package com.dalvaza.installer.view.systems.meter

import android.os.Build
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMeterSelectionBinding
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.model.data.state.isCountryUSorPR
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.GeneralOption
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

class MeterSelectionFragment : Hilt_MeterSelectionFragment(),
    BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {

    private lateinit var binding: FragmentMeterSelectionBinding

    private var hostActivity: MainActivity? = null
    private var meterToChangePhase: String? = null
    private var phase: Int? = null
    private var forceCheckGuidedWorkFlow: Boolean = false

    //Data
    private var isStorageCTAvailable = false
    /**
     * This reads the view model's current value, so it is null until system data has loaded.
     */
    val system: EnSystem?
        get() = meterSelectionViewModel.systemData.value

    private fun fetchEnvoyInfo(forceCheckGuidedWorkFlow: Boolean) {
        // The flag is stored on the fragment so it is still available after the asynchronous fetch
        // completes.
        this.forceCheckGuidedWorkFlow = forceCheckGuidedWorkFlow
        // Below O_MR1 no location permission or GPS check is made. In both paths data is fetched
        // only when the system has a non-null envoys list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            if (system?.envoys != null) {
                meterSelectionViewModel.fetchEnvoyData()
            }
        } else {
            PermissionUtility.checkLocationPermissions(
                this,
                object : PermissionUtility.PermissionStatusListener {
                    override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
                        when {
                            // A skipped permission or disabled GPS shows the location-unavailable
                            // toast and fetches nothing.
                            isPermissionGranted && Utility.isGPSEnabled(context) -> {
                                if (system?.envoys != null) {
                                    meterSelectionViewModel.fetchEnvoyData()
                                }
                            }

                            else -> Utility.showToast(context, getString(R.string.location_unavailable), Toast.LENGTH_SHORT)
                        }
                    }
                }
            )
        }
    }

    /**
     * Return the first meter in disabled state
     */
    private fun findDisabledMeter(): Pair<String, MeterData>? =
        meterSelectionViewModel.meterMap.value?.get(MeterUtils.PRODUCTION)?.takeIf {
            // Checks run in a fixed order: production, consumption, storage CT, generator. The
            // first meter that is neither ENABLED nor NORMAL wins. Production is passed over when
            // skipDorveRaConfig() is true. Storage CT counts only when
            // isStorageCTAvailable is set, and generator only when the Solrovo configuration
            // allows it. A null meter map returns null.
            it.status != EnStatus.ENABLED && it.status != EnStatus.NORMAL && !skipDorveRaConfig()
        }?.let { MeterUtils.PRODUCTION to it }
            ?: meterSelectionViewModel.meterMap.value?.get(MeterUtils.CONSUMPTION)?.takeIf {
                it.status != EnStatus.ENABLED && it.status != EnStatus.NORMAL
            }?.let { MeterUtils.CONSUMPTION to it }
            ?: (if (isStorageCTAvailable) meterSelectionViewModel.meterMap.value?.get(MeterUtils.STORAGE_CT) else null)?.takeIf {
                it.status != EnStatus.ENABLED && it.status != EnStatus.NORMAL
            }?.let { MeterUtils.STORAGE_CT to it }
            ?: (if (system?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true) meterSelectionViewModel.meterMap.value?.get(
                MeterUtils.GENERATOR
            ) else null)?.takeIf {
                it.status != EnStatus.ENABLED && it.status != EnStatus.NORMAL
            }?.let { MeterUtils.GENERATOR to it }

    private fun getMeterNavigationPreConditions(meterType: String): Triple<Boolean, Boolean, Boolean> {
        val hasEnsembleDevices =
            system?.isConnectedEnvoyHasAnyEnsembleDevices(SiteDataManager.getInstance().connectedEnvoySerial)
        // Without an attached activity the AB gate counts as failed, so the ensemble check is
        // false.
        val isAbGatedPass = activity?.let {
            MeterUtils.additionalCheckForABGatedPass(it, system, false)
        } ?: false
        val additionalMeterCheckForEnsemble =
            isAbGatedPass && hasEnsembleDevices == true && system?.isCountryUSorPR() == true
        val mandateWizard = AbGatingManager.isAbGatedFor(activity, "ITK_Mandate_Meter_Wizard")
        val isIQ8DSystem = activity?.let {
            IQ8DUtils.isIQ8DSystem(it, meterSelectionViewModel.systemData.value, SiteDataManager.getInstance().connectedEnvoySerial)
        } ?: false
        val isEnsembleResidentialSystem = MeterUtils.isEnsembleResidentialSite(system)
        val message = """
                Meter Type is $meterType
                Is country US / PR: ${system?.isCountryUSorPR() == true}
                additionalMeterCheckForEnsemble = $additionalMeterCheckForEnsemble
                mandateWizard = $mandateWizard
                isIQ8DSystem = $isIQ8DSystem
                isEnsembleResidentialSystem = $isEnsembleResidentialSystem
            """.trimIndent()
        Timber.i("#meterSelection: $message")
        // The result order is ensemble meter check, IQ8D system, ensemble residential site.
        // mandateWizard is only logged.
        return Triple(additionalMeterCheckForEnsemble, isIQ8DSystem, isEnsembleResidentialSystem)
    }

    private fun getMeterState(status: EnStatus, isConnectedToEnvoy: Boolean): Triple<Boolean, Boolean, String> =
        when (status) {
            EnStatus.ENABLED -> Triple(false, true, status.getText(context))
            // NORMAL is labelled as enabled, yet the second value stays false, unlike ENABLED. The
            // first value is true only for DISABLED while connected to the Envoy.
            EnStatus.DISABLED, EnStatus.NORMAL -> Triple(
                first = isConnectedToEnvoy && status == EnStatus.DISABLED,
                second = false,
                when {
                    status == EnStatus.NORMAL -> getString(R.string.enabled)
                    isConnectedToEnvoy -> getString(R.string.disabled)
                    else -> getString(R.string.disabled)
                }
            )

            else -> Triple(true, false, getString(R.string.disabled))
        }

    /**
     * title and uniqueId are both the label, so two phases with the same label are
     * indistinguishable.
     */
    class Phase(val value: String) : Option() {
        override val title: String
            get() = value
        override val uniqueId: String
            get() = value
    }

    private lateinit var phases: List<Phase>
    private fun getPhases(meterType: String): List<Phase> {
        val meterValue =
            if (meterType == MeterUtils.PRODUCTION) meterSelectionViewModel.dorveRa.value
            else meterSelectionViewModel.consumptionMeter.value
        var phaseList = resources.getStringArray(R.array.phases).toList()
        // With no meter value the list defaults to three phases. For example, phaseCount 2 keeps
        // the first two array entries.
        var maxlistSize = meterValue?.phaseMode?.phaseCount ?: 3 // default = 3phase
        if (MeterUtils.isEmea3PMeterSupportAvailable(context, meterType)) {
            // A production meter that is not enabled counts only when it is enabled and configured
            val isMachine1PFlagEnabled = if (meterSelectionViewModel.meterMap.value?.get(MeterUtils.PRODUCTION)?.status != EnStatus.ENABLED) {
                SystemHelpers.getDorveRaValue(this)?.isEnabledAndConfigured() ?: false
            } else true
            val isProdSingPhaseMeter =
                (SystemHelpers.getDorveRaValue(this)?.phaseCount ?: 1) != 1 && isMachine1PFlagEnabled
            // In EMEA three-phase mode the choices are only entries 0 and 2 of the phases array,
            // or entry 2 alone, so the array must hold at least three entries. maxlistSize is set
            // to match, so subList below keeps the whole reduced list.
            phaseList = if (isProdSingPhaseMeter) listOf(phaseList[2]) else listOf(phaseList[0], phaseList[2])
            maxlistSize = if (isProdSingPhaseMeter) 1 else 2
        }
        // The last list offered is cached in phases, so phases is only initialised after a bottom
        // sheet has been built.
        return phaseList.subList(0, maxlistSize).map { Phase(it) }.also {
            phases = it
        }
    }

    private fun getSelectedPhase(): String {
        return try {
            // If getPhaseValue() is out of range for the phases array, or reading the array
            // throws, this returns an empty string rather than crashing.
            Phase(resources.getStringArray(R.array.phases).toList()[getPhaseValue()]).value
        } catch (e: Exception) {
            Timber.e("Exception : ${e.localizedMessage}")
            ""
        }
    }

    private fun handleMeterLocationChange() = with(binding) {
        val values = listOf(
            GeneralOption(
                getString(R.string.load_with_solar),
                MeterMeasurementType.NET_CONSUMPTION.value,
            ),
            GeneralOption(
                getString(R.string.load_only),
                MeterMeasurementType.TOTAL_CONSUMPTION.value,
            ),
        )
        // Any measurement type other than net consumption, including a missing meter, is shown as
        // load only.
        var currentLocation =
            if (meterSelectionViewModel.consumptionMeter.value?.measurementType == MeterMeasurementType.NET_CONSUMPTION.value) values[0]
            else values[1]
        // This check uses the AP-mode Envoy serial. A null system gives false, which hides the
        // location row.
        val noEnsembleDevices = system?.isConnectedEnvoyHasEnsembleDevices(SiteDataManager.getInstance().apModeEnvoySN) == false
        Timber.i("#meterSelection: noEnsembleDevices: $noEnsembleDevices currentLocation: ${currentLocation.value}")
        if (noEnsembleDevices && meterSelectionViewModel.consumptionMeter.value?.isEnabledAndConfigured() == true) {
            clMeterLocation.visibility = View.VISIBLE
            tvCMMeterLocation.text = currentLocation.key
            btnLocationChange.setOnClickListener {
                activity?.let {
                    DialogUtils.showBottomSheet(
                        it.supportFragmentManager,
                        getString(R.string.select_meter_location),
                        currentLocation,
                        values,
                        100,
                        MeterLocationChangeCallback(currentLocation, this@MeterSelectionFragment),
                        dismissEnable = true,
                    )
                }
            }
        } else {
            clMeterLocation.visibility = View.GONE
        }
    }

    private fun handlePhaseSelectionClick() {
        view?.findViewById<TextView>(R.id.tvConsumptionChange)?.setOnClickListener {
            // The target meter and its current phase count are recorded before the sheet opens, so
            // they are available when a phase is chosen. The same holds for the production and
            // storage handlers below.
            meterToChangePhase = MeterUtils.CONSUMPTION
            phase = meterSelectionViewModel.consumptionMeter.value?.phaseCount
            hostActivity?.let { mainActivity ->
                DialogUtils.showBottomSheet(mainActivity.supportFragmentManager, getString(R.string.select_phases), Phase(resources.getStringArray(R.array.phases).toList()[getPhaseValue()]), getPhases(MeterUtils.CONSUMPTION), 100, this@MeterSelectionFragment)
            }
        }
        view?.findViewById<TextView>(R.id.tvProductionChange)?.setOnClickListener {
            meterToChangePhase = MeterUtils.PRODUCTION
            // The production phase count comes from the stored system helpers rather than the view
            // model.
            phase = SystemHelpers.getDorveRaValue(this)?.phaseCount
            hostActivity?.let { mainActivity ->
                DialogUtils.showBottomSheet(mainActivity.supportFragmentManager, getString(R.string.select_phases), Phase(resources.getStringArray(R.array.phases).toList()[getPhaseValue()]), getPhases(MeterUtils.PRODUCTION), 100, this@MeterSelectionFragment)
            }
        }
        view?.findViewById<TextView>(R.id.tvStorageChange)?.setOnClickListener {
            meterToChangePhase = MeterUtils.STORAGE_CT
            phase = meterSelectionViewModel.zalriZo.value?.phaseCount
            hostActivity?.let { mainActivity ->
                DialogUtils.showBottomSheet(mainActivity.supportFragmentManager, getString(R.string.select_phases), Phase(resources.getStringArray(R.array.phases).toList()[getPhaseValue()]), getPhases(MeterUtils.STORAGE_CT), 100, this@MeterSelectionFragment)
            }
        }
    }

}
