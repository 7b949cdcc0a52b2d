/*
 * Shows the validation steps for one system as a list and sends the installer to the screen that
 * handles each step. When the guided workflow flag is on, it chains those screens one after
 * another. The view model publishes screen status, loading text, connectivity, error flags and
 * lookup results as LiveData, and the observers attached in onViewCreated turn each value into a
 * list update, a dialog or a navigation. Each child screen gets a completion callback that records
 * the guided flag it returns; while that flag is still on, the callback asks SystemStatusUtils for
 * the screen after the one just finished. Before meter selection opens, the firmware-update and
 * Solrovo error-bit observers can offer to clear a manual-override or PV-breaker error and then
 * poll the status every 5 seconds for up to 30. Leaving through back or SUMMARY_REPORT pops this
 * fragment and, half a second later, passes the guided flag to the callback given to newInstance.
 */
package com.dalvaza.installer.view.systems.validation

import com.dalvaza.installer.view.custom.ErrorDialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentValidationBinding
import com.dalvaza.installer.integratorgateway.IntegratorGatewayData
import com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationFragment
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.state.isIQBatteryPhaseValidationAllowed
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnvoyDisconnectedDialog
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationFragment
import com.dalvaza.installer.view.systems.essupdate.EnsembleUpdateFragment
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment
import com.dalvaza.installer.view.systems.meter.VerifyCTsFragment
import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationFragment
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaListFragment
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenValidationFragment
import com.dalvaza.installer.view.systems.wiringcheck.WiringCheckDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.schedule
import validationlisteners.ValidationClickListener

class ValidationFragment : Hilt_ValidationFragment() {
    /**
     * Assigned in onCreateView and always read through safe calls, so a call made while there is
     * no view does nothing.
     */
    private var binding: FragmentValidationBinding? = null
    private val viewModel: ValidationViewModel by viewModels()
    /**
     * Starts from newInstance and afterwards changes only through setGuidedWorkFlow. Each child
     * screen receives it and hands back its own value on completion, which decides whether the
     * flow moves on by itself.
     */
    private var isGuidedWorkFlowEnabled = false
    /**
     * Main-thread handler that runs the manual-override status poll; autoCompleteRunnable is
     * re-posted on it every 5 seconds.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Seconds spent polling, raised by 5 each round. At 30 the poll stops: for example, requests
     * go out while it reads 0, 5, 10, 15, 20 and 25, and the run that finds 30 reports failure.
     */
    private var isLoaderShown30Sec = 0
    private val autoCompleteRunnable = Runnable { getTheCurrentStatusOfManualOverride() }
    /**
     * True while the poll runs. Every branch of the error-bit observer requires it to be false, so
     * emissions during the poll change nothing on screen.
     */
    private var showLoaderFor30Sec = false
    /**
     * No-op by default; popCurrentFragment invokes it on a Timer thread with the current guided
     * flag.
     */
    private var onValidationFragmentEndCallback: (Boolean) -> Unit = {}
    /**
     * Set when a clear request is sent from any of the three error dialogs. It lets the error-bit
     * observer tell a first sighting of an error from one still present, or gone, after clearing.
     */
    private var isSolrovoErrorClearRequestSent = false
    private var validationStatusList = arrayListOf<ScreenStatus>()
    /**
     * Read once in onViewCreated from the system's dry contacts; when true, auxiliary contact
     * validation first asks for confirmation.
     */
    private var isObteRenOverridenByHomeOwner = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = DataBindingUtil.inflate<FragmentValidationBinding>(
            inflater, R.layout.fragment_validation, container, false
        ).also {
            // Lets the data-binding expressions in the layout observe LiveData with this
            // fragment's lifecycle.
            it.lifecycleOwner = this
            binding = it
        }
        return rootView.root
    }

    override fun onResume() {
        super.onResume()
        // Status is refreshed on resume only when isFragmentOnTop reports true.
        if (isFragmentOnTop()) handleVisibilityChange()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.setViewModel(viewModel)
        // The system is pushed into the view model before setUI and the observers, so that the
        // first status and envoy fetches below see it.
        viewModel.updateSystemData(system)
        setUI()
        observeUI()
        observeMIDOverride()
        context?.run {
            // Needs a context to read the dry contacts; without one the flag stays false.
            isObteRenOverridenByHomeOwner =
                (system?.getSystemDryContacts(this))?.modifiedByHomeOwner == true
        }
        // The fetches run after every observer is attached, so their results are handled here.
        viewModel.fetchEnvoyData(false)
        viewModel.updateValidationStatus()
        // A guided flow entering this screen continues with the first applicable step after
        // DEVICE_PROVISIONING rather than waiting for a tap.
        if (isGuidedWorkFlowEnabled) {
            Timber.i("#enableGuidedWorkFlow As part of guided workflow navigating to next ApplicableFragment")
            navigateToApplicableFragment(ScreenTypes.DEVICE_PROVISIONING)
        }
        updateEss()
    }

    private fun updateEss() {
        Timber.i("Call updateEssIfRequired from Validation screen..")
        // Uses the envoy serial the view model currently holds; this runs on view creation and
        // again after a successful gateway wiring check.
        updateEssIfRequired(context, false, true, viewModel.currentEnvoySerialNumber.value)
    }

    private fun updateValidationList(screenList: List<ScreenStatus>) {
        // Keeps its own copy of the list, so later changes to the list object the view model
        // emitted do not alter what was passed to the adapter.
        validationStatusList = ArrayList(screenList)
        (binding?.rvValidationList?.adapter as? ValidationAdapter)?.updateAdapter(
           validationStatusList
        )
        updateFunctionalValidationNote()
    }

    private fun updateFunctionalValidationNote() {
        // The functional validation note status is fetched only outside the guided workflow.
        if (!isGuidedWorkFlowEnabled) {
            viewModel.fetchFunctionalValidationNoteStatus()
        }
    }

    private fun observeMIDOverride() {
        // Not in progress: request the manual override status, whose answer arrives through
        // isSolrovoErrorBitSet. In progress: open meter selection at once, with no error check.
        viewModel.isFirmwareUpdateInProgress().observe(viewLifecycleOwner, { isFwUpgradeInProgress ->
            isFwUpgradeInProgress?.let {
                Timber.i("isFirmwareUpdateInProgress : %s", it)
                if (!it) {
                    viewModel.getSolrovoManualOverrideStatus()
                } else navigateToScreen(ScreenTypes.METER_CONFIGURATION)
            }
        })

        // Emissions that arrive while another screen is on top are dropped.
        viewModel.isSolrovoErrorBitSet().observe(viewLifecycleOwner, { systemError ->
            if (!isFragmentOnTop()) return@observe
            // The pair's first flag drives the manual override path and the second the PV breaker
            // path. When both are set, only the manual override dialog is shown.
            systemError?.run {
                // Any loading dialog left from a clear request is hidden, except while the poll
                // owns it.
                if (!showLoaderFor30Sec) DialogUtils.showDialog(
                    activity, false
                )
                Timber.i("isSolrovoErrorBitSet : $first, $second")
                // First sighting of an error with no clear request pending, so the installer is
                // asked to clear it. The pair (false, true) on a ROW site skips the dialog and
                // opens meter selection directly.
                if ((first || second) && !showLoaderFor30Sec && !isSolrovoErrorClearRequestSent) {
                    // dialog for error to clear
                    parentActivity?.let {
                        if (first) {
                            Timber.i("Show Manual Override error dialog")
                            if (viewModel.systemData.value?.getSystemCategory(context) == SystemCategory.ROW) {
                                showManualOverrideErrorDialogForRoW()
                            } else {
                                showManualOverrideErrorDialog()
                            }
                        } else {
                            if (system?.getSystemCategory(context) == SystemCategory.ROW) {
                                Timber.i("Not showing PV Breaker error dialog since site is ROW")
                                navigateToScreen(ScreenTypes.METER_CONFIGURATION)
                            } else {
                                Timber.i("Show PV Breaker error dialog")
                                showPVBreakerErrorDialog()
                            }
                        }
                    }
                } else if ((first || second) &&  !showLoaderFor30Sec){ // Error still present after clear request
                    isSolrovoErrorClearRequestSent = false
                    if (first) {
                        Utility.showToast(
                            context,
                            context?.getString(R.string.failed_to_disable_manual_override)
                        )
                    } else if (second) {
                        showPVBreakerFailure()
                    }
                } else if (!showLoaderFor30Sec && isSolrovoErrorClearRequestSent) {
                    isSolrovoErrorClearRequestSent = false
                    navigateToScreen(ScreenTypes.METER_CONFIGURATION)
                } else if (!showLoaderFor30Sec) { // Error not present
                    navigateToScreen(ScreenTypes.METER_CONFIGURATION)
                }
            }
        })

        viewModel.shouldCheckSolrovoError30Sec
            .observe(viewLifecycleOwner, {
                // A true value starts the status poll; false or null ends the clear attempt.
                onManualOverrideStatusChanged(it)
            })

        viewModel.isSolrovoDeviceReset().observe(viewLifecycleOwner, {
            onManualOverrideDisableResult(it)
        })
    }

    /**
     * One poll round. Below 30 seconds it asks the view model for the manual override status of
     * the first Solrovo device, then re-posts itself 5 seconds later. At 30 it resets all poll
     * state, hides the loader and reports failure for whichever error is still set.
     */
    private fun getTheCurrentStatusOfManualOverride() {
        if (isLoaderShown30Sec >= 30) {
            isLoaderShown30Sec = 0
            showLoaderFor30Sec = false
            isSolrovoErrorClearRequestSent = false
            DialogUtils.showDialog(activity, false)
            handler.removeCallbacks(autoCompleteRunnable)
            // The message is chosen from the error bits as they stand at timeout; any value other
            // than a set manual override flag shows the PV breaker failure dialog.
            if (viewModel.isSolrovoErrorBitSet().value?.first == true) {
                Utility.showToast(activity, activity?.getString(R.string.failed_to_disable_manual_override_try_again), Toast.LENGTH_LONG)
            } else {
                showPVBreakerFailure()
            }
        } else {
            // With no system data, nothing is posted and the counter does not move, so the poll
            // stops at that round.
            viewModel.systemData.value?.let {
                val id = it.solroVo?.get(0)?.serialNumber
                showLoaderFor30Sec = true
                // A null serial skips the request, but the round is still counted and the next one
                // is still scheduled.
                if (id != null)
                    viewModel.getSolrovoManualOverrideStatus(id, true)
                // The delay is 5000 ms and the counter rises by 5, so the counter stays in
                // seconds.
                handler.postDelayed(autoCompleteRunnable, 5000)
                isLoaderShown30Sec += 5
            }
        }
    }

    /**
     * Shown when functional validation is chosen while IQ battery phase validation is allowed but
     * not yet completed.
     */
    private fun showCompletePhaseValidationDialog() {
        DialogUtils.showBasicYesNoDialog(
            activity,
            message = getString(R.string.iq_battery_phase_validation_incomplete_functional_validation),
            btnYesText = getString(R.string.ok_got_it)
        )
    }

    /**
     * Shown when the fetched integrator gateway data is missing or its mode is not true.
     */
    private fun showIntegratorGatewayNotReadyDialog() {
        DialogUtils.showBasicYesNoDialog(
            activity,
            message = getString(R.string.intergrator_gateway_not_ready_for_validation),
            btnYesText = getString(R.string.ok)
        )
    }

    /**
     * The Disable button marks a clear request as sent, asks the view model to clear
     * MANUAL_OVERRIDE_ERROR and shows a loader. Cancel has no listener, so the installer stays on
     * this screen with the error still set.
     */
    private fun showManualOverrideErrorDialog() {
        DialogUtils.displayConfirmation(
            activity,
            getString(R.string.solrovo_manual_override_is_still_enabled_please_disable_manual_override_to_move_forward), //msg
            DialogInterface.OnClickListener { _, _ ->
                isSolrovoErrorClearRequestSent = true
                viewModel.clearSolrovoErrorFlag(Constants.MANUAL_OVERRIDE_ERROR)
                DialogUtils.showDialog(
                    activity, true, getString(R.string.loading)
                )
            },
            null,
            positiveText = getString(R.string.disable).uppercase(Locale.ROOT),
            negativeText = getString(R.string.cancel).uppercase(Locale.ROOT)
        )
    }

    /**
     * ROW variant: Retry sends the clear request with MANUAL_OVERRIDE_ERROR_ROW and marks it sent,
     * while Cancel does nothing.
     */
    private fun showManualOverrideErrorDialogForRoW() {
        DialogUtils.showManualOverrideErrorDialogForRoW(
            activity,
            cancelButton = Pair(getString(R.string.cancel).toUpCase(), {
            }),
            retryButton = Pair(
                getString(R.string.retry).toUpCase(),
                {
                    isSolrovoErrorClearRequestSent = true
                    viewModel.clearSolrovoErrorFlag(Constants.MANUAL_OVERRIDE_ERROR_ROW)
                    DialogUtils.showDialog(
                        activity, true, getString(R.string.loading)
                    )
                })
        )
    }

    /**
     * Yes sends a PV_BREAKER_OPEN clear request and waits for its outcome. No leaves the error in
     * place and opens meter selection. Both choices are logged as the pv_breaker_error event.
     */
    private fun showPVBreakerErrorDialog() {
        DialogUtils.showTirdPartyNonDalvazaPVYesNoDialog(
            context?.getString(R.string.pv_breaker_error_message_on_dialog),
            this,
            object : DialogUtils.ThirdPartyNonDalvazaDialogListener {
                override fun onChange(yes: Boolean) {
                    if (yes) {
                        Timber.i("PV_Breaker: Yes and Proceed clicked: Clear errors")
                        isSolrovoErrorClearRequestSent = true
                        viewModel.clearSolrovoErrorFlag(Constants.PV_BREAKER_OPEN)
                        DialogUtils.showDialog(
                            activity, true, getString(R.string.loading)
                        )
                    } else {
                        Timber.i("PV_Breaker: No and Proceed clicked: Navigate to meters")
                        navigateToScreen(ScreenTypes.METER_CONFIGURATION)
                    }
                    DalvazaEventManager.getInstance(context)?.logEvent(
                        "pv_breaker_error",
                        DalvazaEventParam(
                            selection = if (yes) "Yes" else "No",
                            clickType = "clear_pv_breaker_error"
                        )
                    )
                }

            }
        )
    }

    private fun showPVBreakerFailure() {
        // Returns early when not attached, because getString throws when the fragment has no host;
        // this can be reached from delayed handler runs and observers.
        if (!isAdded) {
            return
        }
        DialogUtils.showErrorDialog(
            dialogTitle = null,
            dialogDescription = getString(R.string.pv_breaker_error_reset_failure),
            dialogNote = null,
            dialogPositiveButton = getString(R.string.ok),
            dialogNegativeButton = null,
            dialogPositiveListener = null,
            dialogNegativeListener = null,
            dialogPositiveColor = R.color.dusty_orange,
            dialogNegativeColor = -1,
            dialogShowOrangeButton = false,
            dialogErrorIcon = R.drawable.ic_warning,
            dialogType = 1,
            dialogShowTopOrangeButton = false,
            dialogDisableActions = false,
            dialogErrorCode = null,
            dialogFragmentManager = activity?.supportFragmentManager
        )
    }

    private fun observeUI() {
        viewModel.apply {
            viewModel.screenStatus.observe(viewLifecycleOwner, { screenList ->
                updateValidationList(screenList)
            })

            // A non-null message shows the loading dialog with that text and null hides it. The
            // pull-to-refresh spinner needs a non-empty message, so an empty string shows the
            // dialog but not the spinner.
            viewModel.loading.observe(viewLifecycleOwner, { loadingMessage ->
                DialogUtils.showDialog(
                    activity,
                    loadingMessage != null,
                    loadingMessage
                )
                binding?.layoutPullToRefresh?.setRefreshing(!loadingMessage.isNullOrEmpty())
            })

            viewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner, { connected ->
                Timber.i("phone to envoy connection %s", connected.toString())
                // A null connection value is treated as disconnected for the ribbon.
                binding?.connectionRibbonView?.updateStatus(connected == true)
                binding?.layoutPullToRefresh?.let { updatePullToRefresh(it) }
            })

            viewModel.apply {
                // Taps on a list row arrive here and take the same route as guided navigation.
                screenClicked.observe(viewLifecycleOwner, {
                    onScreenClicked(it)
                })

                isAPModeNotConnectedErrorMessage.observe(
                    viewLifecycleOwner,
                    {
                        onSelroBexDialogRequested(it)
                    })

                isEnvoyVersionNotSupported.observe(viewLifecycleOwner, {
                    handleEnvoyVersionNotSupported(it)
                })

                // Answer to the verifyOnGrid request made for AUXILIARY_CONTACT_VALIDATION.
                isOnGrid.observe(viewLifecycleOwner, {
                    onAuxContactValidationResult(it)
                })

                // Answer to fetchIntegratorGatewayData, requested for
                // INTEGRATOR_GATEWAY_VALIDATION.
                this.integratorGatewayData.observe(
                    viewLifecycleOwner
                ) { data ->
                    onIntegratorGatewayDataChanged(data)
                }
            }
        }
    }

    private fun onIntegratorGatewayDataChanged(data: IntegratorGatewayData?) {
        data.also {
            // Only data whose gateway mode is exactly true opens the validation screen; if system
            // is null at that point, nothing happens.
            if (it == null || it.integratorGateway?.mode != true) {
                showIntegratorGatewayNotReadyDialog()
            } else {
                system?.let { system ->
                    navigateToFragment(
                        IntegratorGatewayValidationFragment.newInstance(system, it)
                    )
                }
            }
        }
    }

    private fun handleEnvoyVersionNotSupported(integer: Int?) {
        // The dialog gets the emitted number as is; null values are ignored.
        integer?.let {
            parentActivity?.let { activity ->
                DialogUtils.showEnvoyVersionIncompatibleDialog(activity, it)
            }
        }
    }

    private fun onScreenClicked(screenTypes: ScreenTypes?) {
        Timber.i("#enableGuidedWorkFlow Click detected on $screenTypes")
        screenTypes?.also {
            navigateToScreen(it)
        }
    }

    /**
     * Runs in the view's lifecycle scope, so it is cancelled if the view is destroyed during the
     * suspend call. Success opens ObteRen validation with a callback that can resume the guided
     * flow; failure shows a reconfigure notice. The loader is hidden after either outcome.
     */
    private fun checkAndValidateAuxiliaryContactConfigurationSettings() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Checked before the loader is shown, so a screen that is not on top gets no dialog.
            if (!isFragmentOnTop()) {
                return@launch
            }
            DialogUtils.showDialog(activity, true, getString(R.string.loading))
            val response = viewModel.validateAuxiliaryContactConfigurationSettings()
            if (response) {
                navigateToFragment(
                    ObteRenValidationFragment.newInstance(
                        system, viewModel.isPhoneEnvoyConnected().value,
                        isGuidedWorkFlowEnabled,
                        ::onAuxContactValidationComplete
                    )
                )
            } else {
                DialogUtils.showCenteredDialog(
                    activity,
                    getString(R.string.aux_contact_reconfigure),
                    { dialog, _ -> dialog.dismiss() },
                    null,
                    null,
                    getString(R.string.ok),
                    null,
                    false
                )
            }
            DialogUtils.showDialog(activity, false)
        }
    }

    private fun navigateToApplicableFragment(currentScreen: ScreenTypes) {
        // Chooses the next screen from the system, the current step, phone-to-envoy connection
        // (false when unknown) and envoy info.
        SystemStatusUtils.getNextAvailableScreen(
            context,
            this.system,
            currentScreen,
            viewModel.isPhoneEnvoyConnected().value ?: false,
            viewModel.envoyInfo.value
        )?.let {
            // Meter configuration goes through the view model's click handling instead of
            // navigateToScreen; the other screens open directly.
            if (it == ScreenTypes.METER_CONFIGURATION) {
                viewModel.handleValidationScreenClick(it)
            } else {
                navigateToScreen(it)
            }
        } ?: run {
            // When no step remains, the guided flow ends and this list stays visible.
            Timber.i("#enableGuidedWorkFlow next ApplicableFragment not found. Turning off guided workflow")
            setGuidedWorkFlow(false)
        }
    }

    private fun navigateToScreen(screenType: ScreenTypes) {
        Timber.i("#enableGuidedWorkFlow navigating to ${screenType.name}")
        // Stored before any destination opens, so the next screen can read the firmware-update
        // state; missing values become false and an empty string.
        SiteDataManager.getInstance().essInProgressDetails =
            Pair(
                viewModel.isFirmwareUpdateInProgress().value ?: false,
                viewModel.firmwareUpdateEstimatedTime.value.orEmpty()
            )

        // Several cases do not open a screen directly. The wiring check opens a dialog, auxiliary
        // contact and integrator gateway wait for a view model answer, and summary report ends
        // this screen.
        when (screenType) {
            ScreenTypes.METER_CONFIGURATION -> {
                navigateToFragment(
                    MeterSelectionFragment(
                        system,
                        isGuidedWorkFlowEnabled,
                        ::onMeterConfigComplete
                    )
                )
            }
            ScreenTypes.MICROINVERTER_VALIDATION -> {
                navigateToFragment(
                    MicroInverterValidationFragment.newInstance(
                        system,
                        isGuidedWorkFlowEnabled,
                        ::onMicroValidationComplete
                    )
                )
            }
            ScreenTypes.IQ_GATEWAY_WIRING_CHECK -> {
                doIQGatewayWiringCheck()
            }
            ScreenTypes.TORRILIA_VALIDATION -> {
                navigateToFragment(
                    TorriLiaListFragment.newInstance(
                        isGuidedWorkFlowEnabled,
                        ::onTorriLiaValidationComplete
                    )
                )
            }
            ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE -> navigateToFragment(
                EnsembleUpdateFragment.newInstance(
                    system, isGuidedWorkFlowEnabled, ::onESSComplete
                )
            )
            ScreenTypes.IQ_BATTERY_PHASE_VALIDATION -> navigateToFragment(
                IQBatteryPhaseValidationFragment.newInstance(
                    system, isGuidedWorkFlowEnabled, ::onIQBatteryPhaseValidationComplete
                )
            )
            ScreenTypes.AUXILIARY_CONTACT_VALIDATION -> {
                // Only starts the on-grid check; the result arrives in
                // onAuxContactValidationResult.
                viewModel.verifyOnGrid()
            }
            ScreenTypes.FUNCTIONAL_VALIDATION -> {
                system?.also {
                    // A pending IQ battery phase validation blocks live status and also skips the
                    // analytics event.
                    if (it.isIQBatteryPhaseValidationAllowed(context) && system?.isBatteryPhaseValidationCompleted == false) {
                        showCompletePhaseValidationDialog()
                        return
                    }
                }

                AnalyticsUtil.getInstance().logEvent(context, "View_live_status", null)
                navigateToFragment(
                    LiveStatusFragment().apply { this.system = this@ValidationFragment.system }
                )
            }
            ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION -> {
                viewModel.fetchIntegratorGatewayData()
            }
            ScreenTypes.SUMMARY_REPORT -> {
                // Ends the flow with guided set to true, so the callback from newInstance receives
                // true.
                setGuidedWorkFlow(true)
                popCurrentFragment()
            }
            else -> {
                // No Implementation
            }
        }
    }

    private fun doIQGatewayWiringCheck() {
        // A completed check only shows a toast; it is not run again.
        if (system?.isGatewayWiringCheckCompleted == true) {
            Utility.showToast(
                activity,
                getString(R.string.iq_gateway_wiring_check_completed_message)
            )
        } else {
            if (isGuidedWorkFlowEnabled) {
                // In the guided flow a loader may still be visible, so it is hidden before the
                // wiring dialog opens.
                DialogUtils.showDialog(activity, false)
            }
            DalvazaEventManager.getInstance(context)?.logEvent(
                "iq_gateway_wiring_check",
                DalvazaEventParam(
                    response = "started"
                )
            )
            val envoyDialogFragment = WiringCheckDialogFragment()
            envoyDialogFragment.setListener(object : WiringCheckDialogFragment.EnvoyWiringCheckListener {
                override fun onEnvoyWiringCheckComplete(isSuccess: Boolean) {
                    // The outcome is written to the site in SiteDataManager, to the view model's
                    // system and to this fragment's system, so all three agree.
                    SiteDataManager.getInstance().site?.isGatewayWiringCheckCompleted = isSuccess
                    viewModel.systemData.value?.isGatewayWiringCheckCompleted = isSuccess
                    system?.isGatewayWiringCheckCompleted = isSuccess
                    // The site is saved on the IO dispatcher in a scope not tied to this fragment,
                    // so the save continues after the screen is left.
                    CoroutineScope(Dispatchers.IO).launch {
                        SiteDataManager.getInstance().site?.let { DatabaseUtil().updateSystem(context, listOf(it)) }
                    }
                    // Success refreshes the ESS check and, in the guided flow, moves past the
                    // wiring check. Failure shows the disconnected dialog with an OK button,
                    // flagged for a generator when expGeneratorCount is above 0.
                    if (isSuccess) {
                        updateEss()
                        if (isGuidedWorkFlowEnabled) {
                            navigateToApplicableFragment(ScreenTypes.IQ_GATEWAY_WIRING_CHECK)
                        }
                    } else {
                        DalvazaEventManager.getInstance(context)?.logEvent(
                            "iq_gateway_wiring_check",
                            DalvazaEventParam(
                                response = "visible",
                                clickType = "iq_gateway_wiring_check_error_popup_displayed"
                            )
                        )
                        val systemCommissionDialog = EnvoyDisconnectedDialog()
                        systemCommissionDialog.retryButtonText = R.string.ok
                        systemCommissionDialog.isGeneratorAdded =
                            (SiteDataManager.getInstance().site?.expGeneratorCount ?: 0) > 0
                        DialogUtils.launchDialog(
                            systemCommissionDialog,
                            activity?.supportFragmentManager, ""
                        )
                    }
                    DalvazaEventManager.getInstance(context)?.logEvent(
                        "iq_gateway_wiring_check",
                        DalvazaEventParam(
                            response = if (isSuccess) "completed" else "failed"
                        )
                    )
                    // The list is refreshed after both outcomes so the wiring check row shows its
                    // new state.
                    viewModel.updateValidationStatus()
                }
            })
            DialogUtils.launchDialog(envoyDialogFragment, activity?.supportFragmentManager, "WiringCheckDialogFragment")
        }
    }

    fun onVideoHelpClicked(view: View) {
        // Videos are blocked while checkAPMode returns a value for the system's envoys.
        if (EnvoyHelper.checkAPMode(requireActivity(), system?.envoys) != null) {
            Utility.showSingleToast(
                requireActivity(),
                getString(R.string.video_not_available_in_ap_mode)
            )
        } else {
            UIUtils.loadVideoLibraryFragment(
                activity,
                DefaultTagMappingEnum.VALIDATION.id
            )
        }
    }

    private fun onSelroBexDialogRequested(
        data: Pair<String?, Boolean?>?
    ) {
        // Without a message nothing is shown; a missing second value means the text may be
        // appended to.
        data ?: return
        val message = data.first ?: return
        showSelroBexDialog(
            message = message,
            canAppendText = data.second ?: true
        )
    }

    private fun onAuxContactValidationResult(isOnGrid: Boolean?) {
        // Null values and emissions while another screen is on top are ignored.
        isOnGrid ?: return
        if (!isFragmentOnTop()) {
            return
        }
        // Off grid: show an error and stop. On grid with a homeowner override: ask for
        // confirmation before validating. Otherwise validate straight away.
        if (!isOnGrid) {
            DialogUtils.showErrorDialog(
                dialogTitle = getString(R.string.error),
                dialogDescription = getString(R.string.auxiliary_contact_validation_off_grid),
                dialogNote = null,
                dialogPositiveButton = getString(R.string.ok),
                dialogNegativeButton = null,
                dialogPositiveListener = null,
                dialogNegativeListener = null,
                dialogPositiveColor = R.color.dusty_orange,
                dialogNegativeColor = -1,
                dialogShowOrangeButton = false,
                dialogErrorIcon = R.drawable.ic_error,
                dialogType = 1,
                dialogShowTopOrangeButton = false,
                dialogDisableActions = false,
                dialogErrorCode = null,
                dialogFragmentManager = requireActivity().supportFragmentManager
            )
        } else if (isObteRenOverridenByHomeOwner) {
            DialogUtils.displayConfirmation(
                activity,
                getString(R.string.dry_contact_overriden_by_homeowner),
                DialogInterface.OnClickListener { _, _ ->
                    checkAndValidateAuxiliaryContactConfigurationSettings()
                },
                null,
                positiveText = getString(R.string.ok)
            )
        } else {
            checkAndValidateAuxiliaryContactConfigurationSettings()
        }
    }

    /**
     * Outcome of a clear request. True starts the status poll after the SECONDS_1 delay. False
     * means the error is cleared, so all poll state is reset. Null shows the PV breaker failure,
     * but only while that bit is set.
     */
    private fun onManualOverrideStatusChanged(dnoSuccess: Boolean?) {
        if (!isFragmentOnTop()) {
            return
        }
        if (dnoSuccess != null) {
            if (dnoSuccess) {
                // Posted on a separate Handler, so removing autoCompleteRunnable from the shared
                // handler does not cancel this delayed start.
                Handler(Looper.getMainLooper())
                    .postDelayed( {
                        // The view can be gone by the time the delay ends, and getString would
                        // then throw.
                        if (!isAdded) return@postDelayed
                        DialogUtils.showDialog(
                            activity, true, getString(R.string.loading_for_manual_disable)
                        )
                        getTheCurrentStatusOfManualOverride()
                    }, Constants.TimeConstants.SECONDS_1)
            } else {
                isLoaderShown30Sec = 0
                showLoaderFor30Sec = false
                isSolrovoErrorClearRequestSent = false
                handler.removeCallbacks(autoCompleteRunnable)
                DialogUtils.showDialog(activity, false)
                // If manual override was the error, the device must also be reset before the user
                // can continue. The reset result arrives through isSolrovoDeviceReset.
                if (viewModel.isSolrovoErrorBitSet().value?.first == true) {
                    viewModel.resetDeviceForSolrovoManualOverride()
                } else {
                    context?.let {
                        Utility.showToastAnywhere(
                            it,
                            getString(R.string.pv_breaker_error_reset_success)
                        )
                    }
                    // With only the PV breaker error cleared, no device reset is needed, and meter
                    // selection opens right after the toast.
                    navigateToScreen(ScreenTypes.METER_CONFIGURATION)
                }
            }
        } else {
            if (viewModel.isSolrovoErrorBitSet().value?.second == true) {
                Timber.i("PV_Breaker: errors api failed, show showPVBreakerFailure()")
                showPVBreakerFailure()
            }
        }
    }

    private fun onManualOverrideDisableResult(disableReqResult: Boolean?) {
        // Result of the device reset. True shows a wait notice and opens meter selection; false
        // shows a retry toast and stays here.
        disableReqResult ?: return
        if (disableReqResult) {
            Utility.showToast(
                activity, activity?.getString(R.string.disable_request_sent_to_envoy_wait_as_it_may_take_up_to_3_min),
                Toast.LENGTH_SHORT
            )
            navigateToScreen(ScreenTypes.METER_CONFIGURATION)
        } else {
            Utility.showToast(
                context,
                context?.getString(R.string.failed_to_disable_manual_override_try_again)
            )
        }
    }

    fun onBackClicked(view: View) {
        // Turning guided off before popping makes the callback from newInstance receive false.
        setGuidedWorkFlow(false)
        popCurrentFragment()
    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        // Every time this screen becomes visible again, the statuses are re-read from the view
        // model.
        viewModel.updateValidationStatus()
    }

    private fun setUI() {
        context?.let {
            updateNavigationBar(getString(R.string.validation))
            binding?.rvValidationList?.run {
                layoutManager = LinearLayoutManager(this@ValidationFragment.context)
                // No item animator, so row changes from updateAdapter are drawn without animation.
                itemAnimator = null
                // The adapter starts with deep copies of the current list, which is empty at first
                // creation. The lambda opens production CT verification, which starts the
                // production-then-consumption CT sequence.
                adapter = ValidationAdapter(
                    validationStatusList
                        .map { it.deepCopy() }
                        .let(::ArrayList), viewModel,
                    {
                        navigateToFragment(
                            VerifyCTsFragment.newInstance(
                                MeterUtils.PRODUCTION,
                                ::onVerifyCTComplete
                            )
                        )
                    }
                )
            }
            binding?.layoutPullToRefresh?.let { updatePullToRefresh(it) }
            binding?.layoutPullToRefresh?.refreshListener = object :
                ReloadFrameLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A manual pull passes true, as onESSComplete and onConnectivityChange do; the
                    // initial and unknown-meter fetches pass false.
                    viewModel.fetchEnvoyData(true)
                }
            }
        }
    }

    private fun updateNavigationBar(
        title: String,
        subTitle: String? = null
    ) {
        binding?.tbValidation?.run {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            // The third toolbar option appears only when the ITK_GTM_VIDEO gate is on; otherwise
            // it is hidden.
            if (AbGatingManager.isAbGatedFor(
                    requireContext(), "ITK_GTM_VIDEO"
                )
            ) {
                setOption_3(ValidationClickListener(this@ValidationFragment, 0))
            } else {
                setOption_3_Visibility(false)
            }
            setNavigationOnClickListener(ValidationClickListener(this@ValidationFragment, 1))
        }
    }

    fun onMeterConfigComplete(isGuidedWorkFlowEnabled: Boolean) {
        Timber.i("#enableGuidedWorkFlow MeterSelectionFragment returned back")
        setGuidedWorkFlow(isGuidedWorkFlowEnabled)
        if(isGuidedWorkFlowEnabled) {
            Timber.i("#enableGuidedWorkFlow As part of guidedworkflow navigating to next ApplicableFragment")
            // The next screen is opened through runOnUiThread, so it happens on the main thread
            // whichever thread calls back.
            activity?.runOnUiThread {
                navigateToApplicableFragment(ScreenTypes.METER_CONFIGURATION)
            }
        }
    }

    fun onMicroValidationComplete(isGuidedWorkFlowEnabled: Boolean) {
        Timber.i("#enableGuidedWorkFlow MeterSelectionFragment returned back")
        // Records the returned flag and, when it is on, continues the guided flow after
        // microinverter validation.
        setGuidedWorkFlow(isGuidedWorkFlowEnabled)
        if(isGuidedWorkFlowEnabled) {
            Timber.i("#enableGuidedWorkFlow As part of guidedworkflow navigating to next ApplicableFragment")
            activity?.runOnUiThread {
                navigateToApplicableFragment(ScreenTypes.MICROINVERTER_VALIDATION)
            }
        }
    }

    fun onVerifyCTComplete(meterType: String?) {
        var message = ""
        var positiveText: String
        // Production shows a Next dialog whose button opens consumption verification. Consumption
        // shows a Done dialog and stops there. Any other value, null included, only refreshes
        // envoy data with no dialog.
        when (meterType) {
            MeterUtils.PRODUCTION -> {
                message = getString(R.string.prod_ct_verified_success)
                positiveText = getString(R.string.next)
            }
            MeterUtils.CONSUMPTION -> {
                message = getString(R.string.cons_ct_verified_success)
                positiveText = getString(R.string.done)
            }
            else -> {
                viewModel.fetchEnvoyData(false)
                return
            }
        }
        DialogUtils.showErrorDialog(
            dialogTitle = null,
            dialogDescription = message,
            dialogNote = null,
            dialogPositiveButton = positiveText,
            dialogNegativeButton = null,
            dialogPositiveListener = ErrorDialogFragment.PositiveClickListener {
                // Only the production step chains on; after consumption, the button just closes
                // the dialog.
                if (meterType != MeterUtils.CONSUMPTION) {
                    navigateToFragment(
                        VerifyCTsFragment.newInstance(
                            MeterUtils.CONSUMPTION,
                            ::onVerifyCTComplete
                        )
                    )
                }
            },
            dialogNegativeListener = null,
            dialogPositiveColor = -1,
            dialogNegativeColor = -1,
            dialogShowOrangeButton = false,
            dialogErrorIcon = R.drawable.ic_success_icon_green,
            dialogType = 1,
            dialogShowTopOrangeButton = false,
            dialogDisableActions = false,
            dialogErrorCode = null,
            dialogFragmentManager = activity?.supportFragmentManager
        )
    }

    fun onFunctionalValidationComplete(isGuidedWorkFlowEnabled: Boolean) {
        Timber.i("#enableGuidedWorkFlow Functional Validation returned back")
        // Records the returned flag and, when it is on, continues the guided flow after functional
        // validation.
        setGuidedWorkFlow(isGuidedWorkFlowEnabled)
        if(isGuidedWorkFlowEnabled) {
            Timber.i("#enableGuidedWorkFlow As part of guidedworkflow navigating to next ApplicableFragment")
            activity?.runOnUiThread {
                navigateToApplicableFragment(ScreenTypes.FUNCTIONAL_VALIDATION)
            }
        }
    }

    fun onAuxContactValidationComplete(isGuidedWorkFlowEnabled: Boolean) {
        Timber.i("#enableGuidedWorkFlow Aux Contact Validation returned back")
        // Records the returned flag and, when it is on, continues the guided flow after auxiliary
        // contact validation.
        setGuidedWorkFlow(isGuidedWorkFlowEnabled)
        if (isGuidedWorkFlowEnabled) {
            Timber.i("#enableGuidedWorkFlow As part of guidedworkflow navigating to next ApplicableFragment")
            activity?.runOnUiThread {
                navigateToApplicableFragment(ScreenTypes.AUXILIARY_CONTACT_VALIDATION)
            }
        }
    }

    fun onAuxValidationRequested() {
        // Entry point that runs the same on-grid check as tapping the auxiliary contact row.
        navigateToScreen(ScreenTypes.AUXILIARY_CONTACT_VALIDATION)
    }

    fun onESSComplete(isGuidedWorkFlowEnabled: Boolean) {
        Timber.i("#enableGuidedWorkFlow ESSUpdate returned back")
        // Envoy data is refreshed before the next step is chosen, so the choice uses post-update
        // information.
        viewModel.fetchEnvoyData(true)
        setGuidedWorkFlow(isGuidedWorkFlowEnabled)
        if (isGuidedWorkFlowEnabled) {
            Timber.i("#enableGuidedWorkFlow As part of guidedworkflow navigating to next ApplicableFragment")
            activity?.runOnUiThread {
                navigateToApplicableFragment(ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE)
            }
        }
    }

    fun onIQBatteryPhaseValidationComplete(isGuidedWorkFlowEnabled: Boolean) {
        Timber.i("#enableGuidedWorkFlow IQ Battery Phase Validation returned back")
        // Records the returned flag and, when it is on, continues the guided flow after IQ battery
        // phase validation.
        setGuidedWorkFlow(isGuidedWorkFlowEnabled)
        if (isGuidedWorkFlowEnabled) {
            Timber.i("#enableGuidedWorkFlow As part of guidedworkflow navigating to next ApplicableFragment")
            activity?.runOnUiThread {
                navigateToApplicableFragment(ScreenTypes.IQ_BATTERY_PHASE_VALIDATION)
            }
        }
    }

    internal fun onTorriLiaValidationComplete(isGuidedWorkFlowEnabled: Boolean) {
        // Ignores the guided flag it receives. After a 700 ms wait it goes back one screen, shows
        // the completion dialog and logs the completed event.
        lifecycleScope.launch {
            delay(700L)
            activity?.onBackPressed()
            DialogUtils.showErrorDialog(
                dialogTitle = getString(R.string.torrilia_validation_all_steps_are_completed),
                dialogDescription = getString(R.string.torrilia_validation_all_steps_are_completed_desc),
                dialogNote = null,
                dialogPositiveButton = getString(R.string.ok),
                dialogNegativeButton = null,
                dialogPositiveListener = null,
                dialogNegativeListener = null,
                dialogPositiveColor = R.color.dusty_orange,
                dialogNegativeColor = -1,
                dialogShowOrangeButton = false,
                dialogErrorIcon = R.drawable.ic_success_icon_green,
                dialogType = 1,
                dialogShowTopOrangeButton = false,
                dialogDisableActions = false,
                dialogErrorCode = null,
                dialogFragmentManager = activity?.supportFragmentManager
            )
            DalvazaEventManager.getInstance(context)?.logEvent(
                "iq_relay_validation",
                DalvazaEventParam(
                    response = "completed"
                )
            )
        }
    }

    private fun popCurrentFragment() {
        (activity as MainActivity).getActiveTab().fragment.childFragmentManager.popBackStack()
        // java.util.Timer runs the task on its own non-daemon thread, so the callback does not run
        // on the main thread.
        Timer("DelayedTrigger", false).schedule(Constants.TimeConstants.HALF_SECOND) {
            onValidationFragmentEndCallback.invoke(isGuidedWorkFlowEnabled)
        }
    }

    private fun setGuidedWorkFlow(enableGuidedWorkFlow: Boolean) {
        val newWorkFlowState = if (enableGuidedWorkFlow) "ON!!" else "OFF!!"
        // Only logs whether the state changed; the assignment below happens either way.
        if (isGuidedWorkFlowEnabled != enableGuidedWorkFlow) {
            Timber.i("#statechange #enableGuidedWorkFlow turned: $newWorkFlowState")
        } else {
            Timber.i("#enableGuidedWorkFlow No change in state. It is currently : $newWorkFlowState")
        }
        isGuidedWorkFlowEnabled = enableGuidedWorkFlow
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Every connectivity change triggers a refresh, whatever its direction or tag.
        viewModel.fetchEnvoyData(true) //On connectivity change fetch latest envoy info to show latest status.
    }


    companion object {
        fun newInstance(
            system: EnSystem?,
            isGuidedWorkFlowEnabled: Boolean,
            onValidationFragmentEndCallback: (Boolean) -> Unit
        ) = ValidationFragment().apply {
            // Only the system goes into the arguments bundle; the guided flag and the end callback
            // are set only as fields.
            arguments = Bundle().apply {
                putParcelable("EN_SYSTEM", system)
            }

            this.system = system
            this.isGuidedWorkFlowEnabled = isGuidedWorkFlowEnabled
            this.onValidationFragmentEndCallback = onValidationFragmentEndCallback
        }
    }
}
