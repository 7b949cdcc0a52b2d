/*
 * Shows the state and readings of the production, consumption, storage CT and generator meters in
 * MeterSelectionViewModel.meterMap. A tap on a meter card opens either a MeterDetailFragment or a
 * configuration activity launched through meterConfigResultListener. Observers set in setObservers
 * redraw the cards and the phase section on every LiveData emission. The launcher only stores the
 * returned result; onResume consumes it once and passes it to processActivityResult. In the guided
 * workflow, that method marks the meter ENABLED and opens the next one in the order production,
 * consumption, storage CT, generator, possibly pausing for a DC switch dialog. ESS polling follows
 * the envoy connection observer.
 */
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
import android.os.Build
import android.widget.Toast
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.model.data.state.isCountryUSorPR
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.GeneralOption
import kotlin.jvm.internal.Ref
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import androidx.appcompat.widget.AppCompatButton
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.MeterEnumData.MeterEnablingMode
import com.dalvaza.installer.model.data.MeterEnumData.PhaseType
import com.dalvaza.installer.model.data.ScanInfo.Mapping
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.base.BaseFragment
import kotlin.Triple
import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.utils.DefaultEqualityPredicate
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import kotlinx.coroutines.launch
import android.app.Activity
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.utils.MeterUtils.CONSUMPTION
import com.dalvaza.installer.utils.MeterUtils.GENERATOR
import com.dalvaza.installer.utils.MeterUtils.PRODUCTION
import com.dalvaza.installer.utils.MeterUtils.STORAGE_CT
import com.dalvaza.installer.utils.system.SystemUtils
import android.widget.Button
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.utils.DalvazaEventManager
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.isVisible
import com.dalvaza.installer.databinding.LayoutMeterPhaseSelectionDialogBinding
import com.dalvaza.installer.view.meter.ConsumptionMeterConfigActivity
import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.dalvaza.installer.model.local.database.envoySystem.EnvoySystemUtils
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity

/**
 * Prefix for log lines; it is joined to the message with no separator, so its trailing space keeps
 * the two apart.
 */
private const val TAG = "#meterSelection: "

/**
 * system may be null, which the no-arg constructor always passes; most methods then skip their
 * work through safe calls. isGuidedWorkFlowEnabled starts as given but changes as meters are
 * configured or the user backs out. onMeterConfigEndCallBack receives the guided flag when the
 * guided chain finishes or the toolbar back icon is pressed. Phase choices from BottomOptionsSheet
 * arrive in onBottomOptionsSelected.
 */
@AndroidEntryPoint
class MeterSelectionFragment(private val system: EnSystem?,
                             private var isGuidedWorkFlowEnabled: Boolean = false,
                             private val onMeterConfigEndCallBack : (Boolean) -> Unit) : Hilt_MeterSelectionFragment(), BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {
    /**
     * pollEss reads essCurrentState and calls start on this poller without a check, while
     * stopPollEss tests isInitialized first, so detaching never touches a poller that was never
     * set.
     */
    lateinit var essPoller: EssPoller
    /**
     * Scoped to the host activity, so meterMap and the other LiveData outlive a recreated view of
     * this fragment and are shared with other fragments of that activity. The observers are bound
     * to viewLifecycleOwner so each view registers its own set.
     */
    val meterSelectionViewModel: MeterSelectionViewModel by activityViewModels()
    private lateinit var binding: FragmentMeterSelectionBinding

    private var hostActivity: MainActivity? = null
    /**
     * Envoys copied from system.envoys in setUpDefaults; handed to the view model through
     * setEnvoyData and sent to every configuration activity as the "ENVOYS" extra.
     */
    private val dataList: ArrayList<Envoy> = ArrayList()
    /**
     * Replaced in checkEnvoyType from the envoy part number. Its canChangePhase flag decides
     * whether the phase change links show, whether clPhaseSelection stays clickable, which branch
     * meterNavigationCheck takes, and whether a production phase change is copied onto consumption
     * in the updatedMeter observer.
     */
    private var envoyType: ScanInfo.Mapping = ScanInfo.getDefaultMappingForEnvoy()
    /**
     * Each of these flags makes meterViewObserver log that meter's status event only once per
     * fragment instance, however often meterMap emits.
     */
    private var isDorveRaEventLogged = false
    private var isConsumptionMeterEventLogged = false
    private var isGeneratorMeterEventLogged = false
    /**
     * Set on the first storage card tap that opens the DC switch dialog; afterwards
     * onZalriZoSelected skips that dialog, and continueWithNextStep returns to the storage flow
     * when the guided workflow is off.
     */
    private var zalriZoClicked: Boolean = false
    /**
     * Meter whose phase the bottom sheet is changing; set by the change links in
     * handlePhaseSelectionClick and read in onBottomOptionsSelected and updateMeter.
     */
    private var meterToChangePhase: String? = null
    /**
     * Written by the phase dialog buttons in the companion object just before they call
     * startConfiguration; NORMAL is the wizard button, EXPERT the other.
     */
    private var enablingMode: MeterEnumData.MeterEnablingMode = MeterEnumData.MeterEnablingMode.NORMAL
    /**
     * Non-null while the enabling or reconfigure dialog is open; showMeterEnablingDialog and
     * showConsumptionReConfigureDialog read it so a second dialog is not stacked, and the button
     * handlers reset it to null.
     */
    private var alertDialog : AlertDialog? = null
    /**
     * Non-null while the phase selection dialog is open. That dialog is not cancelable, so only
     * the two companion click handlers dismiss it and reset this field; until then
     * askForEnablingMode and showPhaseSelectionDialog refuse to open another.
     */
    private var alertDialogForPhase : AlertDialog? = null
    /**
     * One-based phase count of the meter being shown or changed, null when unknown. It is shared
     * by all meter types, so each writer reloads it first; getPhaseValue turns it into a
     * zero-based index into R.array.phases.
     */
    private var phase: Int? = null
    /**
     * Phase chosen in the phase dialog. Callers reset it to PHASE_ONE before showing the dialog,
     * and dispatchPhaseRadioChecked updates it on each radio change.
     */
    private var selectedPhase: MeterEnumData.PhaseType = MeterEnumData.PhaseType.PHASE_ONE
    private var phases: List<Phase>? = null
    /**
     * Last value given to fetchEnvoyInfo. onResume sets it to true only when no activity result is
     * waiting. While it is true, shouldCheckGuidedWorkFlow does not refetch and the loading
     * observer always uses the blocking dialog.
     */
    private var forceCheckGuidedWorkFlow: Boolean = false

    /**
     * Refreshed from systemData in meterViewObserver. When true, the production card is disabled
     * and greyed, and skipDorveRaConfig makes the guided workflow and the production info rows
     * pass production over.
     */
    private var isNoPVSystem : Boolean = false
    /**
     * Result stored by the launcher callback until onResume consumes it. The DC switch dialog's
     * Done button writes its result back here, so the next onResume runs processActivityResult on
     * it again.
     */
    private var activityResult : ActivityResult? = null
    /**
     * Recomputed through SystemUtils.shouldShowStorageCT on every meterMap emission, and false
     * before the first one. It gates the storage card, storage CT in findDisabledMeter and the
     * guided chain, and whether pollEss starts.
     */
    internal var isStorageCTAvailable : Boolean = false
    /**
     * True after onResume and handleVisibilityChange, and the loading observer then shows the
     * blocking progress dialog. It turns false once loading becomes null or after CT verification,
     * and later loads then use the pull-to-refresh indicator.
     */
    private var showLoaderOnes : Boolean = true
    /**
     * Set when the consumption wizard returns in the guided workflow, so onGeneratorMeterSelected
     * does not demand a configured consumption meter while the guided flag is still on.
     */
    private var isConsumptionMeterEnabledFromGuidedFlow : Boolean = false

    /**
     * Wraps one label from R.array.phases for BottomOptionsSheet; the label serves as both the
     * unique id and the displayed title.
     */
    class Phase(val value: String): Option() {
        override val uniqueId: String
            get() = value
        override val title: String
            get() = value
    }

    /**
     * Called from the DC switch dialog's Done button. If the storage card opened that dialog
     * outside the guided workflow, onZalriZoSelected runs again and, because zalriZoClicked is now
     * set, goes on to the firmware and version checks. Otherwise checkGuidedWorkFlow launches the
     * next disabled meter or turns the guided workflow off.
     */
    internal fun continueWithNextStep() {
        if(zalriZoClicked && !isGuidedWorkFlowEnabled) {
            onZalriZoSelected()
        } else {
            checkGuidedWorkFlow()
        }
    }

    /**
     * Registered in a property initializer, which meets the AndroidX rule that result callers be
     * registered before the fragment is started. The callback only keeps the result; processing
     * waits for onResume, when the view and observers exist.
     */
    private var meterConfigResultListener: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            this.activityResult = result
        }

    /**
     * Turns the guided workflow off, then adds MeterDetailFragment to the back stack. Call sites
     * pass meter 1 for production, 2 for consumption, 3 for generator and 4 for storage CT. The
     * generator flag default is read from the view model at each call.
     */
    private fun addMeterDetailFragment(
        meter: Int,
        meterData: MeterResponse?,
        meterReadings: MeterReadingsResponse?,
        isGeneratorMeterConfiguredAndEnabled: Boolean = meterSelectionViewModel.isGeneratorMeterConfiguredAndEnabled()
    ) {
        isGuidedWorkFlowEnabled = false
        hostActivity?.addFragment(
            // Add Meter detail fragment
            MeterDetailFragment.newInstance(
                system, meter, meterData, meterReadings, isGeneratorMeterConfiguredAndEnabled
            ), isAdd = true, addToBackStack = true
        )
    }

    /**
     * This function adds a row with the header and the readings for each line of the meter
     */
    @SuppressLint("SetTextI18n")
    private fun addMeterInfoView(meterInfoView: ViewGroup, numberOfInverters: Int, meterTypeLabel: String) {
        // meterViewObserver calls this on every meterMap emission, so old rows are cleared first;
        // without this each update would append another set of rows.
        meterInfoView.removeAllViews() // just in case there is any existing

        // If the reading LiveData is null, every row shows blank values. If a channel list exists,
        // it must hold at least numberOfInverters entries, since get(i) on a shorter list throws.
        val meterReadings: ArrayList<MeterReadingsResponse>?
        when (meterTypeLabel) {
            MeterUtils.PRODUCTION -> meterReadings = meterSelectionViewModel.dorveRaReading.value?.channels
            MeterUtils.CONSUMPTION -> meterReadings = meterSelectionViewModel.consumptionMeterReading.value?.channels
            MeterUtils.GENERATOR -> meterReadings = meterSelectionViewModel.consumptionMeterReading.value?.channels
            MeterUtils.STORAGE_CT -> meterReadings = meterSelectionViewModel.zalriZoReading.value?.channels
            else -> meterReadings = ArrayList()
        }

        // Add one row per line
        repeat(numberOfInverters) { i ->
            val inverterInfo = meterReadings?.get(i)

            val iInverterInfoView =
                LayoutInflater.from(context).inflate(R.layout.item_view_meter_data, meterInfoView, false)

            // The header is "L" plus the one-based line number, followed by the label at the same
            // index of Constants.PhaseType.PHASE in parentheses; for i = 0 that is L1 with
            // PHASE[0].
            iInverterInfoView.findViewById<TextView>(R.id.tvHeader).text = "L${i + 1}(${getPhase(i)})"

            // Each value is rounded, then a newline and the unit are appended. Because the chain
            // uses safe calls, a null rounding result leaves the whole text null, and the field
            // shows blank rather than a lone unit.
            iInverterInfoView.findViewById<TextView>(R.id.tvActivePower).text =
                Utility.getRoundedValue(inverterInfo?.activePower)?.plus("\n")?.plus("W")

            iInverterInfoView.findViewById<TextView>(R.id.tvApparentPower).text =
                Utility.getRoundedValue(inverterInfo?.apparentPower)?.plus("\n")?.plus("VA")

            // Current and power factor go through getRoundedValueForInverters, while the two
            // powers and voltage use getRoundedValue.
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
     * Logs the event with a bundle whose state is "Started"; the card handlers call this once they
     * have chosen to configure a meter.
     */
    private fun addToAnalytics(event: String) {
        AnalyticsUtil.getInstance()
            .logEvent(context, event, SystemHelpers.createStringBundle("state", "Started"))
    }

    /**
     * Shows titleView, the phase selection layout, as the whole custom title of a non-cancelable
     * dialog and logs the popup. A non-null alertDialogForPhase blocks a second dialog; only the
     * Yes and No handlers in the companion object clear it.
     */
    private fun askForEnablingMode(titleView: View, label: String) {

        if (alertDialogForPhase != null) {
            // dialog is already shown
            Timber.i(TAG + "showPhaseSelectionDialog not to be shown as it's visible")
            return
        }
        // When the fragment is detached, context is null and nothing is shown, so
        // alertDialogForPhase stays null and a later call can try again.
        context?.apply {
        Timber.i(TAG + "showPhaseSelectionDialog will be shown")
             alertDialogForPhase =
                AlertDialog.Builder(this).setCustomTitle(titleView).setMessage(null)
                    .setCancelable(false).show()

            ActivationLogUtils.logInfoPopupEvent(context,getString(R.string.select_phases), getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
        }

    }

    /**
     * Requests the system status only when the device is online and a systemId exists; otherwise
     * nothing happens.
     */
    private fun callStatusApiWhenOnline() {
        if (NetworkUtility.isDeviceOnLine(context)) {
            system?.systemId?.let { meterSelectionViewModel.fetchSystemStatus(it) }
        }
    }
    /**
     * Returns whether a card tap is acted on. When connected to the envoy in the guided workflow,
     * it is true only when isMetersApiSuccess is false, so null also blocks. When connected in
     * normal flow, it is true only when isMetersApiSuccess is true. When not connected, it is
     * always true. Example: connected, normal flow, API still loading (null) gives false, and the
     * tap is ignored.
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
     * Returns true when the caller may continue at once. It returns false only when all of these
     * hold: getEnpowersOfConnectedEnvoy is empty or null, getEnchargesOfConnectedEnvoy is
     * non-empty, production and consumption are both ENABLED in meterMap, and the site exists with
     * dcSwitchPopUpShown false. In that case checkAndshowDCSwitchOnPopUp runs, and the flow
     * resumes from the dialog's Done button with result.
     */
    private fun checkAndDisplayDCSwitchOnPopup(result: ActivityResult? = activityResult): Boolean {
        var canContinueFlow = false
        val encharges = system?.getEnchargesOfConnectedEnvoy(SiteDataManager.getInstance().apModeEnvoySN)
        val hasEncharges = encharges?.isNotEmpty() == true
        val enpowers = system?.getEnpowersOfConnectedEnvoy(SiteDataManager.getInstance().apModeEnvoySN)
        val hasEnpowers = enpowers?.isNotEmpty() == true
        Timber.i(TAG+"checkAndDisplayDCSwitchOnPopup: has IQ SC = $hasEnpowers | has IQ Battery = $hasEncharges" )
        //DCSwitchPopup will be shown once when CT's are enabled and Only for Pure IQ Battery System
        if(!hasEnpowers && hasEncharges) {
            val isDorveRaEnabled = meterSelectionViewModel.meterMap.value?.get(MeterUtils.PRODUCTION)?.status == EnStatus.ENABLED
            val isConsumptionMeterEnabled = meterSelectionViewModel.meterMap.value?.get(MeterUtils.CONSUMPTION)?.status == EnStatus.ENABLED
            if(isDorveRaEnabled && isConsumptionMeterEnabled) {
                val site = SiteDataManager.getInstance().site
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
     * Does nothing if a fragment tagged DC_SWITCH_ENCHARGE_IN_METERS is already present, so
     * repeated triggers never stack dialogs. updateDCSwitchPopUpStatus and the log run before the
     * system check, so they happen even when system is null and no dialog appears. On Done the
     * saved result is restored and continueWithNextStep runs.
     */
    private fun checkAndshowDCSwitchOnPopUp(result: ActivityResult? = activityResult) {
        if (requireActivity().supportFragmentManager.findFragmentByTag("DC_SWITCH_ENCHARGE_IN_METERS") != null) {
            return
        }
        meterSelectionViewModel.updateDCSwitchPopUpStatus()
        ActivationLogUtils.logDcSwitchPopUpEventOnProvisionDoneBtn(activity,true)
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.addToBackStack(null)
        system?.let {system ->
            DcSwitchDialogFragment(
                dcSwitchDialogType = DcSwitchDialogType.SwitchOn(system),
                onDoneClick = {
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

        // The part number comes from the view model's envoy info first. If that envoy, its device
        // or its part number is null, SiteDataManager.envoyInfo is used instead, and a null device
        // there gives an empty string. A null part number is passed on to getEnvoyForPartNumber as
        // an empty string.
        val physicalEnvoy = meterSelectionViewModel.envoyInfo.value
        var partNumber: String?

        partNumber = physicalEnvoy?.device?.partNumber
        if (physicalEnvoy == null || physicalEnvoy.device == null || physicalEnvoy.device?.partNumber == null) {
            //if physical envoy can be null,
            // using envoyInfo to obtain partNumber when device.partNumber is not found in physical Envoy
            partNumber =
                SiteDataManager.getInstance().envoyInfo?.device.let { device -> if (device != null) device.partNumber else "" }
        }

        // Get the configurations for the envoy of a particular PN and set it.
        envoyType = DeviceUtils.getEnvoyForPartNumber(
            context,
            partNumber?.let { DeviceUtils.getShortPartNumber(it) } ?: ""
        )
        Timber.i("${TAG}Meter Selection -> Envoy type: PN: $partNumber, canChangePhase: ${envoyType.canChangePhase}")

        // These four helpers run on every call, so the phase section, change links, verify CT row
        // and meter location row follow the latest view model values, and their click listeners
        // are reassigned each time.
        showPhaseSelectionSection(meterType)
        handlePhaseSelectionClick()
        handleVerifyCTView()
        handleMeterLocationChange()

        // Each branch loads that meter's phase count into the shared phase field before building
        // its label. meterViewObserver calls this for production, consumption and storage CT in
        // that order, so afterwards phase holds the storage CT count unless the block below
        // overrides it.
        if (meterType == production) {
            val dorveRaValue = SystemHelpers.getDorveRaValue(this)
            phase = dorveRaValue?.phaseCount
            requireView().findViewById<TextView>(R.id.tvProductionPhase).apply {
                ParcelStringUtils.setTextConcat(getString(R.string.production_meter),": ", getSelectedPhase(), this)
            }
        } else if (meterType == consumption) {
            phase = meterSelectionViewModel.consumptionMeter.value?.phaseCount
            requireView().findViewById<TextView>(R.id.tvConsumptionPhase)
                .apply {
                    ParcelStringUtils.setTextConcat(getString(R.string.consumption_meter), ": " , getSelectedPhase() ,this)
                }
        } else if (meterType == storageCT){
            phase = meterSelectionViewModel.zalriZo.value?.phaseCount
            requireView().findViewById<TextView>(R.id.tvStoragePhase)
                .apply {
                    ParcelStringUtils.setTextConcat(getString(R.string.storage_meter), ": " , getSelectedPhase() ,this)
                }
        }

        // The envoy type cannot change the phase mapping
        if (envoyType.canChangePhase == false) {
            // Only one line is shown instead of three. phase comes from the production meter, or
            // from consumption when production is null, and tvProductionPhase shows just the phase
            // label without a meter name. Removing this listener, together with
            // showProductionSelectionPhase hiding the change links, leaves no way to open the
            // phase sheet.
            val dorveRaValue = SystemHelpers.getDorveRaValue(this)
                ?: meterSelectionViewModel.consumptionMeter.value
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
     * Returns true after handing off to the handler of the first disabled meter from
     * findDisabledMeter. It returns false when the guided workflow is off or nothing needs
     * configuring; in the second case, with the workflow on, it turns the workflow off.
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
    /**
     * Stores the flag for the observers, then asks the view model for envoy data, and only when
     * system.envoys is non-null. Below Android 8.1 the fetch is direct. From 8.1 on it waits for
     * PermissionUtility; without a granted location permission or with GPS off, it only shows a
     * toast and no fetch occurs.
     */
    private fun fetchEnvoyInfo(forceCheckGuidedWorkFlow: Boolean) {
        this.forceCheckGuidedWorkFlow = forceCheckGuidedWorkFlow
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

    /**
     * Returns three checks in the fixed order additionalMeterCheckForEnsemble, isIQ8DSystem,
     * isEnsembleResidentialSystem. Callers destructure by position under their own names, so
     * reordering this Triple changes meterNavigationCheck and showProductionSelectionPhase. The
     * first is true only when the AB gated pass, ensemble devices on the connected envoy and a US
     * or PR country all hold. mandateWizard is only logged.
     */
    private fun getMeterNavigationPreConditions(meterType: String): Triple<Boolean, Boolean, Boolean> {
        val hasEnsembleDevices =
            system?.isConnectedEnvoyHasAnyEnsembleDevices(SiteDataManager.getInstance().connectedEnvoySerial)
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
        return Triple(additionalMeterCheckForEnsemble, isIQ8DSystem, isEnsembleResidentialSystem)
    }

    /**
     * Returns (show error, configured, title). ENABLED gives (false, true, the status text).
     * NORMAL gives (false, false, "enabled"). DISABLED gives (connected, false, "disabled"). Any
     * other status gives (true, false, "disabled"). So a NORMAL meter is labelled enabled but its
     * power readings stay hidden, and a disabled meter is flagged red only while connected.
     */
    private fun getMeterState(status: EnStatus, isConnectedToEnvoy: Boolean): Triple<Boolean, Boolean, String> =
        when (status) {
            EnStatus.ENABLED -> Triple(false, true, status.getText(context))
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
     * Builds the phase options for the bottom sheet and stores them in phases. By default it takes
     * the first N labels of R.array.phases, where N is the meter's phaseMode count or 3; storage
     * CT reads the consumption meter here. With EMEA three-phase support, the list is only label 2
     * when production reports a phase count other than 1 and counts as enabled, and labels 0 and 2
     * otherwise. Example: production phaseCount 3 and enabled gives one option.
     */
    private fun getPhases(meterType: String): List<Phase> {
        val meterValue =
            if (meterType == MeterUtils.PRODUCTION) meterSelectionViewModel.dorveRa.value
            else meterSelectionViewModel.consumptionMeter.value
        var phaseList = resources.getStringArray(R.array.phases).toList()
        var maxlistSize = meterValue?.phaseMode?.phaseCount ?: 3 // default = 3phase
        if (MeterUtils.isEmea3PMeterSupportAvailable(context, meterType)) {
            // A production meter that is not enabled counts only when it is enabled and configured
            val isMachine1PFlagEnabled = if (meterSelectionViewModel.meterMap.value?.get(MeterUtils.PRODUCTION)?.status != EnStatus.ENABLED) {
                SystemHelpers.getDorveRaValue(this)?.isEnabledAndConfigured ?: false
            } else true
            val isProdSingPhaseMeter =
                (SystemHelpers.getDorveRaValue(this)?.phaseCount ?: 1) != 1 && isMachine1PFlagEnabled
            phaseList = if (isProdSingPhaseMeter) listOf(phaseList[2]) else listOf(phaseList[0], phaseList[2])
            maxlistSize = if (isProdSingPhaseMeter) 1 else 2
        }
        // subList needs maxlistSize to be no larger than the number of labels, so a phaseMode
        // count above that would throw.
        return phaseList.subList(0, maxlistSize).map { Phase(it) }.also {
            phases = it
        }
    }

    /**
     * Maps phase to its label through getPhaseValue; for phase 2 that is label index 1. An index
     * past the end of R.array.phases is caught and logged, and an empty string is returned.
     */
    private fun getSelectedPhase(): String {
        return try {
            Phase(resources.getStringArray(R.array.phases).toList()[getPhaseValue()]).value
        } catch (e: Exception) {
            Timber.e("Exception : ${e.localizedMessage}")
            ""
        }
    }

    /**
     * Shows the consumption meter location row only when the connected envoy reports no ensemble
     * devices and consumption is enabled and configured; a null system hides it. Any
     * measurementType other than NET_CONSUMPTION, including null, preselects the load-only option.
     * The Ref box is shared with MeterLocationOptionSelected, so any element stored there becomes
     * the current option on the next tap of this listener.
     */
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
        val currentLocation = Ref.ObjectRef<GeneralOption>().apply {
            element = if (meterSelectionViewModel.consumptionMeter.value?.measurementType == MeterMeasurementType.NET_CONSUMPTION.value) values[0]
            else values[1]
        }
        val noEnsembleDevices = system?.isConnectedEnvoyHasEnsembleDevices(SiteDataManager.getInstance().apModeEnvoySN) == false
        Timber.i("#meterSelection: noEnsembleDevices: $noEnsembleDevices currentLocation: ${currentLocation.element.value}")
        if (noEnsembleDevices && meterSelectionViewModel.consumptionMeter.value?.isEnabledAndConfigured == true) {
            clMeterLocation.visibility = View.VISIBLE
            tvCMMeterLocation.text = currentLocation.element.key
            btnLocationChange.setOnClickListener {
                activity?.let {
                    DialogUtils.showBottomSheet(
                        it.supportFragmentManager,
                        getString(R.string.select_meter_location),
                        currentLocation.element,
                        values,
                        100,
                        MeterLocationOptionSelected(currentLocation, this@MeterSelectionFragment),
                        dismissEnable = true,
                    )
                }
            }
        } else {
            clMeterLocation.visibility = View.GONE
        }
    }

    /**
     * Each change link first records which meter it edits and reloads phase from that meter,
     * because phase is shared and may still hold another meter's count. The current option and the
     * list come from getPhaseValue and getPhases for that meter, and the choice comes back in
     * onBottomOptionsSelected.
     */
    private fun handlePhaseSelectionClick() {
        view?.findViewById<TextView>(R.id.tvConsumptionChange)?.setOnClickListener {
            meterToChangePhase = MeterUtils.CONSUMPTION
            phase = meterSelectionViewModel.consumptionMeter.value?.phaseCount
            hostActivity?.let { mainActivity ->
                DialogUtils.showBottomSheet(mainActivity.supportFragmentManager, getString(R.string.select_phases), Phase(resources.getStringArray(R.array.phases).toList()[getPhaseValue()]), getPhases(MeterUtils.CONSUMPTION), 100, this@MeterSelectionFragment)
            }
        }
        view?.findViewById<TextView>(R.id.tvProductionChange)?.setOnClickListener {
            meterToChangePhase = MeterUtils.PRODUCTION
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

    /*For Verify CT's Component Visibility*/
    private fun handleVerifyCTView() {
        val verifyCTView = binding.clVerifyCT
        val isDorveRaEnabledAndConfigured =
            SystemHelpers.getDorveRaValue(this)?.isEnabledAndConfigured ?: false
        val isConsumptionMeterEnabledAndConfigured =
            meterSelectionViewModel.consumptionMeter.value?.isEnabledAndConfigured ?: false
        val isPhoneEnvoyConnected = meterSelectionViewModel.isPhoneEnvoyConnected.value == true

        // The verify row needs four things at once: production and consumption enabled and
        // configured, the ITK_CT_VERIFY_Option gate, and a phone connection to the envoy. Missing
        // any of them hides the row.
        verifyCTView.visibility =
            if (isDorveRaEnabledAndConfigured && isConsumptionMeterEnabledAndConfigured &&
                AbGatingManager.isAbGatedFor(
                    verifyCTView.context,
                    "ITK_CT_VERIFY_Option"
                ) &&
                isPhoneEnvoyConnected
            ) {
                View.VISIBLE
            } else View.GONE
        // Verification always starts with production; onVerifyCTComplete then opens consumption
        // verification after the production success dialog.
        requireView().findViewById<AppCompatButton>(R.id.btnVerifyCt).setOnClickListener {
            navigateToFragment(
                VerifyCTsFragment.newInstance(
                    MeterUtils.PRODUCTION,
                    ::onVerifyCTComplete
                )
            )
        }
    }

    /**
     * When connected, a configured production meter opens its detail view, and an unconfigured one
     * goes to meterNavigationCheck. Offline, isConfigured also accepts DISABLED, so any meter with
     * a known state opens the detail view; only an unknown or null status shows the dialog asking
     * for an AP mode connection.
     */
    private fun onDorveRaSelected() {
        val dorveRa = meterSelectionViewModel.meterMap.value?.get(MeterUtils.PRODUCTION)
        if (meterSelectionViewModel.isPhoneEnvoyConnected.value == true) {
            if (meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.PRODUCTION)) {
                addMeterDetailFragment(
                    1,
                    SystemHelpers.getDorveRaValue(this),
                    meterSelectionViewModel.dorveRaReading.value
                )
            } else {
                meterNavigationCheck(MeterUtils.PRODUCTION)
                addToAnalytics("set_up_production_meter")
            }
        } else {
            if (isConfigured(dorveRa?.status)) {
                addMeterDetailFragment(
                    1,
                    SystemHelpers.getDorveRaValue(this),
                    meterSelectionViewModel.dorveRaReading.value
                )
            } else {
                showSelroBexDialog(
                    getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
                )
            }

        }
    }

    /**
     * Same decision as onDorveRaSelected for the consumption meter, opening the detail view with
     * type 2 and the consumption meter and its reading.
     */
    private fun onConsumptionMeterSelected() {
        val consumptionMeter = meterSelectionViewModel.meterMap.value?.get(MeterUtils.CONSUMPTION)
        if (meterSelectionViewModel.isPhoneEnvoyConnected.value == true) {
            if (meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.CONSUMPTION)) {
                addMeterDetailFragment(
                    2,
                    meterSelectionViewModel.consumptionMeter.value,
                    meterSelectionViewModel.consumptionMeterReading.value,
                    meterSelectionViewModel.isGeneratorMeterConfiguredAndEnabled()
                )
            } else {
                meterNavigationCheck(MeterUtils.CONSUMPTION)
                addToAnalytics("set_up_consumption_meter")
            }

        } else {
            if (isConfigured(consumptionMeter?.status)) {
                addMeterDetailFragment(
                    2,
                    meterSelectionViewModel.consumptionMeter.value,
                    meterSelectionViewModel.consumptionMeterReading.value
                )
            } else {
                showSelroBexDialog(
                    getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
                )
            }
        }
    }

    /**
     * Checks if meter is enabled by looking at the meterData.status
     * If the meter doesn't exist, return null
     */
    fun isMeterEnabled(meterType: String): Boolean? {
        val meter = meterSelectionViewModel.meterMap.value?.get(meterType)
        // Non-null whenever meterMap holds the type: true for ENABLED or NORMAL, false otherwise.
        // Callers in processActivityResult chain with ?.let, which runs for false as well as true,
        // so only a missing entry stops the guided chain there.
        return meter?.let {
            return@let it.status == EnStatus.ENABLED || it.status == EnStatus.NORMAL
        }
    }

    /*
     * Logs a meter status event as enabled or disabled
     */
    private fun logMeterStatusEvent(
        eventName: String,
        state: Triple<Boolean, Boolean, String>
    ) {
        // Compares the displayed title with the disabled string. With getMeterState, NORMAL logs
        // "enabled", while DISABLED and unrecognised statuses log "disabled".
        val statusMessage = if (state.third == getString(R.string.disabled)) {
            "disabled"
        } else {
            "enabled"
        }
        ActivationLogUtils.logSimpleStatusEvent(context, eventName, statusMessage)
    }

    /**
     * Chooses how to start an unconfigured meter: the phase dialog, the enabling dialog, or the
     * wizard directly. It does nothing when this fragment is not on top. Storage CT and generator
     * go straight to the wizard with PHASE_TWO. For production and consumption, a default phase
     * may come from the precondition checks or an integrator gateway. Then the gateway, the first
     * precondition, canChangePhase and the ITK_Mandate_Meter_Wizard gate with shouldShowSkipOption
     * pick the route. Example: changeable phases, no gates, no gateway and no default phase open
     * the phase dialog with PHASE_ONE.
     */
    private fun meterNavigationCheck(meterType: String) {
        if (!isFragmentOnTop()) {
            Timber.i("Fragment is not on Top..")
            return
        }
        // Phase count used when the wizard opens directly; it falls back to one phase when the
        // meter has no phaseMode.
        val maxPhaseCountFromMeter: Int
        val meterResponse: MeterResponse?
        val stringId: String
        if (meterType == MeterUtils.PRODUCTION) {
            meterResponse = SystemHelpers.getDorveRaValue(this)
            stringId = getString(R.string.production_enable_meter)
            maxPhaseCountFromMeter =
                meterSelectionViewModel.dorveRa.value?.phaseMode?.phaseCount ?: 1

        } else if (meterType == MeterUtils.CONSUMPTION) {
            meterResponse = meterSelectionViewModel.consumptionMeter.value
            stringId = getString(R.string.consumption_enable_meter)
            maxPhaseCountFromMeter =
                meterSelectionViewModel.consumptionMeter.value?.phaseMode?.phaseCount ?: 1
        } else {
            startConfiguration(meterType, MeterEnablingMode.NORMAL, PhaseType.PHASE_TWO)
            return
        }

        // These are positional: hasSubscription is additionalMeterCheckForEnsemble,
        // isVariantEligibleForSkip is isIQ8DSystem, and hasSkippableCTMeter is
        // isEnsembleResidentialSystem.
        val (hasSubscription, isVariantEligibleForSkip, hasSkippableCTMeter) =
            getMeterNavigationPreConditions(meterType)

        val isConnectedToIG =
            IntegratorGatewayUtils.isConnectedToIG(
                context,
                system,
                meterSelectionViewModel.currentEnvoySerialNumber.value
                    ?: SiteDataManager.getInstance()
                        .connectedEnvoySerial
            )
        // Precedence for the default phase: isIQ8DSystem gives PHASE_THREE; then an ensemble
        // residential site or an integrator gateway gives PHASE_TWO. Otherwise the value is null,
        // and each branch below supplies its own fallback.
        val selectedPhase = when {
            isVariantEligibleForSkip -> PhaseType.PHASE_THREE
            hasSkippableCTMeter -> PhaseType.PHASE_TWO
            isConnectedToIG -> PhaseType.PHASE_TWO
            else -> null
        }
        Timber.i(
            "#meterSelection: By default phase selected ($meterType): ${selectedPhase?.value}"
        )

        // A consumption meter behind an integrator gateway always gets the enabling dialog, ahead
        // of every other rule. Without a default phase, the envoy's maximum meter phase is used,
        // and PHASE_ONE when that does not map to a PhaseType.
        if (isConnectedToIG && meterType == MeterUtils.CONSUMPTION) {
            val type = selectedPhase ?: PhaseType.from(
                DeviceUtils.getMaxMeterPhaseForEnvoy(
                    this.context,
                    meterResponse
                )
            ) ?: PhaseType.PHASE_ONE
            showMeterEnablingDialog(type, meterType, stringId)
        } else if (hasSubscription) {
            startConfiguration(
                meterType, MeterEnablingMode.NORMAL, selectedPhase ?: PhaseType.from(
                    maxPhaseCountFromMeter
                )
            )
        } else if (!envoyType.canChangePhase) {
            if (AbGatingManager.isAbGatedFor(activity, "ITK_Mandate_Meter_Wizard")) {

                if (MeterUtils.shouldShowSkipOption(activity, meterType)) {
                    val type = selectedPhase ?: PhaseType.from(
                        DeviceUtils.getMaxMeterPhaseForEnvoy(
                            this.context,
                            meterResponse
                        )
                    ) ?: PhaseType.PHASE_ONE
                    showMeterEnablingDialog(type, meterType, stringId)
                } else {
                    startConfiguration(
                        meterType, MeterEnablingMode.NORMAL, selectedPhase ?: PhaseType.from(
                            maxPhaseCountFromMeter
                        )
                    )
                }
            } else {
                val type = selectedPhase ?: PhaseType.from(
                    DeviceUtils.getMaxMeterPhaseForEnvoy(
                        this.context,
                        meterResponse
                    )
                ) ?: PhaseType.PHASE_ONE
                showMeterEnablingDialog(type, meterType, stringId)
            }
        } else if (AbGatingManager.isAbGatedFor(activity, "ITK_Mandate_Meter_Wizard")) {
            if (MeterUtils.shouldShowSkipOption(activity, meterType)) {
                selectedPhase?.let {
                    showMeterEnablingDialog(it, meterType, stringId)
                } ?: run {
                    // Reset to match the radio button the phase dialog checks first.
                    this.selectedPhase = PhaseType.PHASE_ONE
                    showPhaseSelectionDialog(meterType)
                }
            } else {
                startConfiguration(
                    meterType, MeterEnablingMode.NORMAL, selectedPhase ?: PhaseType.from(
                        maxPhaseCountFromMeter
                    )
                )
            }
        } else {
            selectedPhase?.let {
                showMeterEnablingDialog(it, meterType, stringId)
            } ?: run {
                this.selectedPhase = PhaseType.PHASE_ONE
                showPhaseSelectionDialog(meterType)
            }
        }
    }

    /**
     * Adds the fragment to the back stack of the current MainActivity. When this fragment is
     * detached or hosted by another activity, it only logs an error.
     */
    private fun navigateToFragment(fragment: BaseFragment) {
        (activity as? MainActivity)?.let { parentActivity ->
            Timber.i("Moving to fragment ${fragment.javaClass.simpleName}")
            parentActivity.addFragment(fragment, true, true)
        } ?: Timber.e("Could not move to fragment as parent activity is not attached/destroyed")
    }

    /**
     * Returns true only when the generator wizard is launched. Checks run in order. An ENABLED or
     * NORMAL generator opens the detail view. Without an envoy connection, a dialog asks for AP
     * mode. A consumption meter that is neither NORMAL nor ENABLED blocks with an alert, unless
     * the guided workflow just configured it. A running ESS update or Solrovo software below the
     * minimum shows a dialog. Otherwise the wizard starts with PHASE_ONE. The consumption branch
     * of processActivityResult ends the guided workflow on false.
     */
    private fun onGeneratorMeterSelected(): Boolean {
        val consumptionMeterData = meterSelectionViewModel.meterMap.value?.get(MeterUtils.CONSUMPTION)
        val generatorMeterData = meterSelectionViewModel.meterMap.value?.get(MeterUtils.GENERATOR)
        Timber.i("#meterSelection: onGeneratorMeterSelected: ConsumptionMeter Data -> ${consumptionMeterData.toJson()}")
        if (generatorMeterData?.status == EnStatus.ENABLED || generatorMeterData?.status == EnStatus.NORMAL) {
            Timber.i("#meterSelection: #guidedworkflow Generator Meter is already enabled.")
            addMeterDetailFragment(
                3,
                meterSelectionViewModel.consumptionMeter.value,
                meterSelectionViewModel.consumptionMeterReading.value,
                meterSelectionViewModel.isGeneratorMeterConfiguredAndEnabled()
            )
            return false
        }
        if (meterSelectionViewModel.isPhoneEnvoyConnected.value == true) {
            if (consumptionMeterData?.status != EnStatus.NORMAL &&
                consumptionMeterData?.status != EnStatus.ENABLED && !(isGuidedWorkFlowEnabled && isConsumptionMeterEnabledFromGuidedFlow)
            ) {
                context?.let {
                    AlertDialog.Builder(it).setMessage(R.string.please_configure_consumption_meter_before_generator_meter)
                        .setPositiveButton(R.string.ok_got_it, null).show()
                }
                ActivationLogUtils.logInfoPopupEvent(
                    context,
                    title = null,
                    getString(R.string.please_configure_consumption_meter_before_generator_meter)
                )

                return false
            }
            val isEssInProgress = meterSelectionViewModel.isFirmwareUpdateInProgress.value
            val solrovoSwVersionCheck = meterSelectionViewModel.isSolrovoSWMinVersionMet()
            Timber.i(
                "#generatorMeter: " + """
                    Is Ess in progress: $isEssInProgress
                    Solrovo Minimum Version Met: $solrovoSwVersionCheck
                """.trimIndent()
            )

            // An update counts as in progress when either the view model or SiteDataManager says
            // so. The estimated time likewise falls back to SiteDataManager when the view model
            // has none.
            if (meterSelectionViewModel.isFirmwareUpdateInProgress.value == true || SiteDataManager.getInstance().essInProgressDetails.first == true) {
                var estimatedTimeForEssFwUpgrade = meterSelectionViewModel.firmwareUpdateEstimatedTime.value
                if(estimatedTimeForEssFwUpgrade == null) {
                    estimatedTimeForEssFwUpgrade = SiteDataManager.getInstance().essInProgressDetails.second
                }
                Timber.i("#meterSelection: Meter Selection Displaying popup saying ESS upgrade in Progress: $estimatedTimeForEssFwUpgrade")
                // An empty time or the na string selects the message variant without a time. Any
                // other value selects the variant with a time, and the time is also passed to the
                // dialog.
                val message =
                    requireContext().let { context ->
                        if (estimatedTimeForEssFwUpgrade == "" || estimatedTimeForEssFwUpgrade == getString(
                                R.string.na
                            )
                        ) {
                            context.getString(R.string.ess_inprogress_generator_ct_message_without_time)
                        } else {
                            context.getString(R.string.ess_inprogress_generator_ct_message)
                        }
                    }
                DialogUtils.showFirmwareUpdateProgressDialog(
                    requireContext(),
                    message,
                    estimatedTimeForEssFwUpgrade,
                    { _, _ -> }
                )
                return false
            }
            // The OK button only triggers fetchEnsembleInventory. The wizard is not opened, so the
            // user must tap the card again.
            if (!meterSelectionViewModel.isSolrovoSWMinVersionMet()) {
                DialogUtils.showBasicDialog(
                    requireContext(),
                    null,
                    getString(R.string.solrovo_software_not_up_to_date_message_for_generator),
                    getString(R.string.ok),
                    null,
                    { _, _ -> meterSelectionViewModel.fetchEnsembleInventory() }
                )
                return false
            }
            Timber.i("#meterSelection: Navigated to Generator meter Wizard")
            startGeneratorMeterActivity(MeterEnablingMode.NORMAL, PhaseType.PHASE_ONE)
            return true
        } else {
            showSelroBexDialog(
                getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
            )
            return false
        }
    }

    /**
     * Connected and configured opens the detail view with type 4. Connected and not configured
     * goes through these steps in order. On the first tap, if the site has not shown it, the DC
     * switch dialog appears. Otherwise, with no ESS update running, either a software-version
     * dialog that also ends the guided workflow, or meterNavigationCheck, which opens the wizard
     * with PHASE_TWO. With an update running, a progress dialog that refetches the inventory.
     * Offline behaves like the production card.
     */
    private fun onZalriZoSelected() {
        val sensorData = meterSelectionViewModel.meterMap.value?.get(MeterUtils.STORAGE_CT)
        val isEnvoyConnected = meterSelectionViewModel.isPhoneEnvoyConnected().value == true
        if (isEnvoyConnected) {
            if (meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.STORAGE_CT)) {
                addMeterDetailFragment(
                    4,
                    meterSelectionViewModel.zalriZo.value,
                    meterSelectionViewModel.zalriZoReading.value
                )
            } else {
                val essProgressStatus = meterSelectionViewModel.isFirmwareUpdateInProgress().value
                val isSolrovoSWMinVersionMet =  meterSelectionViewModel.isSolrovoSWMinVersionMet()
                Timber.i(
                    "#zalriZo: " + """
                    Is Ess in progress: $essProgressStatus
                    Solrovo Minimum Version Met: $isSolrovoSWMinVersionMet
                """.trimIndent()
                )

                val site = SiteDataManager.getInstance().site
                // The dcSwitchPopUpShown and zalriZoClicked checks make the DC switch popup
                // show at most once per fragment instance; a second tap skips it and falls through
                // to the firmware and version checks below.
                if (site != null && !site.dcSwitchPopUpShown && !zalriZoClicked) {
                    zalriZoClicked = true
                    Timber.i("#zalriZo: DC switch popup check initiated")
                    checkAndshowDCSwitchOnPopUp()
                } else if (meterSelectionViewModel.isFirmwareUpdateInProgress().value != true && !SiteDataManager.getInstance().essInProgressDetails.first) {
                    if (!meterSelectionViewModel.isSolrovoSWMinVersionMet()) {
                        DialogUtils.showBasicDialog(
                            requireContext(),
                            message = getString(R.string.solrovo_software_not_up_to_date_message_for_storage),
                            positiveButtonText = getString(R.string.ok), title = null, negativeButtonText = null,
                            positiveClickListener = DialogInterface.OnClickListener { _, _ ->
                                setGuidedWorkFlow(false)
                            }
                        )
                    } else {
                        meterNavigationCheck(MeterUtils.STORAGE_CT)
                    }
                } else {
                    // Remaining time from the view model, else from SiteDataManager. An empty
                    // value or the na string picks the message without a time.
                    val remainingTime = meterSelectionViewModel.firmwareUpdateEstimatedTime.value ?: SiteDataManager.getInstance().essInProgressDetails.second
                    Timber.i("#zalriZo: Meter Selection Displaying popup saying ESS upgrade in Progress: $remainingTime")
                    val message = StringBuilder()
                    if (remainingTime != "" && remainingTime != getString(R.string.na)) {
                        message.append(
                            requireContext().getString(R.string.ess_inprogress_storage_ct_message)
                        )
                    } else {
                        message.append(
                            requireContext().getString(R.string.ess_inprogress_storage_ct_message_without_time)
                        )
                    }
                    DialogUtils.showFirmwareUpdateProgressDialog(
                        requireContext(),
                        message.toString(),
                        remainingTime,
                        DialogInterface.OnClickListener { _, _ ->
                            meterSelectionViewModel.fetchEnsembleInventory()
                        }
                    )
                }
                // Logged for every unconfigured storage tap while connected, including taps that
                // only showed a dialog.
                addToAnalytics("set_up_storage_meter")
            }
        } else {
            if (isConfigured(sensorData?.status)) {
                addMeterDetailFragment(
                    4,
                    meterSelectionViewModel.zalriZo.value,
                    meterSelectionViewModel.zalriZoReading.value
                )
            } else {
                showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration))
            }
        }
    }

    /**
     * Called by VerifyCTsFragment with the CT type it verified. Production shows a success dialog
     * whose Next button clears the fragments above this screen and opens consumption verification.
     * Consumption shows Done and only clears. Any other type just refetches envoy data, with no
     * dialog.
     */
    fun onVerifyCTComplete(verifiedCTtype: String) {
        val title = if (verifiedCTtype == MeterUtils.PRODUCTION) {
            getString(R.string.prod_ct_verified_success)
        } else if (verifiedCTtype == MeterUtils.CONSUMPTION) {
            getString(R.string.cons_ct_verified_success)
        } else {
            meterSelectionViewModel.fetchEnvoyData()
            return
        }
        val btnText = if (verifiedCTtype == MeterUtils.PRODUCTION) {
            getString(R.string.next)
        } else {
            getString(R.string.done)
        }
        DialogUtils.showErrorDialog(
            null, title, null, btnText, null,
            object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    try {
                        val hostActivity: MainActivity? = activity as? MainActivity
                        val fragment = hostActivity?.activeTab?.fragment
                        fragment?.apply {
                            // Pop everything stacked above this meter selection screen
                            while (activeFragment != null && activeFragment !is MeterSelectionFragment) {
                                childFragmentManager.popBackStackImmediate()
                            }
                        }
                    } catch (ex: IllegalStateException) {
                        // popBackStackImmediate throws IllegalStateException when the fragment
                        // manager has already saved its state. The error is logged, and the button
                        // handler carries on.
                        Timber.e(ex)
                        Timber.e("Exception : " + ex.localizedMessage)
                    }

                    // Later loads then use the pull-to-refresh indicator instead of the blocking
                    // dialog, until onResume or handleVisibilityChange set this back.
                    showLoaderOnes = false
                    if (verifiedCTtype == MeterUtils.PRODUCTION) {
                        navigateToFragment(
                            VerifyCTsFragment
                                .newInstance(MeterUtils.CONSUMPTION)
                                {
                                    onVerifyCTComplete(it)
                                }
                        )
                    }
                }
            },
            null, -1, -1, false, R.drawable.ic_success_icon_green, 1, false, false, null,
            activity?.supportFragmentManager
        )
    }

    /**
     * Starts ESS polling only when the phone is connected to the envoy, that envoy has ensemble
     * devices, the fragment is attached, and storage CT or a permitted and present generator
     * applies. Two coroutines run in the view lifecycle scope: one collects essCurrentState while
     * the view is at least STARTED, and the other starts the poller. Both coroutines are cancelled
     * with the view, and stopPollEss stops the poller.
     */
    private fun pollEss() {
        if (meterSelectionViewModel.isPhoneEnvoyConnected().value != true) return
        if (!meterSelectionViewModel.connectEnvoyHasEnsembleDevices()) return

        val hostActivity = activity ?: return

        // Generator metering needs both an Solrovo configuration that allows it and a generator
        // present on the site.
        val isGenAvailable =
            (system?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true)
                    && SiteDataManager.getInstance().site?.isGeneratorPresent(context) == true
        if (!isStorageCTAvailable && !isGenAvailable) {
            return
        }
        Timber.i("#meterSelection: ESS polling started")
        viewLifecycleOwner.lifecycleScope.launch {
            pollEssCollect(
                viewLifecycleOwner, Lifecycle.State.STARTED, essPoller.essCurrentState, false,
                DefaultEqualityPredicate(), this@MeterSelectionFragment, isGenAvailable, hostActivity
            )
        }

        viewLifecycleOwner.lifecycleScope.launch {
            essPoller.start()
        }
    }

    /**
     * Only when the active tab fragment is added, hides the progress dialog and pops one entry
     * from that fragment's child back stack. popBackStack is asynchronous, so the pop is queued
     * and runs after this method returns.
     */
    private fun popFragment() {
        hostActivity?.activeTab?.fragment?.apply {
            if (isAdded) {
                Timber.i("#meterSelection: #guidedworkflow Popping MeterSelectionFragment")
                DialogUtils.showDialog(this@MeterSelectionFragment.hostActivity, false)
                this@MeterSelectionFragment.hostActivity?.activeTab?.fragment?.childFragmentManager?.popBackStack()
            }
        }
    }

    fun onBottomOptionSelected(selectedItem: Phase?, id: Int) {
    }

	/**
	 * Handles a result from a configuration activity; anything but RESULT_OK is ignored. The
	 * guided flag is reset from the ENABLE_GUIDED_WORKFLOW extra, so an OK result without that
	 * extra ends the guided workflow. With the workflow on, a returned meter that reports enabled
	 * is marked ENABLED in the live meterMap before the next meter is chosen, so findDisabledMeter
	 * and isMeterEnabled see it at once.
	 */
	fun processActivityResult(activityResult: ActivityResult?) {
		if (activityResult != null && activityResult.resultCode == Activity.RESULT_OK) {
			val data = activityResult.data
			setGuidedWorkFlow(data?.getBooleanExtra("ENABLE_GUIDED_WORKFLOW", false) == true)
			val meterType = data?.getStringExtra("METER_TYPE")
			val meterEnabled = data?.getBooleanExtra("METER_ENABLED", false) == true
			// PHASE defaults to 1 only when the extra is absent; a null intent gives null, and the
			// production branch then stores 1.
			val phase = data?.getIntExtra("PHASE", 1)
			if (isGuidedWorkFlowEnabled && meterEnabled && meterType != null) {
				meterSelectionViewModel.meterMap.value?.get(meterType)?.status = EnStatus.ENABLED
				Timber.i("#meterSelection: #guidedworkflow $meterType Meter Configuration returned back")
				Timber.i("#meterSelection: #guidedworkflow ${meterSelectionViewModel.meterMap.value?.toJson()}")
				Timber.i("#meterSelection: #guidedworkflow $phase")
				when (meterType) {
					MeterUtils.PRODUCTION -> {
						// The returned phase count is written onto the production meter held by
						// the view model before the DC switch check can stop the chain.
						meterSelectionViewModel.dorveRa.value?.phaseCount = phase ?: 1
						// When the DC switch dialog is shown instead, the chain stops here and
						// resumes from that dialog's Done button through continueWithNextStep.
						if (!checkAndDisplayDCSwitchOnPopup(activityResult)) return
						// Runs whenever meterMap has a consumption entry, enabled or not;
						// onConsumptionMeterSelected then opens its detail view or its wizard.
						isMeterEnabled(MeterUtils.CONSUMPTION)?.let {
							Timber.i("#meterSelection: #guidedworkflow Production Meter successfully enabled. Launching Consumption meter.")
							onConsumptionMeterSelected()
						}
					}

					// Set before the DC switch check, so a later generator step can proceed even
					// if the chain pauses for that dialog.
					MeterUtils.CONSUMPTION -> {
						isConsumptionMeterEnabledFromGuidedFlow = true
						if (!checkAndDisplayDCSwitchOnPopup(activityResult)) return
						// After consumption, the next meter is storage CT when it is available.
						// Otherwise it is the generator, when the Solrovo configuration allows one
						// and the site has one. Otherwise the guided chain ends, popping this
						// screen and reporting the flag.
						if (isStorageCTAvailable) {
							Timber.i("#meterSelection: #enableguidedworkflow Encharge R3 present in the system.")
							isMeterEnabled(MeterUtils.STORAGE_CT)?.let {
								Timber.i("#meterSelection: #guidedworkflow Consumption Meter successfully enabled. Launching Storage meter.")
								onZalriZoSelected()
							}
						} else {
							if (system?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true &&
								SiteDataManager.getInstance().site?.isGeneratorPresent(context) == true
							) {
								Timber.i("#meterSelection: #enableguidedworkflow AbGating flag for Generator is enabled and a generator is present in the system.")
								isMeterEnabled(MeterUtils.GENERATOR)?.let {
									Timber.i("#meterSelection: #guidedworkflow Consumption Meter successfully enabled. Launching Generator meter.")
									val generatorMeterLaunched = onGeneratorMeterSelected()
									Timber.i("#meterSelection: #guidedworkflow Generator meter configuration ${if (generatorMeterLaunched) "is" else "is not"} launched!!!")
									// A blocked generator step ends the guided workflow, so later
									// results do not continue the chain.
									if (!generatorMeterLaunched) {
										setGuidedWorkFlow(false)
										return
									}
								}
								// Also reached when meterMap has no generator entry, which leaves
								// this screen open with the workflow still on.
								return
							}
							Timber.i("#meterSelection: #guidedworkflow isGeneratorPresent: ${SiteDataManager.getInstance().site?.isGeneratorPresent(context)}")
							// popFragment queues the pop before the callback runs. The callback
							// receives true, since the guided check above required it and nothing
							// on this path clears it.
							popFragment()
							onMeterConfigEndCallBack(isGuidedWorkFlowEnabled)
						}
					}

					// After storage CT only the generator remains; without one, the chain ends as
					// in the consumption branch.
					MeterUtils.STORAGE_CT -> {
						if (system?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true &&
							SiteDataManager.getInstance().site?.isGeneratorPresent(context) == true
						) {
							Timber.i("#meterSelection: #enableguidedworkflow AbGating flag for Generator is enabled and a generator is present in the system.")
							isMeterEnabled(MeterUtils.GENERATOR)?.let {
								Timber.i("#meterSelection: #guidedworkflow Storage Meter successfully enabled. Launching Generator meter.")
								onGeneratorMeterSelected()
							}
							return
						}
						Timber.i("#meterSelection: #guidedworkflow isGeneratorPresent: ${SiteDataManager.getInstance().site?.isGeneratorPresent(context)}")
						popFragment()
						onMeterConfigEndCallBack(isGuidedWorkFlowEnabled)
					}

					// The generator is the last meter, so the chain always ends here.
					MeterUtils.GENERATOR -> {
						Timber.i("#meterSelection: #guidedworkflow Generator Meter successfully enabled. Popping MeterSelectionFragment.")
						popFragment()
						onMeterConfigEndCallBack(isGuidedWorkFlowEnabled)
					}
				}
			}
		}
	}

	/**
	 * Consumption card taps pass through canConsiderMeterClick, so a tap made while the meters API
	 * state does not match the flow is logged and ignored.
	 */
	private fun setConsumptionMeterListener() {
		requireView().findViewById<View>(R.id.clConsumptionMeter).setOnClickListener {
			Timber.i("#meterSelection: #guidedworkflow Click detected on ConsumptionMeter")
			if (canConsiderMeterClick()) {
				onConsumptionMeterSelected()
			}
		}
	}

	/**
	 * Generator card taps use the same canConsiderMeterClick gate as the consumption card.
	 */
	private fun setGeneratorMeterListener() {
		requireView().findViewById<View>(R.id.clGeneratorMeter).setOnClickListener {
			Timber.i("#meterSelection: #guidedworkflow Click detected on GeneratorMeter")
			if (canConsiderMeterClick()) {
				onGeneratorMeterSelected()
			}
		}
	}

	/**
	 * Logs whether the value changes, then assigns it. The flag is read when intents are built and
	 * when results return.
	 */
	private fun setGuidedWorkFlow(enableGuidedWorkFlow: Boolean) {
		val state = if (enableGuidedWorkFlow) "ON!!" else "OFF!!"
		if (isGuidedWorkFlowEnabled != enableGuidedWorkFlow) {
			Timber.i("#meterSelection: #statechange #guidedworkflow turned: $state")
		} else {
			Timber.i("#meterSelection: #guidedworkflow No change in state. It is currently : $state")
		}
		isGuidedWorkFlowEnabled = enableGuidedWorkFlow
	}

	/**
	 * Runs when the view model emits shouldCheckGuidedFlow. Unless a forced check is pending, it
	 * hides the progress dialog and refetches, passing the current guided flag as the new force
	 * flag. So in the guided workflow the next emission skips this refetch.
	 */
	private fun shouldCheckGuidedWorkFlow() {
		Timber.i("#meterSelection: #guidedworkflow ShouldCheckGuidedWorkFlow value coming from view model is: $forceCheckGuidedWorkFlow")
		if (forceCheckGuidedWorkFlow.not()) {
			DialogUtils.showDialog(hostActivity, false)
			fetchEnvoyInfo(isGuidedWorkFlowEnabled)
		}

	}

	/**
	 * Registers every view model observer against viewLifecycleOwner, so they stop with the view
	 * and are registered again on the next onViewCreated. updateSystemData and setEnvoyData are
	 * also called directly here, between registrations.
	 */
	private fun setObservers() {
		meterSelectionViewModel.apply {
			// A null emission is ignored, and so is any emission while detached. true shows the DC
			// switch dialog directly. false still re-runs checkAndDisplayDCSwitchOnPopup and, when
			// the flow may continue, lets checkGuidedWorkFlow pick the next meter.
			shouldShowDCSwitchPopup.observe(viewLifecycleOwner) { shouldShowDCSwitch ->
				shouldShowDCSwitch?.run {
					if (activity == null) return@observe
					Timber.i("#meterSelection: Should show DC switch Popup: $shouldShowDCSwitch")
					if (shouldShowDCSwitch) {
						checkAndshowDCSwitchOnPopUp()
					} else {
						if (checkAndDisplayDCSwitchOnPopup()) {
							checkGuidedWorkFlow()
						}
					}
				}
			}

			// Every connection change updates the ribbon and starts or stops ESS polling; a null
			// value counts as disconnected.
			isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
				// Pull-to-refresh is disabled exactly while envoyInfo is null.
				requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).apply {
					val noEnvoyInfo = SiteDataManager.instance.envoyInfo == null
					if (isDisabled != noEnvoyInfo) disableRefresh(noEnvoyInfo)
				}
				requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
					.updateStatus(isConnected == true)
				if (isConnected == true) pollEss() else stopPollEss()
			}
			this@MeterSelectionFragment.system?.let { updateSystemData(it) }
			// There are two modes. With pull-to-refresh enabled, no forced check pending and
			// showLoaderOnes false, the blocking dialog is hidden, and the refresh spinner shows
			// while loading is a non-empty string. Otherwise the blocking dialog shows loading as
			// its text while it is non-null, and the first null turns showLoaderOnes off. Example:
			// after onResume, a load text shows the dialog; after null, the next pull-to-refresh
			// shows only the spinner.
			loading.observe(viewLifecycleOwner) { loading ->
				val pullToRefresh = requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
				// Without pull to refresh and outside the guided flow, the refresh indicator shows the loading state
				if (pullToRefresh.isDisabled.not() &&
					forceCheckGuidedWorkFlow.not() &&
					showLoaderOnes.not()
				) {
					if (forceCheckGuidedWorkFlow.not()) {
						DialogUtils.showDialog(hostActivity, false)
					}

					requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).setRefreshing(
						loading.isNullOrEmpty().not())
					return@observe
				}
				DialogUtils.showDialog(hostActivity, loading != null, loading)

				if (loading == null) showLoaderOnes = false
			}

			// After a production phase change on an envoy that cannot change phases, an enabled
			// and configured consumption meter gets the same phase count, or 1 without a
			// production meter, and is updated too. Every other change just refetches envoy data.
			updatedMeter.observe(viewLifecycleOwner) { meter ->
				if (meter == MeterUtils.PRODUCTION && !envoyType.canChangePhase) {
					if (meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.CONSUMPTION)) {
						meterSelectionViewModel.consumptionMeter.value?.run {
							meterSelectionViewModel.dorveRa.value?.let {
								phaseCount = it.phaseCount
							} ?: run {
								phaseCount = 1
							}
							updateMeter(MeterUtils.CONSUMPTION)
						}
					} else fetchEnvoyInfo(forceCheckGuidedWorkFlow)
				} else fetchEnvoyInfo(forceCheckGuidedWorkFlow)
			}
			// Null maps are dropped before meterViewObserver redraws the cards.
			meterMap.observe(viewLifecycleOwner) { meters ->
				meters?.let(meterViewObserver::onChanged)
			}
			// A site refresh pushes SiteDataManager's site status into the view model and
			// refetches envoy data.
			systemRefresh.observe(viewLifecycleOwner) { updated ->
				onSiteDataUpdated(this, updated)
			}

			this@MeterSelectionFragment.system?.let {
				updateSystemData(it)
				setEnvoyData(dataList)
			}

			dorveRa.observe(viewLifecycleOwner) { meter ->
				onDorveRaResponse(meter)
			}

			consumptionMeter.observe(viewLifecycleOwner) { meter ->
				onConsumptionMeterResponse(meter)
			}

			zalriZo.observe(viewLifecycleOwner) { meter ->
				onZalriZoResponse(meter)
			}

			// Any non-null emission, true or false, triggers shouldCheckGuidedWorkFlow.
			shouldCheckGuidedFlow.observe(viewLifecycleOwner) { shouldCheckGuidedFlow ->
				shouldCheckGuidedFlow?.let {
					shouldCheckGuidedWorkFlow()
				}
			}
		}
	}
    // Shows the production, consumption, storage and generator meter readings, their status
    // icons and texts, and adds the meter info rows.
    private val meterViewObserver = Observer<Map<String, MeterData>> {
        it?.let { meters -> with(binding) {
            // Both flags are recomputed on each emission before any card is drawn, because
            // findDisabledMeter, skipDorveRaConfig and pollEss read them.
            isNoPVSystem = meterSelectionViewModel.systemData.value?.isNoPVSystem ?: false
            isStorageCTAvailable = SystemUtils.shouldShowStorageCT(context, system)
            val dorveRaData = meters[PRODUCTION]
            val consumptionMeterData = meters[CONSUMPTION]
            // A missing entry, or a storage or generator type that does not apply, leaves that
            // card hidden or untouched below.
            val storageCTData = if (isStorageCTAvailable) {
                meters[STORAGE_CT]
            } else null
            // The generator entry is used only when the Solrovo configuration allows a generator
            // meter. A null system counts as not allowed.
            val genMeterData = if (system?.doesSolrovoConfigurationAllowGeneratorMeter(
                    context
                ) == true
            ) {
                meters[GENERATOR]
            } else null
            val isEnvoyPhoneConnected = meterSelectionViewModel.isPhoneEnvoyConnected.value == true
            dorveRaData?.let { dorveRa ->
                //  Setting production CT data
                val meterState = getMeterState(dorveRa.status, isEnvoyPhoneConnected)
                val (
                    isProductionErrorIconVisible,
                    isProductionConfigured,
                    productionTitle
                ) = meterState

                tvProdConfiguration.setTextColor(
                    ContextCompat.getColor(
                        tvConConfiguration.context,
                        if (isProductionErrorIconVisible) R.color.lightish_red else R.color.greyish_brown
                    )
                )
                // When configured, the card shows active power and the apparent power line, with
                // the na string for missing values; otherwise it shows only the state title.
                tvProdConfiguration.text = if (isProductionConfigured) {
                    String.format(
                        getString(R.string.active_power),
                        dorveRa.activePower ?: getString(R.string.na)
                    )
                } else productionTitle
                tvProdConfigLifeTime.visibility = getVisibility(isProductionConfigured)
                llDorveRaInfo.visibility = getVisibility(isProductionConfigured)

                tvProdConfigLifeTime.text =
                    String.format(
                        getString(R.string.apparent_power),
                        dorveRa.apparentPower ?: getString(R.string.na)
                    )

                // && binds tighter than ||, so the error icon shows when getMeterState flags an
                // error, or when the meter is not NORMAL and the phone is not connected. Example:
                // an ENABLED meter viewed offline shows the icon.
                if (isProductionErrorIconVisible || dorveRa.status != EnStatus.NORMAL && !isEnvoyPhoneConnected) {
                    ivProdErrorIcon.visibility = View.VISIBLE
                    ivProdErrorIcon.setImageResource(R.drawable.ic_error_r_m)
                } else {
                    ivProdErrorIcon.visibility = View.GONE
                }
                if (!isDorveRaEventLogged) {
                    isDorveRaEventLogged = true
                    logMeterStatusEvent("production_meter_status", meterState)
                }

                // No PV System
                if (isNoPVSystem) {
                    // No-PV systems keep the card visible but disabled and greyed, with the text
                    // set to not required. The light icon variant follows the same error rule as
                    // above.
                    Timber.i("#meterSelection: Production Meter click is disabled as there is no PVs in this system")
                    clDorveRa.isEnabled = false
                    tvProdConfiguration.text = getString(R.string.not_required)
                    ivProdErrorIcon.setImageResource(
                        if (isProductionErrorIconVisible || dorveRa.status != EnStatus.NORMAL && !isEnvoyPhoneConnected) {
                            R.drawable.ic_error_r_m_light
                        } else {
                            R.drawable.ic_success_g_light
                        }
                    )
                    tvDorveRa.setTextColor(
                        ContextCompat.getColor(
                            tvDorveRa.context,
                            R.color.black_30
                        )
                    )
                    tvProdConfiguration.setTextColor(
                        ContextCompat.getColor(
                            tvProdConfiguration.context,
                            R.color.black_30
                        )
                    )
                    tvProdConfigLifeTime.setTextColor(
                        ContextCompat.getColor(
                            tvProdConfiguration.context,
                            R.color.black_30
                        )
                    )
                    tvProdConfigLifeTime.visibility = View.GONE
                    ivProdNext.visibility = View.INVISIBLE
                }
            }

            consumptionMeterData?.let { consumptionMeter ->
                // Setting Consumption CT Data
                val meterState = getMeterState(consumptionMeter.status, isEnvoyPhoneConnected)
                val (
                    isConsumptionErrorIconVisible,
                    isConsumptionConfigured,
                    conConfigurationTitle
                ) = meterState

                tvConConfiguration.setTextColor(
                    ContextCompat.getColor(
                        tvConConfiguration.context,
                        if (isConsumptionErrorIconVisible) R.color.lightish_red else R.color.greyish_brown
                    )
                )
                tvConConfiguration.text = if (isConsumptionConfigured) String.format(
                    getString(R.string.active_power),
                    consumptionMeter.activePower ?: getString(R.string.na)
                ) else conConfigurationTitle

                tvConConfigLifetime.visibility = getVisibility(isConsumptionConfigured)
                llConsumptionMeterInfo.visibility = getVisibility(isConsumptionConfigured)

                tvConConfigLifetime.text = String.format(
                    getString(R.string.apparent_power),
                    consumptionMeter.apparentPower ?: getString(R.string.na)
                )

                tvMeterLocation.visibility = getVisibility(isConsumptionConfigured)
                tvMeterLocation.text = String.format(
                    getString(R.string.meter_location_),
                    consumptionMeter.meterLocation ?: getString(R.string.na)
                )
                // The reconfigure dialog appears when a configured consumption meter is load-only
                // on an ensemble system whose connected envoy has ensemble devices. In every other
                // case outside the guided workflow, any open dialog held in alertDialog is
                // dismissed, since the enabling and reconfigure dialogs share that field.
                if (isConsumptionConfigured && consumptionMeter.isLoadOnly == true && meterSelectionViewModel.systemData.value?.isEnsembleSystem(
                        context
                    ) == true
                    && meterSelectionViewModel.systemData.value?.isConnectedEnvoyHasEnsembleDevices(
                        SiteDataManager.getInstance().connectedEnvoySerial
                    ) == true
                ) {
                    Timber.i("#meterSelection: triggering showConsumptionReConfigureDialog()")
                    showConsumptionReConfigureDialog()
                } else if (!isGuidedWorkFlowEnabled) {
                    alertDialog?.dismiss()
                }

                if (isConsumptionErrorIconVisible || consumptionMeter.status != EnStatus.NORMAL && !isEnvoyPhoneConnected) {
                    ivConErrorIcon.setImageResource(R.drawable.ic_error_r_m)
                    ivConErrorIcon.visibility = View.VISIBLE
                } else {
                    ivConErrorIcon.visibility = View.GONE
                }
                if (!isConsumptionMeterEventLogged) {
                    isConsumptionMeterEventLogged = true
                    logMeterStatusEvent("consumption_meter_status", meterState)
                }
            }

            storageCTData?.let { storageCTMeter ->
                // Setting Storage CT Data
                clZalriZo.visibility = View.VISIBLE
                val meterState = getMeterState(storageCTMeter.status, isEnvoyPhoneConnected)
                val (
                    isStorageErrorIconVisible,
                    isStorageConfigured,
                    storageTitle
                ) = meterState

                // Setting Storage CT layout data
                tvStorageConfiguration.setTextColor(
                    ContextCompat.getColor(
                        tvConConfiguration.context,
                        if (isStorageErrorIconVisible) R.color.lightish_red else R.color.greyish_brown
                    )
                )
                // Example: a reading with activePower -350 and a meter text of -350 gives 350
                // (charging). A non-negative reading keeps the meter text and adds the discharging
                // label.
                tvStorageConfiguration.text = if (isStorageConfigured) {
                    // The charge direction comes from zalriZoReading, not from the meter map.
                    // Until that reading arrives, the text stays "na" even when the CT is
                    // configured.
                    val reading = meterSelectionViewModel.zalriZoReading.value
                    if (reading != null) {
                        val status = if (reading.activePower < 0) storageCTMeter.activePower?.replace(
                            "-",
                            ""
                        ) to getString(R.string.charging)
                        else storageCTMeter.activePower to getString(R.string.discharging)
                        (status.first + " (" + status.second + ")") ?: getString(R.string.na)
                    } else getString(R.string.na)

                } else storageTitle
                tvStorageConfigLifeTime.visibility = getVisibility(isStorageConfigured)
                llZalriZoInfo.visibility = getVisibility(isStorageConfigured)
                tvStorageConfigLifeTime.visibility = View.GONE

                if (isStorageErrorIconVisible || storageCTMeter.status != EnStatus.NORMAL && !isEnvoyPhoneConnected) {
                    ivStorageErrorIcon.setImageResource(R.drawable.ic_error_r_m)
                    ivStorageErrorIcon.visibility = View.VISIBLE
                } else {
                    ivStorageErrorIcon.visibility = View.GONE
                }
                if (!isDorveRaEventLogged) {
                    isDorveRaEventLogged = true
                    logMeterStatusEvent("production_meter_status", meterState)
                }
            } ?: run {
                clZalriZo.visibility = View.GONE
            }
            // The generator counts as configured only when getMeterState says so and its apparent
            // power is not the na string. Only then are its rows drawn, from the consumption
            // channels and phase count, and the consumption rows are hidden.
            val isGeneratorConfigured = when {
                genMeterData != null -> {
                    clGeneratorMeter.visibility = View.VISIBLE
                    // Setting generator metre layout data
                    val meterState = getMeterState(genMeterData.status, isEnvoyPhoneConnected)
                    val (
                        isGeneratorErrorIconVisible,
                        isGeneratorConfigured,
                        genConfigurationTitle
                    ) = meterState
                    tvGenConfiguration.setTextColor(
                        ContextCompat.getColor(
                            tvConConfiguration.context,
                            if (isGeneratorErrorIconVisible) R.color.lightish_red else R.color.greyish_brown
                        )
                    )
                    // Offline, only the state title shows, and the apparent power line is hidden.
                    if (isEnvoyPhoneConnected) {
                        tvGenConfiguration.text = if (isGeneratorConfigured) String.format(
                            getString(R.string.active_power),
                            genMeterData.activePower ?: getString(R.string.na)
                        ) else genConfigurationTitle
                        tvGenConfigLifeTime.visibility = getVisibility(isGeneratorConfigured)
                        tvGenConfigLifeTime.text = String.format(
                            getString(R.string.apparent_power),
                            genMeterData.apparentPower ?: getString(R.string.na)
                        )

                    } else {
                        tvGenConfiguration.text =
                            genConfigurationTitle
                        tvGenConfigLifeTime.visibility = View.GONE
                    }
                    llGeneratorMeterInfo.visibility =
                        getVisibility(genMeterData.apparentPower != getString(R.string.na) && isGeneratorConfigured)
                    if (!isGeneratorMeterEventLogged) {
                        isGeneratorMeterEventLogged = true
                        logMeterStatusEvent("generator_meter_status", meterState)
                    }
                    // Unlike the other cards, any generator status other than ENABLED, NORMAL
                    // included, shows the error icon, whether or not the phone is connected.
                    if (isGeneratorErrorIconVisible || genMeterData.status != EnStatus.ENABLED) {
                        ivGenErrorIcon.setImageResource(R.drawable.ic_error_r_m)
                        ivGenErrorIcon.visibility = View.VISIBLE
                    } else {
                        ivGenErrorIcon.visibility = View.GONE
                    }
                    isGeneratorConfigured && genMeterData.apparentPower != getString(R.string.na)
                }

                else -> {
                    clGeneratorMeter.visibility = View.GONE
                    false
                }
            }

            // Production rows are skipped when skipDorveRaConfig holds, consumption rows when the
            // generator is configured, and storage rows when storage CT does not apply.
            // checkEnvoyType runs after each, so the phase lines follow the same data.
            if (meterSelectionViewModel.isEnabledAndConfigured(PRODUCTION)
                && !skipDorveRaConfig()
            ) {
                addMeterInfoView(
                    llDorveRaInfo,
                    meterSelectionViewModel.dorveRa.value?.phaseCount ?: 1,
                    PRODUCTION
                )
            }
            checkEnvoyType(PRODUCTION)
            if (meterSelectionViewModel.isEnabledAndConfigured(CONSUMPTION)
                && !isGeneratorConfigured
            ) {
                addMeterInfoView(
                    llConsumptionMeterInfo,
                    meterSelectionViewModel.consumptionMeter.value?.phaseCount ?: 1,
                    CONSUMPTION
                )
            }
            checkEnvoyType(CONSUMPTION)
            if (meterSelectionViewModel.isEnabledAndConfigured(STORAGE_CT) && isStorageCTAvailable) {
                addMeterInfoView(
                    llZalriZoInfo,
                    meterSelectionViewModel.zalriZo.value?.phaseCount ?: 1,
                    STORAGE_CT
                )
            }
            checkEnvoyType(STORAGE_CT)
            if (isGeneratorConfigured) {
                llConsumptionMeterInfo.visibility = View.GONE
                addMeterInfoView(
                    llGeneratorMeterInfo,
                    meterSelectionViewModel.consumptionMeter.value?.phaseCount ?: 1,
                    GENERATOR
                )
            }
        } }
    }

    /**
     * True in two cases. For any meter: an ENSEMBLE system whose connected envoy has ensemble
     * devices. For the consumption meter only: the ITK_Hide_Expert_mode gate, on an EMEA system
     * whose connected envoy reports true from isConnectedEnvoyHasEncharge. Both dialogs then drop
     * the expert button and the description, and relabel the wizard button as continue.
     */
    private fun shouldHideExpertModeForMeters(meterType: String?): Boolean {
        return ((system?.getSystemCategory(context) == SystemCategory.ENSEMBLE && system?.isConnectedEnvoyHasEnsembleDevices(
            SiteDataManager.getInstance().connectedEnvoySerial
        ) == true) ||
                (AbGatingManager.isAbGatedFor(context, "ITK_Hide_Expert_mode") &&
                        MeterUtils.CONSUMPTION == meterType &&
                        system?.isEmeaSystem(context) == true &&
                        system?.isConnectedEnvoyHasEncharge(SiteDataManager.getInstance().connectedEnvoySerial) == true))
    }

    /**
     * Opens only when no dialog held in alertDialog is showing. It cannot be dismissed from
     * outside; Cancel just closes it, and Configure goes to onConsumptionReConfigureConfirmed. The
     * popup is logged each time this branch runs.
     */
    private fun showConsumptionReConfigureDialog() {
        val message =
            Utility.getHtmlSpan(getString(R.string.consumption_meter_reconfigure_message))
        if (alertDialog?.isShowing == false || alertDialog == null) {
            alertDialog = context?.let {
                AlertDialog.Builder(it)
                    .setMessage(message)
                    .setPositiveButton(R.string.configure) { dialog, which ->
                        onConsumptionReConfigureConfirmed(dialog, which)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
                    .show()
            }
            ActivationLogUtils.logInfoPopupEvent(context, message = message.toString())
        }
    }

    /**
     * Routes a confirmed consumption reconfiguration. If production is not enabled and configured
     * and phases can change, the phase dialog opens. Otherwise the enabling dialog opens with the
     * envoy's maximum phase for the production meter, or PHASE_ONE if that does not map. In both
     * cases, with the mandate gate on and no skip option, the wizard opens directly instead, using
     * the production phaseMode count or 1. Only the second path logs the Load with solar location
     * event.
     */
    private fun onConsumptionReConfigureConfirmed(dialog: DialogInterface?, which: Int) {
        // Cleared first because the positive button dismisses this dialog, so
        // showMeterEnablingDialog below finds alertDialog free.
        alertDialog = null
        if (!meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.PRODUCTION) &&
            envoyType.canChangePhase
        ) {
            if (AbGatingManager.isAbGatedFor(context, "ITK_Mandate_Meter_Wizard")) {
                if (MeterUtils.shouldShowSkipOption(
                        context,
                        MeterUtils.CONSUMPTION
                    )
                ) {
                    selectedPhase = MeterEnumData.PhaseType.PHASE_ONE
                    showPhaseSelectionDialog(MeterUtils.CONSUMPTION)
                } else {
                    startConfiguration(
                        MeterUtils.CONSUMPTION,
                        MeterEnumData.MeterEnablingMode.NORMAL,
                        MeterEnumData.PhaseType.from(
                            SystemHelpers.getDorveRaValue(this)
                                ?.phaseMode?.phaseCount ?: 1
                        )
                    )
                }
            } else {
                selectedPhase = MeterEnumData.PhaseType.PHASE_ONE
                showPhaseSelectionDialog(MeterUtils.CONSUMPTION)
            }
        } else {
            if (AbGatingManager.isAbGatedFor(context, "ITK_Mandate_Meter_Wizard")) {
                if (MeterUtils.shouldShowSkipOption(
                        context,
                        MeterUtils.CONSUMPTION
                    )
                ) {
                    showMeterEnablingDialog(
                        MeterEnumData.PhaseType.from(
                            DeviceUtils.getMaxMeterPhaseForEnvoy(
                                context,
                                SystemHelpers.getDorveRaValue(this)
                            )
                        ) ?: MeterEnumData.PhaseType.PHASE_ONE,
                        MeterUtils.CONSUMPTION,
                        getString(R.string.consumption_enable_meter)
                    )
                } else {
                    startConfiguration(
                        MeterUtils.CONSUMPTION,
                        MeterEnumData.MeterEnablingMode.NORMAL,
                        MeterEnumData.PhaseType.from(
                            SystemHelpers.getDorveRaValue(this)
                                ?.phaseMode?.phaseCount ?: 1
                        )
                    )
                }
            } else {
                showMeterEnablingDialog(
                    MeterEnumData.PhaseType.from(
                        DeviceUtils.getMaxMeterPhaseForEnvoy(
                            context,
                            SystemHelpers.getDorveRaValue(this)
                        )
                    ) ?: MeterEnumData.PhaseType.PHASE_ONE,
                    MeterUtils.CONSUMPTION,
                    getString(R.string.consumption_enable_meter)
                )
            }
            DalvazaEventManager.getInstance(context)?.logEvent(
                "consumption_meter_location",
                DalvazaEventParam(loadServed = "Load with solar")
            )
        }
        dialog?.dismiss()
    }

    /**
     * Returns without effect when the fragment is not added or not on top. Otherwise it stores
     * phase for meterType in the view model. forceNormalMode starts the wizard directly. Without
     * it, a dialog opens whose Yes button starts the wizard in NORMAL mode and whose No button
     * starts it in EXPERT mode; each button clears alertDialog.
     */
    private fun showMeterEnablingDialog(
        phase: MeterEnumData.PhaseType,
        meterType: String,
        title: String,
        forceNormalMode: Boolean = false
    ) {
        if (!isAdded || !isFragmentOnTop()) {
            return
        }
        fun onMeterEnablingNormalClicked(meterType: String, phase: MeterEnumData.PhaseType, view: View) {
            startConfiguration(meterType, MeterEnumData.MeterEnablingMode.NORMAL, phase)
            alertDialog?.dismiss()
            alertDialog = null
        }

        fun onMeterEnablingExpertClicked(meterType: String, phase: MeterEnumData.PhaseType, view: View) {
            startConfiguration(meterType, MeterEnumData.MeterEnablingMode.EXPERT, phase)
            alertDialog?.dismiss()
            alertDialog = null
        }

        // Runs before the open-dialog check below, so the phase is stored even when that check
        // then suppresses the dialog.
        meterSelectionViewModel.setPhase(meterType, phase)

        // Start configuration immediately if forceNormalMode is true
        if (forceNormalMode) {
            startConfiguration(meterType, MeterEnumData.MeterEnablingMode.NORMAL, phase)
            return
        }

        val view =
            layoutInflater.inflate(R.layout.layout_meter_dialog_title, null)
        view.findViewById<TextView>(R.id.tvTitle)?.text = title
        view.findViewById<TextView>(R.id.tvPhase)?.text =
            String.format(
                getString(R.string.phases),
                MeterUtils.getPhaseText(phase.value)
            )
        view.findViewById<TextView>(R.id.tvPhaseDescription)
            ?.setText(getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter))
        view.findViewById<Button>(R.id.btnYes).visibility = View.VISIBLE
        view.findViewById<AppCompatButton>(R.id.btnNo).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.btnYes).setOnClickListener {
            onMeterEnablingNormalClicked(meterType, phase, it)
        }
        view.findViewById<AppCompatButton>(R.id.btnNo).setOnClickListener {
            onMeterEnablingExpertClicked(meterType, phase, it)
        }
        // Hiding expert mode relabels Yes as continue and hides the description and the No button.
        view.findViewById<TextView>(R.id.tvPhaseDescription)
            .visibility = if (shouldHideExpertModeForMeters(meterType)) {
            view.findViewById<Button>(R.id.btnYes).text =
                getString(R.string._continue)
            View.GONE
        } else View.VISIBLE
        view.findViewById<AppCompatButton>(R.id.btnNo).visibility =
            if (shouldHideExpertModeForMeters(
                    meterType
                )
            ) View.GONE else View.VISIBLE

        // Only one dialog is held in alertDialog at a time; when it is non-null, the title view
        // built above is discarded.
        if (alertDialog != null) {
            Timber.i("#meterSelection: showMeterEnablingDialog not to be shown as it's visible")
        } else {
            context?.let {
                Timber.i("#meterSelection: " + "showMeterEnablingDialog shown for $meterType")
                alertDialog = AlertDialog.Builder(it)
                    .setCustomTitle(view)
                    .setCancelable(false)
                    .show()
                ActivationLogUtils.logInfoPopupEvent(
                    context,
                    title,
                    getString(R.string.do_you_want_to_follow_the_wizard_steps_to_enable_the_meter)
                )
            }
        }
    }

    /**
     * Pushes SiteDataManager's site status into the view model when present, then refetches envoy
     * data.
     */
    private fun onSiteDataUpdated(model: MeterSelectionViewModel, updated: Boolean?) {
        SiteDataManager.getInstance().siteStatus?.let { model.updateSystemData(it) }
        fetchEnvoyInfo(forceCheckGuidedWorkFlow)
    }

    /**
     * Production responses redraw the phase info only when non-null; the consumption and storage
     * CT handlers below redraw even on null.
     */
    private fun onDorveRaResponse(data: MeterResponse?) {
        data?.let { checkEnvoyType(MeterUtils.PRODUCTION) }
    }
    private fun onConsumptionMeterResponse(data: MeterResponse?) {
        checkEnvoyType(MeterUtils.CONSUMPTION)
    }
    private fun onZalriZoResponse(data: MeterResponse?) {
        checkEnvoyType(MeterUtils.STORAGE_CT)
    }

    /**
     * Acts only on a true flag while a forced check is pending. It clears both flags, so the next
     * loading emission can use the spinner, and runs checkDCSwitchConditions in the fragment's
     * lifecycle scope.
     */
    private fun onGuidedFlowFlagChanged(model: MeterSelectionViewModel, flag: Boolean?) {
        if (flag == true && forceCheckGuidedWorkFlow) {
            forceCheckGuidedWorkFlow = false
            showLoaderOnes = false
            lifecycleScope.launch {
                model.checkDCSwitchConditions()
            }
        }
    }

    /**
     * Production tap that, unlike setDorveRaListener's listener, first asks canConsiderMeterClick.
     */
    private fun onDorveRaClicked(view: View) {
        Timber.i("#meterSelection: #guidedworkflow Click detected on DorveRa")
        if (canConsiderMeterClick()) onDorveRaSelected()
    }

    /**
     * Storage tap that, unlike setZalriZoListener's listener, first asks canConsiderMeterClick.
     */
    private fun onZalriZoClicked(view: View) {
        Timber.i("#meterSelection: #enableGuidedWorkFlow Click detected on ZalriZo")
        if (canConsiderMeterClick()) onZalriZoSelected()
    }

    /**
     * Resets the three titles to disabled before any data arrives and appends system.envoys to
     * dataList. setObservers hands that list on, so this must run first.
     */
    private fun setUpDefaults() {
        requireView().findViewById<TextView>(R.id.tvConConfiguration).setText(getString(R.string.disabled))
        requireView().findViewById<TextView>(R.id.tvProdConfiguration).setText(getString(R.string.disabled))
        requireView().findViewById<TextView>(R.id.tvGenConfiguration).setText(getString(R.string.disabled))
        system?.envoys?.let { dataList.addAll(it) }
    }

    /**
     * Builds the phase selection layout and labels it with the meter name; any type other than
     * consumption and production is named storage. It wires Yes to the wizard and No to expert
     * mode, and shows it through askForEnablingMode. A production phaseMode, when present, sets
     * the maximum number of phase buttons.
     */
    private fun showPhaseSelectionDialog(meterType: String) {
        if (alertDialogForPhase != null) {
            Timber.i("#meterSelection: showPhaseSelectionDialog not to be shown as it's visible")
            return
        }
        val meterTypeInfo: String = if (meterType == MeterUtils.CONSUMPTION) {
            getString(R.string.consumption_meter)
        } else if (meterType == MeterUtils.PRODUCTION) {
            getString(R.string.production_meter)
        } else {
            getString(R.string.storage_meter)
        }

        val phaseSelectionLayoutBinding = LayoutMeterPhaseSelectionDialogBinding.inflate(layoutInflater)
        phaseSelectionLayoutBinding.tvMeterInfo.text = meterTypeInfo

        // show/hide ui
        phaseSelectionLayoutBinding.btnYesWizard.apply {
            isVisible = true
            setOnClickListener { v -> dispatchPhaseOptionClickSecond(this@MeterSelectionFragment, meterType, v) }
        }

        phaseSelectionLayoutBinding.btnNoExpert.apply {
            isVisible = true
            setOnClickListener { v -> onExpertPhaseOptionClicked(this@MeterSelectionFragment, meterType, v) }
        }

        val shouldHideExpertMode = shouldHideExpertModeForMeters(meterType)
        if (shouldHideExpertMode) {
            phaseSelectionLayoutBinding.btnYesWizard.text = getString(R.string._continue)
        }
        phaseSelectionLayoutBinding.tvDesc.isVisible = !shouldHideExpertMode
        phaseSelectionLayoutBinding.btnNoExpert.isVisible = !shouldHideExpertModeForMeters(meterType)
        // ROW sites default to three phases; the production meter's phase mode overrides the default
        var maxPhase = if (system?.getSystemCategory(context) == SystemCategory.ROW) 3 else 1
        SystemHelpers.getDorveRaValue(this@MeterSelectionFragment)?.phaseMode?.let {
            maxPhase = it.phaseCount
        }
        Timber.i("#meterSelection: phase selection dialog will be shown => maxPhase: $maxPhase")
        // Callers set selectedPhase to PHASE_ONE first, so the value matches the radio button
        // checked here even if the group reports no change for it.
        phaseSelectionLayoutBinding.rgPhaseType.setOnCheckedChangeListener { group, checkedId ->
            dispatchPhaseRadioChecked(this@MeterSelectionFragment, group, checkedId)
        }
        phaseSelectionLayoutBinding.rgPhaseType.check(R.id.rbPhaseOne)
        // Runs after the default check. Under EMEA three-phase support with a multi-phase
        // production meter, checking rbPhaseThree replaces the default, and the listener stores
        // PHASE_THREE.
        showPhases(phaseSelectionLayoutBinding.rgPhaseType, maxPhase, meterType)
        askForEnablingMode(phaseSelectionLayoutBinding.root, meterType)
    }

    /**
     * The section is visible when any of production, consumption or storage CT is enabled and
     * configured; then only the line for meterType is updated.
     */
    private fun showPhaseSelectionSection(meterType: String) {
        if (!meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.PRODUCTION) &&
            !meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.CONSUMPTION) &&
            !meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.STORAGE_CT)
        ) {
            view?.findViewById<ConstraintLayout>(R.id.clPhaseSelection)?.apply {
                isVisible = false
            }
        } else {
            view?.findViewById<ConstraintLayout>(R.id.clPhaseSelection)?.apply {
                isVisible = true
            }
        }

        when (meterType) {
            MeterUtils.PRODUCTION -> {
                showProductionSelectionPhase(
                    requireView().findViewById(R.id.tvProductionPhase),
                    requireView().findViewById(R.id.tvProductionChange),
                    meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.PRODUCTION), meterType
                )
            }
            MeterUtils.CONSUMPTION -> {
                showProductionSelectionPhase(
                    requireView().findViewById(R.id.tvConsumptionPhase),
                    requireView().findViewById(R.id.tvConsumptionChange),
                    meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.CONSUMPTION), meterType
                )
            }
            MeterUtils.STORAGE_CT -> {
                showProductionSelectionPhase(
                    requireView().findViewById(R.id.tvStoragePhase),
                    requireView().findViewById(R.id.tvStorageChange),
                    meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.STORAGE_CT), meterType
                )
            }
        }
    }

    /**
     * Show the phases in the radio button.
     * For EMEA 3P meter support, if the production meter is enabled with more than one phase,
     * the first two radio buttons are hidden and Phase 3 is checked.
     * Otherwise the radio buttons for up to maxPhase phases are made visible.
     * @param rgPhaseType represents RadioGroup in which the radio buttons has been added
     * @param maxPhase represents count of phases in which radio buttons should be visible
     */
    private fun showPhases(rgPhaseType: RadioGroup, maxPhase: Int, meterType: String) {
        // Radio group child positions shown for each phase count
        val phaseList = arrayOf(0, 2, 3)

        // EMEA Standard Meter Setting
        if (MeterUtils.isEmea3PMeterSupportAvailable(context, meterType)) {
            // Production counts as enabled when meterMap says ENABLED, or the production meter is
            // enabled and configured. With a phase count other than 1, children 0 and 1 are hidden
            // and three phases are preselected. In this mode, child 2 is always hidden and
            // children 3 and 4 always shown.
            val value = meterSelectionViewModel.meterMap.value
            val status: EnStatus? = value?.get(MeterUtils.PRODUCTION)?.status
            val isProdMeterEnabled =
                (status == EnStatus.ENABLED) || SystemHelpers.getDorveRaValue(this)?.isEnabledAndConfigured == true

            val isProdMeterPhaseTwoOrThree = (SystemHelpers.getDorveRaValue(this)?.phaseCount
                ?: 1) != 1 && isProdMeterEnabled
            Timber.i("#meterSelection: isProdMeterEnabled: $isProdMeterEnabled, isProdMeterPhaseTwoOrThree: $isProdMeterPhaseTwoOrThree")

            rgPhaseType.getChildAt(0)?.isVisible = !isProdMeterPhaseTwoOrThree
            rgPhaseType.getChildAt(1)?.isVisible = !isProdMeterPhaseTwoOrThree
            rgPhaseType.getChildAt(2)?.isVisible = false
            rgPhaseType.getChildAt(3)?.isVisible = true
            rgPhaseType.getChildAt(4)?.isVisible = true
            if (isProdMeterPhaseTwoOrThree) {
                rgPhaseType.findViewById<RadioButton>(R.id.rbPhaseThree).isChecked = true
            }
            return
        }

        // Show the radio buttons for up to maxPhase phases
        for (i in 0 until maxPhase) {
            // maxPhase above 3 would index past phaseList and throw. Example: maxPhase 2 shows
            // children 0 and 2; children not listed keep their layout visibility.
            val phase = phaseList[i]
            rgPhaseType.getChildAt(phase)?.isVisible = true
        }

    }

    /**
     * Shows the phase details of a meter and the change link
     * when the phase of that meter can be changed
     */
    private fun showProductionSelectionPhase(
        tvPhase: TextView,
        tvChange: TextView,
        show: Boolean,
        meterType: String
    ) {
        // These are positional: isMeterAdded is additionalMeterCheckForEnsemble, isDataPresent is
        // isIQ8DSystem, and meterComplete is isEnsembleResidentialSystem. Any one of them being
        // true hides the change link.
        val (isMeterAdded, isDataPresent, meterComplete) = getMeterNavigationPreConditions(meterType)
        tvPhase.isVisible = show
        tvChange.isVisible = show &&
                !isMeterAdded &&
                !isDataPresent &&
                !meterComplete &&
                envoyType.canChangePhase &&
                meterType != MeterUtils.STORAGE_CT
    }

    /**
     * Production meter configuration is skipped for systems without PV
     * or when the current envoy is connected to an integrator gateway.
     */
    private fun skipDorveRaConfig(): Boolean =
        isNoPVSystem || IntegratorGatewayUtils.isConnectedToIG(
            context, system, meterSelectionViewModel.currentEnvoySerialNumber.value ?: ""
        )

    /**
     * Dispatches by meter type; any string other than production, storage CT and generator opens
     * the consumption wizard.
     */
    private fun startConfiguration(
        meterType: String,
        enablingMode: MeterEnumData.MeterEnablingMode,
        phaseType: MeterEnumData.PhaseType?
    ){
        when(meterType){
            MeterUtils.PRODUCTION -> {
                startDorveRaActivity(enablingMode, phaseType)
            }
            MeterUtils.STORAGE_CT -> {
                startZalriZoActivity(enablingMode, phaseType)
            }
            MeterUtils.GENERATOR -> {
                startGeneratorMeterActivity(enablingMode, phaseType)
            }
            else -> {
                startConsumptionMeterActivity(enablingMode, phaseType)
            }
        }
    }

    /**
     * Needs an attached MainActivity; otherwise it returns without logging or launching. The
     * intent carries the envoy list, system, mode, phase and guided flag. CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance of the activity, and the result returns to
     * meterConfigResultListener.
     */
    private fun startDorveRaActivity(
        meterEnablingMode: MeterEnumData.MeterEnablingMode,
        type: MeterEnumData.PhaseType?,
        ){
        val hostActivity = this.hostActivity ?: return
        DalvazaEventManager.getInstance(hostActivity)?.logEvent("production_meter_configuration", DalvazaEventParam(meterEnablingMode = meterEnablingMode.name, meterConfigUpdate = "started"))

        val intent = Intent(hostActivity, DorveRaConfigActivity::class.java)
        intent.apply {
            putParcelableArrayListExtra("ENVOYS", dataList)
            putExtra("SYSTEM", system)
            putExtra("METER_MODE",  meterEnablingMode)
            putExtra("PHASE",  type)
            putExtra("ENABLE_GUIDED_WORKFLOW",  isGuidedWorkFlowEnabled)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        Timber.i("#meterSelection: #guidedworkflow Navigating to DorveRaConfigActivity")
        meterConfigResultListener.launch(intent)
    }

    /**
     * Same intent layout and preconditions as startDorveRaActivity, for the generator wizard.
     */
    private fun startGeneratorMeterActivity(
        meterEnablingMode: MeterEnumData.MeterEnablingMode,
        type: MeterEnumData.PhaseType?,
    ) {
        val hostActivity = this.hostActivity ?: return
        DalvazaEventManager.getInstance(hostActivity)?.logEvent("generator_meter_configuration", DalvazaEventParam(meterEnablingMode = meterEnablingMode.name, meterConfigUpdate = "started"))
        val intent = Intent(hostActivity, GeneratorMeterConfigActivity::class.java)
        intent.apply {
            putParcelableArrayListExtra("ENVOYS", dataList)
            putExtra("SYSTEM", system)
            putExtra("METER_MODE",  meterEnablingMode)
            putExtra("PHASE",  type)
            putExtra("ENABLE_GUIDED_WORKFLOW",  isGuidedWorkFlowEnabled)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        Timber.i("#meterSelection: #guidedworkflow Navigating to GeneratorMeterConfigActivity")
        meterConfigResultListener.launch(intent)
    }

    /**
     * Same intent layout and preconditions as startDorveRaActivity, for the consumption wizard.
     */
    private fun startConsumptionMeterActivity(
        meterEnablingMode: MeterEnumData.MeterEnablingMode,
        type: MeterEnumData.PhaseType?
    ){
        val hostActivity = this.hostActivity ?: return
        DalvazaEventManager.getInstance(hostActivity)?.logEvent("consumption_meter_configuration", DalvazaEventParam(meterEnablingMode = meterEnablingMode.name, meterConfigUpdate = "started"))

        val intent = Intent(hostActivity, ConsumptionMeterConfigActivity::class.java)
        intent.apply {
            putParcelableArrayListExtra("ENVOYS", dataList)
            putExtra("SYSTEM", system)
            putExtra("METER_MODE",  meterEnablingMode)
            putExtra("PHASE",  type)
            putExtra("ENABLE_GUIDED_WORKFLOW",  isGuidedWorkFlowEnabled)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        Timber.i("#meterSelection: #guidedworkflow Navigating to ConsumptionMeterConfigActivity")
        meterConfigResultListener.launch(intent)
    }

    /**
     * Helpers that dialog listeners call with the fragment as owner. Being in the companion
     * object, they can still set its private fields.
     */
    companion object {
        /**
         * OnClick listener for each phase selection
         */
        private fun dispatchPhaseRadioChecked(
            owner: MeterSelectionFragment,
            group: RadioGroup ,
            checkedId: Int,
        ) {
            // Ids other than the three radio buttons leave selectedPhase unchanged.
            when (checkedId) {
                R.id.rbPhaseOne -> {
                    Timber.i("#meterSelection: User selected: PHASE_ONE")
                    owner.selectedPhase = MeterEnumData.PhaseType.PHASE_ONE
                }
                R.id.rbPhaseTwo -> {
                    Timber.i("#meterSelection: User selected: PHASE_TWO")
                    owner.selectedPhase = MeterEnumData.PhaseType.PHASE_TWO
                }
                R.id.rbPhaseThree -> {
                    Timber.i("#meterSelection: User selected: PHASE_THREE")
                    owner.selectedPhase = MeterEnumData.PhaseType.PHASE_THREE
                }
            }
        }

        /**
         * OnClick listener for Option - "Yes, I'm A Wizard!"
         */
        private fun dispatchPhaseOptionClickSecond(
            owner: MeterSelectionFragment,
            meterType: String,
            v: View
        ){
            // Wizard path: starts configuration with the selected phase and closes the phase
            // dialog. Unlike the expert path, it does not store the phase in the view model first.
            Timber.i("#meterSelection: phase selection dialog will be shown => clicked yes")
            owner.enablingMode = MeterEnumData.MeterEnablingMode.NORMAL // wizard mode
            owner.startConfiguration(meterType, owner.enablingMode, MeterEnumData.PhaseType.from(owner.selectedPhase.value))
            owner.alertDialogForPhase?.dismiss()
            owner.alertDialogForPhase = null
        }

        /**
         * OnClick listener for Option - "No, I'm an Expert"
         *
         * Stores the selected phase for the meter and launches the configuration in expert mode.
         */
        private fun onExpertPhaseOptionClicked(
            owner: MeterSelectionFragment,
            meterType: String,
            v: View
        ){
            Timber.i("#meterSelection: phase selection dialog will be shown => no I'm an expert clicked")
            owner.enablingMode = MeterEnumData.MeterEnablingMode.EXPERT
            owner.meterSelectionViewModel.setPhase(meterType, owner.selectedPhase)
            owner.startConfiguration(meterType, owner.enablingMode, MeterEnumData.PhaseType.from(owner.selectedPhase.value))
            owner.alertDialogForPhase?.dismiss()
            owner.alertDialogForPhase = null
        }
    }

    /**
     * Used when the framework recreates the fragment. system is null and the callback is
     * NoOpBooleanCallback, so fetches, intents and checks that go through system do nothing or see
     * null.
     */
    constructor() : this(null, onMeterConfigEndCallBack = NoOpBooleanCallback)

    /**
     * Asks for an ESS update only when system is set and reports a generator, using the AP mode
     * envoy serial.
     */
    private fun updateEss() {
        system?.let {
            if (it.isGeneratorPresent(context)) {
                updateEssIfRequired(context, false, true, SiteDataManager.instance.apModeEnvoySN)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host stays null when the fragment is attached to an activity other than
        // MainActivity. Callers then skip their work, for example startZalriZoActivity
        // returns early.
        hostActivity = context as? MainActivity
    }

    /**
     * Polling stops before super.onDetach, while the fragment is still attached. The host
     * reference is dropped afterwards, so the start methods return early.
     */
    override fun onDetach() {
        stopPollEss()
        super.onDetach()
        hostActivity = null
    }

    /**
     * The stored result is taken and cleared first, so it is processed once. A forced guided check
     * is requested only when there is no result. Processing runs after the fetch has been started,
     * so it works on meterMap as it stood.
     */
    override fun onResume() {
        super.onResume()
        val activityResultReference = activityResult
        activityResult = null
        showLoaderOnes = true
        fetchEnvoyInfo(forceCheckGuidedWorkFlow = activityResultReference == null)

        processActivityResult(activityResultReference)
    }

    /**
     * Same refetch as onResume, but with the current forced-check flag and no result processing;
     * the blocking loader is shown again for it.
     */
    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        Timber.i("MeterSelectionFragment doWhenVisible called")

        showLoaderOnes = true

        fetchEnvoyInfo(forceCheckGuidedWorkFlow)
    }

    /**
     * When a systemId exists, asks the host to refresh the system status once visible, then runs
     * the base back handling.
     */
    override fun onBackPressed(): Boolean {
        system?.systemId?.let {
            hostActivity?.refreshSystemStatusWhenVisible()
        }
        return super.onBackPressed()
    }

    /**
     * On any connectivity change, refetches envoy data and, when system exists, its status.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        fetchEnvoyInfo(forceCheckGuidedWorkFlow)

        system?.let {
            meterSelectionViewModel.fetchSystemStatus(it.systemId)
        }
    }

    /**
     * binding is assigned here, so everything that reads it, such as meterViewObserver and
     * handleMeterLocationChange, must run later.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMeterSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters: setUpDefaults fills dataList before setObservers passes it to setEnvoyData,
     * and the observers are in place before the status fetch and ESS update are requested.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isGuidedWorkFlowEnabled) {
            Timber.i("#meterSelection: #guidedworkflow Will be launching next applicable meter after we get data from API's")
        }
        updateNavigationBar(getString(R.string.meter_configuration))
        setUpDefaults()
        setObservers()
        setDorveRaListener()
        setConsumptionMeterListener()
        setZalriZoListener()
        setGeneratorMeterListener()
        setUpPullToRefresh()
        callStatusApiWhenOnline()
        updateEss()
    }

    /**
     * Sets the title and back icon. Under the ITK_GTM_VIDEO gate it adds a video option, which
     * shows a toast instead when an envoy is in AP mode. The back icon turns the guided workflow
     * off, reports false through onMeterConfigEndCallBack, then runs onBackPressed and
     * popFragment.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        requireView().findViewById<EnToolbar>(R.id.tbMeterConfig).apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            if (!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO")) {
                setOption_3_Visibility(false)
            } else {
                setOption_3 {
                    if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                        Utility.showSingleToast(activity, getString(R.string.video_not_available_in_ap_mode))
                    } else {
                        UIUtils.loadVideoLibraryFragment(
                            activity,
                            DefaultTagMappingEnum.METER_CONFIGURATION.id
                        )
                    }
                }
            }
            setNavigationOnClickListener {
                setGuidedWorkFlow(false)
                onMeterConfigEndCallBack.invoke(isGuidedWorkFlowEnabled)
                onBackPressed()
                popFragment()
            }
        }
    }

    /**
     * position is the zero-based option index and phase the current one-based count. Nothing
     * happens when the two match, or when phase is null or below 1. With EMEA three-phase support
     * for meterToChangePhase, choosing the second option, or having multi-phase production that
     * reports, sets three phases; otherwise the count is position + 1. Examples: phase 1, position
     * 1 with EMEA gives 3; phase 1, position 2 without EMEA gives 3; phase 2, position 1 does
     * nothing.
     */
    override fun onBottomOptionsSelected(requestType: Int, option: Phase?, position: Int) {
        val meterDataList = meterSelectionViewModel.meterMap.value
        val isOptimizerReporting = meterDataList?.get(MeterUtils.PRODUCTION)?.status == EnStatus.ENABLED
                ||
                EnvoySystemUtils.getMeterResponse(this)?.isEnabledAndConfigured == true

        val productionPhaseCount = EnvoySystemUtils.getMeterResponse(this)?.phaseCount ?: 1
        val isProductionSplitPhase = productionPhaseCount != 1 && isOptimizerReporting

        // EMEA three-phase meters go to three phases for the second option or when production already has more than one phase
        if (phase != position + 1 && (phase ?: 0) >= 1 && (MeterUtils.isEmea3PMeterSupportAvailable(context, meterToChangePhase ?: "") && (position == 1 || isProductionSplitPhase))) {
            updateMeter(3)
        } else if (phase != position + 1 && (phase ?: 0) >= 1) {
            updateMeter(position + 1)
        }
    }

    /**
     * Returns early when no MainActivity is attached. Otherwise it logs the start event with the
     * mode and state started, then launches ZalriZoConfigActivity.
     */
    private fun startZalriZoActivity(
        mode: MeterEnumData.MeterEnablingMode,
        phaseType: MeterEnumData.PhaseType?
    ) {
        val activity = hostActivity ?: return
        val eventManager = DalvazaEventManager.getInstance(activity)
        eventManager?.logEvent(
            "storage_meter_configuration",
            DalvazaEventParam(
                null,
                null,
                null,
                null,
                mode.name,
                state = "started"
            )
        )
        Timber.i(
            "#meterSelection: ${"Storage Meter -> Phase Name = ${phaseType?.name}, Phase type = ${phaseType?.value}"}"
        )
        // The envoy list, system, mode, phase and guided workflow flag are passed as extras.
        // CLEAR_TOP with SINGLE_TOP reuses an existing ZalriZoConfigActivity instead of
        // stacking a new one.
        val intent = Intent(hostActivity, ZalriZoConfigActivity::class.java)
        intent.putParcelableArrayListExtra("ENVOYS", dataList)
        intent.putExtra("SYSTEM", system)
        intent.putExtra("METER_MODE", mode)
        intent.putExtra("PHASE", phaseType)
        intent.putExtra("ENABLE_GUIDED_WORKFLOW", isGuidedWorkFlowEnabled)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        Timber.i("#meterSelection: #enableGuidedWorkFlow Navigating to ZalriZoConfigActivity")

        meterConfigResultListener.launch(intent)
    }

    /**
     * Null, and any status other than NORMAL, ENABLED and DISABLED, give false; the offline
     * branches of the tap handlers use this.
     */
    private fun isConfigured(status: EnStatus?): Boolean {
        return status == EnStatus.NORMAL || status == EnStatus.ENABLED || status == EnStatus.DISABLED
    }

    private fun getVisibility(value: Boolean): Int {
        return if (value) View.VISIBLE else View.GONE
    }

    private fun stopPollEss() {
        if (::essPoller.isInitialized) {
            essPoller.stop()
        }
    }

    /**
     * position must be within Constants.PhaseType.PHASE, otherwise the lookup throws.
     */
    private fun getPhase(position: Int): String {
        return Constants.PhaseType.PHASE[position]
    }

    /**
     * Converts the one-based phase to a zero-based index: null, 0, negative values and 1 give 0,
     * and 3 gives 2.
     */
    private fun getPhaseValue(): Int {
        return if ((phase ?: 0) > 0) (phase ?: 1) - 1 else 0
    }

    /**
     * Sends the new phase count and the meter set by the change link to the view model; a null
     * meterToChangePhase is passed on as is.
     */
    private fun updateMeter(phase: Int) {
        meterSelectionViewModel.updateMeterWithPhase(phase, meterToChangePhase)
    }

    /**
     * The production and storage cards call their handlers directly, without
     * canConsiderMeterClick, unlike the consumption and generator cards.
     */
    private fun setDorveRaListener() {
        requireView().findViewById<ConstraintLayout>(R.id.clDorveRa).apply {
            setOnClickListener {
                onDorveRaSelected()
            }
        }
    }

    private fun setZalriZoListener() {
        requireView().findViewById<ConstraintLayout>(R.id.clZalriZo).apply {
            setOnClickListener {
                onZalriZoSelected()
            }
        }
    }

    /**
     * Pull-to-refresh only asks the view model to refetch; the loading observer drives the
     * spinner.
     */
    private fun setUpPullToRefresh() {
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).setRefreshListener(object : ReloadFrameLayout.OnRefreshListener{
            override fun onRefresh() {
                meterSelectionViewModel.fetchEnvoyData()
            }
        })

    }
}
