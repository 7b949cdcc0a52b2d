package com.dalvaza.installer.view.systems.meter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMeterSelectionBinding
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.ScanInfo
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.essupdate.EssPoller
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogFragment
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogType
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity

import dagger.hilt.android.AndroidEntryPoint

import util.helpers.ParcelStringUtils

import timber.log.Timber

private const val TAG = "#meterSelection: "

@AndroidEntryPoint
class MeterSelectionFragment(private val system: EnSystem?,
                             private var isGuidedWorkFlowEnabled: Boolean = false,
                             private val onMeterConfigEndCallBack : (Boolean) -> Unit) : Hilt_MeterSelectionFragment(), BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {

    lateinit var essPoller: EssPoller
    val meterSelectionViewModel: MeterSelectionViewModel by viewModels()
    private var binding: FragmentMeterSelectionBinding? = null
    private var hostActivity: MainActivity? = null
    private val dataList = ArrayList<Envoy>()
    private var envoyType: ScanInfo.Mapping = ScanInfo.getDefaultMappingForEnvoy()
    private var isDorveRaEventLogged = false
    private var isConsumptionMeterEventLogged = false
    private var isGeneratorMeterEventLogged = false
    private var zalriZoClicked = false
    private var meterToChangePhase: String? = null
    private var enablingMode: MeterEnumData.MeterEnablingMode = MeterEnumData.MeterEnablingMode.NORMAL
    private var alertDialog : AlertDialog? = null
    private var alertDialogForPhase : AlertDialog? = null
    private var phase: Int? = null
    private var selectedPhase: MeterEnumData.PhaseType = MeterEnumData.PhaseType.PHASE_ONE
    private var phases: List<Phase>? = null
    private var forceCheckGuidedWorkFlow = true
    private var isNoPVSystem : Boolean = false
    private var activityResult : ActivityResult? = null
    internal var isStorageCTAvailable : Boolean = false
    private var showLoaderOnes : Boolean = true
    private var isConsumptionMeterEnabledFromGuidedFlow : Boolean = false

    /**
     * The phase text is used as both id and title, so two options with the same text count as the
     * same option.
     */
    class Phase(val value: String): Option() {
        override val uniqueId: String
            get() = value
        override val title: String
            get() = value
    }

    /**
     * Resumes after a meter step or the DC switch dialog. A storage meter click outside guided
     * mode goes back to the storage meter; otherwise the next disabled meter is looked up.
     */
    internal fun continueWithNextStep() {
        if(zalriZoClicked && !isGuidedWorkFlowEnabled) {
            onZalriZoSelected()
        } else {
            checkGuidedWorkFlow()
        }
    }

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the fragment is started. The result is only stored here and read later.
     */
    private var meterConfigResultListener: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            this.activityResult = result
        }

    private fun addMeterDetailFragment(
        meter: Int,
        meterData: MeterResponse?,
        meterReadings: MeterReadingsResponse?,
        isGeneratorMeterConfiguredAndEnabled: Boolean
    ) {
        // Opening a meter's detail screen ends guided mode, so returning from it does not move on
        // to the next disabled meter by itself.
        isGuidedWorkFlowEnabled = false
        hostActivity?.addFragment(
            // Add Meter detail fragment
            MeterDetailFragment.newInstance(
                system, meter, meterData, meterReadings, isGeneratorMeterConfiguredAndEnabled
            ), animate = true, addToBackStack = true
        )
    }

    /**
     * This function adds a row with the header and the readings for each line of the meter
     */
    @SuppressLint("SetTextI18n")
    private fun addMeterInfoView(meterInfoView: ViewGroup, numberOfInverters: Int, meterTypeLabel: String) {
        // The container is cleared first so that rows are not doubled when this runs again for the
        // same meter.
        meterInfoView.removeAllViews() // just in case there is any existing

        val meterReadings: ArrayList<MeterReadingsResponse>?
        when (meterTypeLabel) {
            MeterUtils.PRODUCTION -> meterReadings = meterSelectionViewModel.getDorveRaReading().value?.channels
            MeterUtils.CONSUMPTION -> meterReadings = meterSelectionViewModel.getConsumptionMeterReading().value?.channels
            MeterUtils.GENERATOR -> meterReadings = meterSelectionViewModel.getConsumptionMeterReading().value?.channels
            MeterUtils.STORAGE_CT -> meterReadings = meterSelectionViewModel.getZalriZoReading().value?.channels
            else -> meterReadings = ArrayList()
        }

        // Add one row per line
        repeat(numberOfInverters) { i ->
            val inverterInfo = meterReadings?.get(i)

            val iInverterInfoView =
                LayoutInflater.from(context).inflate(R.layout.item_view_meter_data, meterInfoView, false)

            iInverterInfoView.findViewById<TextView>(R.id.tvHeader).text = "L${i + 1}(${getPhase(i)})"

            // Each value is shown over its unit on a second line, e.g. the rounded power, a line
            // break, then "W".
            iInverterInfoView.findViewById<TextView>(R.id.tvActivePower).text =
                Utility.getRoundedValue(inverterInfo?.activePower)?.plus("\n")?.plus("W")

            iInverterInfoView.findViewById<TextView>(R.id.tvApparentPower).text =
                Utility.getRoundedValue(inverterInfo?.apparentPower)?.plus("\n")?.plus("VA")

            iInverterInfoView.findViewById<TextView>(R.id.tvCurrent).text =
                Utility.getRoundedValueForInverters(inverterInfo?.current)?.plus("\n")?.plus("A")

            iInverterInfoView.findViewById<TextView>(R.id.tvVolatge).text =
                Utility.getRoundedValue(inverterInfo?.voltage)?.plus("\n")?.plus("Vrms")

            iInverterInfoView.findViewById<TextView>(R.id.tvPowerFactor).text =
                Utility.getRoundedValueForInverters(inverterInfo?.pwrFactor)?.plus("\n")?.plus("PF")
            meterInfoView.addView(iInverterInfoView)
        }
    }

    /**
     * Every event is logged with state "Started".
     */
    private fun addToAnalytics(event: String) {
        AnalyticsUtil.getInstance()
            .logEvent(context, event, SystemHelpers.createStringBundle("state", "Started"))
    }

    /**
     * Only one phase dialog is kept at a time: a non-null alertDialogForPhase means one is already
     * up and nothing else is built. It is not cancelable, so one of its own controls must close
     * it.
     */
    private fun askForEnablingMode(titleView: View, label: String) {

        if (alertDialogForPhase != null) {
            // dialog is already shown
            Timber.i(TAG + "showPhaseSelectionDialog not to be shown as it's visible")
            return
        }
        // With no context, no dialog is built and alertDialogForPhase stays null.
        context?.apply {
        Timber.i(TAG + "showPhaseSelectionDialog will be shown")
             alertDialogForPhase =
                AlertDialog.Builder(this).setCustomTitle(titleView).setMessage(null)
                    .setCancelable(false).show()

            ActivationLogUtils.logInfoPopupEvent(context,getString(R.string.select_phases), getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
        }

    }


    /**
     * Status is fetched only when the device is online and the system has an id; otherwise nothing
     * is requested.
     */
    private fun callStatusApiWhenOnline() {
        if (NetworkUtility.isDeviceOnLine(context)) {
            system?.systemId?.let { meterSelectionViewModel.fetchSystemStatus(it) }
        }
    }
    /**
     * A meter row click counts only when this returns true. With a phone-connected envoy, guided
     * mode wants the meters call to have failed and normal mode wants it to have succeeded; with
     * no such connection the call's result is not checked.
     */
    private fun canConsiderMeterClick(): Boolean {
        val canClick = if (meterSelectionViewModel.isPhoneEnvoyConnected.value == true) {
            if (isGuidedWorkFlowEnabled) {
                //During guided work flow, if API is not success click of meter is considered.
                meterSelectionViewModel.isMetersApiSuccess.value == false
            } else {
                //During normal flow, if API is success click of meter is considered.
                meterSelectionViewModel.isMetersApiSuccess.value == true
            }
        } else {
            //If not connected to phone envoy then API success check is not mandatory for click of meters
            true
        }
        Timber.i(TAG+ "#guidedworkflow can click => $canClick")
        return canClick
    }

    /**
     * Returns true when the caller may go on at once. It returns false only for a system with IQ
     * Batteries and no IQ System Controller, with production and consumption both ENABLED, and a
     * site whose DC switch popup has not been shown; the dialog callback then resumes the flow.
     */
    private fun checkAndDisplayDCSwitchOnPopup(result: ActivityResult): Boolean {
        var canContinueFlow = false
        val encharges = system?.getEnchargesOfConnectedEnvoy(SiteDataManager.getInstance().apModeEnvoySN)
        val hasEncharges = encharges?.isNotEmpty() == true
        val enpowers = system?.getEnpowersOfConnectedEnvoy(SiteDataManager.getInstance().apModeEnvoySN)
        val hasEnpowers = enpowers?.isNotEmpty() == true
        Timber.i(TAG+"checkAndDisplayDCSwitchOnPopup: has IQ SC = $hasEnpowers | has IQ Battery = $hasEncharges" )
        //DCSwitchPopup will be shown once when CT's are enabled and Only for Pure IQ Battery System
        if(!hasEnpowers && hasEncharges) {
            val isDorveRaEnabled = meterSelectionViewModel.getMeterMap().value?.get(MeterUtils.PRODUCTION)?.status == EnStatus.ENABLED
            val isConsumptionMeterEnabled = meterSelectionViewModel.getMeterMap().value?.get(MeterUtils.CONSUMPTION)?.status == EnStatus.ENABLED
            if(isDorveRaEnabled && isConsumptionMeterEnabled) {
                val site = SiteDataManager.getInstance().site
                // A null site or a null flag counts as already shown, so the flow goes on without
                // the popup.
                if(site?.dcSwitchPopUpShown?.not() == true) {
                    checkAndshowDCSwitchOnPopUp(result)
                } else {
                    canContinueFlow = true
                }
            } else {
                canContinueFlow = true
            }
        } else {
            canContinueFlow = true
        }
        Timber.i(TAG+"checkAndDisplayDCSwitchOnPopup: should continue? = $canContinueFlow" )
        return canContinueFlow
    }

    /**
     * The tag check stops a second dialog from stacking when this is reached again while the first
     * is still showing.
     */
    private fun checkAndshowDCSwitchOnPopUp(result: ActivityResult) {
        if (requireActivity().supportFragmentManager.findFragmentByTag("DC_SWITCH_ENCHARGE_IN_METERS") != null) {
            return
        }
        // The shown state is recorded before the dialog opens, so leaving it without the callback
        // does not bring it back next time.
        meterSelectionViewModel.updateDCSwitchPopUpStatus()
        ActivationLogUtils.logDcSwitchPopUpEventOnProvisionDoneBtn(activity,true)
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.addToBackStack(null)
        // With no system, nothing is shown and the callback never runs, so the flow waits at this
        // step.
        system?.let {system ->
            DcSwitchDialogFragment(
                dialogType = DcSwitchDialogType.SwitchOn(system),
                callback = {
                    this.activityResult = result
                    continueWithNextStep()
                }
            ).show(fragmentTransaction,"DC_SWITCH_ENCHARGE_IN_METERS")
        }
    }
    /**
     * This function works based upon the type of envoy
     */
    @SuppressLint("SetTextI18n")
    private fun checkEnvoyType(meterType: String) {

        val consumption = MeterUtils.CONSUMPTION
        val production = MeterUtils.PRODUCTION
        val storageCT = MeterUtils.STORAGE_CT

        val physicalEnvoy = meterSelectionViewModel.getEnvoyInfo().value
        var partNumber: String?

        partNumber = physicalEnvoy?.device?.partNumber
        // The part number falls back to the site's envoy info when the physical envoy, its device
        // or its part number is null, and to an empty string when that device is null too.
        if (physicalEnvoy == null || physicalEnvoy.device == null || physicalEnvoy.device?.partNumber == null) {
            //if physical envoy can be null,
            // using envoyInfo to obtain partNumber when device.partNumber is not found in physical Envoy
            partNumber =
                SiteDataManager.getInstance().envoyInfo?.device.let { device -> if (device != null) device.partNumber else "" }
        }

        // Get the configurations for the envoy of a particular PN and set it.
        envoyType = DeviceUtils.getEnvoyForPartNumber(
            context,
            DeviceUtils.getShortPartNumber(partNumber) ?: ""
        )
        Timber.i("${TAG}Meter Selection -> Envoy type: PN: $partNumber, canChangePhase: ${envoyType.canChangePhase}")

        showPhaseSelectionSection(meterType)
        handlePhaseSelectionClick()
        handleVerifyCTView()
        handleMeterLocationChange()

        if (meterType == production) {
            val dorveRaValue = SystemHelpers.getDorveRaValue(this) as MeterResponse?
            phase = dorveRaValue?.phaseCount
            requireView().findViewById<TextView>(R.id.tvProductionPhase).apply {
                ParcelStringUtils.setTextConcat(getString(R.string.production_meter),": ", getSelectedPhase(), this)
            }
        } else if (meterType == consumption) {
            phase = meterSelectionViewModel.getConsumptionMeter().value?.phaseCount
            requireView().findViewById<TextView>(R.id.tvConsumptionPhase)
                .apply {
                    ParcelStringUtils.setTextConcat(getString(R.string.consumption_meter), ": " , getSelectedPhase() ,this)
                }
        } else if (meterType == storageCT){
            phase = meterSelectionViewModel.getZalriZo().value?.phaseCount
            requireView().findViewById<TextView>(R.id.tvStoragePhase)
                .apply {
                    ParcelStringUtils.setTextConcat(getString(R.string.storage_meter), ": " , getSelectedPhase() ,this)
                }
        }

        // The envoy type cannot change the phase mapping
        if (envoyType.canChangePhase == false) {
            val dorveRaValue = SystemHelpers.getDorveRaValue(this) as MeterResponse?
                ?: meterSelectionViewModel.getConsumptionMeter().value
            phase = dorveRaValue?.phaseCount

            //This will be used to display either Consumption heading View/ Production View
            requireView().findViewById<TextView>(R.id.tvConsumptionPhase)
                .setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tvStoragePhase)
                .setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tvProductionPhase)
                .setVisibility(View.VISIBLE)

            requireView().findViewById<TextView>(R.id.tvProductionPhase)
                .setText(getSelectedPhase())

            //Disable line when user cannot change the phase mapping
            requireView().findViewById<ConstraintLayout>(R.id.clPhaseSelection)
                .setOnClickListener(null)
        }

    }


    /**
     * Returns true only when a disabled meter was found and its screen was launched. When no
     * disabled meter is left, guided mode is turned off and false is returned.
     */
    private fun checkGuidedWorkFlow(): Boolean {
        if (isGuidedWorkFlowEnabled) {
            val meterInfo = findDisabledMeter()
            if(meterInfo == null) {
                Timber.i(TAG + "#guidedworkflow No disabled meters found. Turning off guided workflow")
                setGuidedWorkFlow(false)
            } else {
                if (meterInfo.first == MeterUtils.PRODUCTION) {
                    Timber.i(TAG + "#guidedworkflow Launching Production meter")
                    onDorveRaSelected()
                    return true
                } else if (meterInfo.first == MeterUtils.CONSUMPTION) {
                    Timber.i(TAG + "#guidedworkflow Launching Consumption meter")
                    onConsumptionMeterSelected()
                    return true
                } else if (meterInfo.first == MeterUtils.STORAGE_CT) {
                    Timber.i(TAG + "#guidedworkflow Launching Consumption meter")
                    onZalriZoSelected()
                    return true
                } else if (meterInfo.first == MeterUtils.GENERATOR) {
                    Timber.i(TAG + "#guidedworkflow Launching Generator meter")
                    onGeneratorMeterSelected()
                    return true
                } else {
                    Timber.i(TAG + "#guidedworkflow No disabled meters found")
                }
            }
        }
        return false
    }
}
