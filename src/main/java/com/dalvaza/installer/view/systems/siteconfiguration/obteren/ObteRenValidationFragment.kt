/*
 * Lets the user check each auxiliary contact on a site: one row per ObteRenType is built from the
 * local database, shown in a list, and opened in a bottom sheet that polls contact status and
 * meter readings every 4 seconds. The user's yes or no answer in the sheet sends a status to the
 * device, and a yes also marks the contact validated, saves it and sends the updated contact list.
 * The view model does the network work, and this fragment reacts through LiveData observers
 * registered in onActivityCreated. Leaving is a two-step path: dismissScreen() asks the view model
 * to revert status overrides, and the revert-result observer then calls dismissScreen(true), which
 * stops the polls, pops the back stack and invokes the completion callback. The data list,
 * lastFetchedStatusMap, isObteRenClosed and the full-backup flags are shared between these
 * observers and the click handlers.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenActionType
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus
import com.dalvaza.installer.model.data.ObteRenEnvoyStatusPost
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import java.util.Locale

/**
 * Needs newInstance to set system, the connection flag and the completion callback as plain
 * fields; an instance that Android recreates through the no-argument constructor starts with the
 * field defaults instead.
 */
class ObteRenValidationFragment :
    EnvoyBaseFragment() {

    private var system: EnSystem? = null
    /**
     * Only an explicit false makes onViewCreated show the disconnected ribbon and the AP-mode
     * dialog; both null and true skip that step.
     */
    private var isPhoneEnvoyConnected: Boolean? = false
    /**
     * Set by the first status response so that setObteRenStatusSerially is sent once; later
     * responses only clear the loading state.
     */
    private var isObteRenClosed: Boolean = false
    /**
     * Replaced each time a row's validation sheet opens; the observers forward readings and status
     * to whichever sheet is current, and do nothing while it is null.
     */
    private var bottomSheet: ObteRenValidationBottomSheetFragment? = null
    /**
     * Holds the latest meter or Solrovo dialog so that a lost connection can dismiss it; each new
     * dialog overwrites the reference.
     */
    private var errorDialog: AlertDialog? = null
    /**
     * Public and only read here: performValidation and the connection observer dismiss it when it
     * is showing.
     */
    var loadSheddingDialog: androidx.appcompat.app.AlertDialog? = null
    private var validationFailedDialog: DialogFragment? = null
    /**
     * Passed to onAuxContactValidationComplete by dismissScreen(true). Continue sets it to true,
     * and back or the toolbar arrow sets it to false, so the user's last exit action decides the
     * value.
     */
    private var isGuidedWorkFlowEnabled: Boolean = false

    private val obteRenUtil: ObteRenUtils = ObteRenUtils()
    /**
     * The previous status response as an id to status map. updateStatus uses it to skip the row
     * loop when a new response has the same content.
     */
    private var lastFetchedStatusMap = HashMap<String, String?>()
    /**
     * The same list instance is handed to the adapter, so status and isValidated changes made here
     * show up after notifyItemChanged. Index i holds the row for ObteRenType.values()[i].
     */
    var data: ArrayList<ObteRenConfigData> =  arrayListOf()
    /**
     * Created with the constructing thread's looper. It runs the 4000 ms readings poll that is
     * started only for PV contacts.
     */
    private val handler = Handler()
    private val autoCompleteRunnable = Runnable { autoRefresh() }
    /**
     * Runs the 4000 ms contact status poll. It is stopped wherever handler is stopped:
     * stopGetStatusTimer, dismissScreen(true) and onDestroyView.
     */
    private val obteRenHandler = Handler()
    private val obteRenAutoCompleteRunnable = Runnable { obteRenAutoRefresh() }

    /**
     * Defaults to a no-op so that dismissScreen(true) can always invoke it.
     */
    private var onAuxContactValidationComplete: ((isGuidedWorkFlowEnabled: Boolean) -> Unit) = {}

    /**
     * These four fields track the full-backup request started from the completion dialog.
     * fullBackupRequestInProgress is set when the request goes out, and the
     * isfullBackupForEssUpgraded observer clears it and then either records success or retries.
     * checkESSAndFullBackUpAndExit acts only when neither a request nor a retry is pending.
     */
    private var retryForFullBackupInProgress: Boolean = false
    private var retryCountForFullBackup = 0
    private var fullBackupRequestInProgress = false
    private var fullBackupSetCompleted = false

    companion object {

        fun newInstance(
            system: EnSystem?,
            isPhoneEnvoyConnected: Boolean?,
            enableGuidedWorkFlow: Boolean,
            onAuxContactValidationComplete: ((isGuidedWorkFlowEnabled: Boolean) -> Unit)
        ): ObteRenValidationFragment {
            // The fields are assigned on the new instance before any lifecycle callback, so
            // onViewCreated already sees them.
            return ObteRenValidationFragment().apply {
                this.system = system
                this.isPhoneEnvoyConnected = isPhoneEnvoyConnected
                this.isGuidedWorkFlowEnabled = enableGuidedWorkFlow
                this.onAuxContactValidationComplete = onAuxContactValidationComplete
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dry_contact_configuration, container, false)
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this). It is null until onViewCreated
     * assigns it, which is why every use goes through a safe call.
     */
    var obteRenViewModel: ObteRenViewModel? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The inflated layout also has a load field and a backup label that this validation screen
        // does not use, so both are hidden.
        requireView().findViewById<View>(R.id.tilLoad).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvSunlightBackup).visibility = View.GONE

        updateNavigationBar(getString(R.string.dry_contact_validation))

        obteRenViewModel = ViewModelProvider(this)[ObteRenViewModel::class.java]
        // The system and its envoy list are given to the view model before fetchEnvoyData is
        // started below.
        system?.let {
            obteRenViewModel?.updateSystemData(it)
        }
        system?.let { system ->
            system.envoys?.let {
                obteRenViewModel?.setEnvoysList(it)
            }
        }

        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
            .setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh repeats the initial fetch with isRefresh = true.
                    obteRenViewModel?.fetchEnvoyData(isValidation = true, isRefresh = true)
                }
            })
        obteRenViewModel?.fetchEnvoyData(isValidation = true)

        // The disconnected state is shown at once, without waiting for the view model's connection
        // LiveData.
        if (isPhoneEnvoyConnected == false) {
            requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
                .updateStatus(false)
            showSelroBexDialog(
                getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_the_configuration)
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rvObteRenList)?.apply {
            layoutManager = LinearLayoutManager(this@ObteRenValidationFragment.context, LinearLayoutManager.VERTICAL, false)
        }

        // Each getObteRenConfigList call reads the database once per ObteRenType and builds new
        // row objects.
        data = getObteRenConfigList()
        // This is a separate snapshot built from its own fetch, so later changes to data's items
        // do not reach it. anyObteRenValidatedForCurrentValidation relies on that separation.
        dataforCurrentValidation = getObteRenConfigList()
        requireView().findViewById<RecyclerView>(R.id.rvObteRenList)?.apply {
            adapter = ObteRenConfigurationAdapter(
                data, system?.quaviLio,
                ObteRenActionType.VALIDATE,
                ObteRenValidateClickHandler(this@ObteRenValidationFragment),
                isEnsemble3ROWSystem = system?.isRoWSystem(this@ObteRenValidationFragment.context) == true &&
                    system?.hasAnyR3Device(this@ObteRenValidationFragment.context, null) == true
            )
        }

        // Evaluated here with the view model's connection value still unset in most cases, which
        // is passed on as false. It is evaluated again after each successful validation.
        checkIfAllConfiguredContactsValidated()

        requireView().findViewById<LinearLayout>(R.id.btnContinue)?.apply {
            setOnClickListener {
                //  For Guided Workflow
                isGuidedWorkFlowEnabled = true
                // Goes through dismissScreen() without stopProcess, so overrides are reverted
                // before the screen is popped.
                dismissScreen()
            }
        }
    }

    /**
     * Called with a row index into data. A view model connection value of exactly false tears down
     * every dialog and the sheet, starts the revert and prompts for AP mode; a null value falls
     * through. A meter dialog blocks only when meters are disabled and shouldSkipMetersCheck is
     * not true. For example, areMetersEnabled false with shouldSkipMetersCheck true goes straight
     * to the sheet.
     */
    fun performValidation(position: Int, isRevalidateClicked: Boolean) {
        if (obteRenViewModel?.isPhoneEnvoyConnected?.value == false) {
            errorDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            loadSheddingDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            validationFailedDialog?.dismiss()
            bottomSheet?.dismiss()
            dismissScreen()
            // Hides the spinner after dismissScreen() has set a loading message, so the AP-mode
            // dialog below is not covered.
            DialogUtils.showSpinnerDialog(this, false)
            showSelroBexDialog(
                getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_the_configuration)
            )
            return
        }

        if (obteRenViewModel?.areMetersEnabled?.value?.areMetersEnabled == false) {
            context?.let {
                if (obteRenViewModel?.areMetersEnabled?.value?.shouldSkipMetersCheck != true) {
                    errorDialog = DialogUtils.showEnableMeterDialog(it,
                        this@ObteRenValidationFragment,
                        getString(R.string.enable_all_meter_to_proceed_with_the_configuration),
                        getString(R.string.enable_meter_caps),
                        positiveClickListener = DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                            dismissScreen()
                        })
                    return
                }
            }
        }

        setUpObteRenBottomValidationSheet(position, isRevalidateClicked)
    }

    /**
     * headerTitle is non-null, so the header is always added. The video option appears only when
     * the "ITK_GTM_VIDEO" gate is on, and in AP mode it shows a toast instead of opening the
     * library.
     */
    private fun updateNavigationBar(
        headerTitle: String,
        subHeader: String? = null
    ) {
        requireView().findViewById<EnToolbar>(R.id.tbObteRen)?.apply {
            headerTitle?.let {
                addHeaderTitles(it, subHeader)
            }
            setNavigationIcon(R.drawable.ic_back)
            if (!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO")) {
                setOption_3_Visibility(false)
            } else {
                setOption_3 {
                    if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                        Utility.showSingleToast(activity, getString(R.string.video_not_available_in_ap_mode))
                    } else {
                        UIUtils.loadVideoLibraryFragment(
                            activity, DefaultTagMappingEnum.AUX_CONTACT_VALIDATION.id
                        )
                    }
                }
            }
            // The toolbar arrow acts like back: guided flow off, then the revert-then-exit path.
            setNavigationOnClickListener {
                isGuidedWorkFlowEnabled = false
                dismissScreen()
            }
        }
    }

    /**
     * Called from onActivityCreated, after onViewCreated has created the view model, so the apply
     * blocks run. All observers use viewLifecycleOwner and stop with the view.
     */
    private fun setUpObservers() {
        setConnectivityAndLoadingObservers()
        setConfigurationCheckObservers()
        setMetersObserver()

        obteRenViewModel?.apply {

            // Fed by the 4000 ms status poll and by fetches started from the meter checks.
            obteRenStatus.observe(viewLifecycleOwner, Observer { result ->
                updateStatus(result)
            })

            dismissObteRenValidationScreen.observe(viewLifecycleOwner, Observer {
                // Skips the revert and leaves at once.
                dismissScreen(true)
            })

            stopGetStatusTimer.observe(viewLifecycleOwner, Observer {
                handler.removeCallbacks(autoCompleteRunnable)
                obteRenHandler.removeCallbacks(obteRenAutoCompleteRunnable)
            })
        }

        obteRenViewModel?.apply {
            // Builds the same id to status map as updateStatus, but only passes it to the bottom
            // sheet; the list rows and lastFetchedStatusMap are left unchanged.
            obteRenStatusPowerProduction.observe(
                this@ObteRenValidationFragment.viewLifecycleOwner,
                Observer { response ->
                    val statusMap = HashMap<String, String?>()
                    response?.let {
                        for (status in it) {
                            status.id?.let { id ->
                                statusMap[id] = status.status
                            }
                        }
                    }
                    this@ObteRenValidationFragment.bottomSheet?.updateObteRenStatus(statusMap)
                })
        }
    }

    private fun setConnectivityAndLoadingObservers() {
        obteRenViewModel?.apply {
            // A null value hides the spinner, and any other value shows it with that text. The
            // pull-to-refresh indicator spins only for a non-empty text, so an empty string shows
            // the spinner without the indicator.
            obteRenLoading.observe(viewLifecycleOwner, Observer { loading ->
                DialogUtils.showSpinnerDialog(this@ObteRenValidationFragment,
                    loading != null, loading, cancellable = false)
                this@ObteRenValidationFragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                    ?.setRefreshing(loading != null && loading.isNotEmpty())
            })

            showObteRenErrorWarning.observe(viewLifecycleOwner, Observer {
                // The warning text is shown with an empty title.
                DialogUtils.showAlertDialog(context, "", it)
            })

            isPhoneEnvoyConnected.observe(viewLifecycleOwner, Observer { result ->
                Timber.i("phone to envoy connection %s", result.toString())
                // On a lost connection, every dialog and the sheet are closed, and the screen
                // leaves through dismissScreen(true), which skips the override revert. The ribbon
                // and pull-to-refresh below are updated for both values.
                if (!result) {
                    errorDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    loadSheddingDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    validationFailedDialog?.dismiss()
                    bottomSheet?.dismiss()
                    dismissScreen(true)
                    DialogUtils.showDialog(activity, false)
                    showSelroBexDialog(
                        getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_the_configuration)
                    )
                }
                requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
                    .updateStatus(result)
                updatePullToRefresh(requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh))
            })
        }
    }

    private fun setMetersObserver() {
        obteRenViewModel?.apply {
            currentMeterReading.observe(viewLifecycleOwner, Observer { reading ->
                reading?.let { response ->
                    context?.let { ctx ->
                        Timber.i("Power Production : %s", MeterUtils.getReadings(ctx, response))
                        // The formatted readings are computed twice, once for the log and once for
                        // the sheet.
                        bottomSheet?.updatePowerProductionValue(MeterUtils.getReadings(ctx, response))
                    }
                }
            })

            phasePowers.observe(viewLifecycleOwner, Observer {
                bottomSheet?.updatePhasePowerView(it)
            })

            areMetersEnabled.observe(viewLifecycleOwner, Observer { result ->
                Timber.i("Are Meters Enabled %s", result.toJson())
                // Enabled meters start the contact status fetch. Otherwise an error is logged, the
                // loading is cleared, and a dialog's text depends on shouldSkipMetersCheck.
                if (result.areMetersEnabled) {
                    obteRenViewModel?.setObteRenLoading(getString(R.string.dry_contact_fetching_status))
                    obteRenViewModel?.fetchObteRenStatus()
                } else {
                    ActivationLogUtils.logErrorEvent(
                        context, "auxiliary_contact_validation_meters_not_enabled"
                    )
                    obteRenViewModel?.setObteRenLoading()
                    val message = if (result.shouldSkipMetersCheck) getString(R.string.FT_skip_meter_check_warning_message)
                                    else getString(R.string.enable_all_meter_to_proceed_with_the_configuration)
                    context?.let {
                        errorDialog = DialogUtils.showEnableMeterDialog(it,
                            this@ObteRenValidationFragment,
                            message,
                            getString(R.string.enable_meter_caps),
                            positiveClickListener = DialogInterface.OnClickListener { d, i ->
                                d?.dismiss()
                                // With the skip flag, the positive button goes on to the status
                                // fetch just like enabled meters. Without it, and from the
                                // negative button in every case, the screen leaves through
                                // dismissScreen(true).
                                if (result.shouldSkipMetersCheck) {
                                    obteRenViewModel?.setObteRenLoading(getString(R.string.dry_contact_fetching_status))
                                    obteRenViewModel?.fetchObteRenStatus()
                                } else {
                                    dismissScreen(true)
                                }
                            },
                            negativeClickListener = DialogInterface.OnClickListener { p0, p1 ->
                                p0?.dismiss()
                                dismissScreen(true)
                            },
                            shouldSkipMetersCheck = result.shouldSkipMetersCheck)
                    }
                }
            })

            isfullBackupForEssUpgraded.observe(viewLifecycleOwner, Observer {
                it?.let {
                    val status = it
                    Timber.i("isfullBackupForEssUpgraded : %s", status)
                    // Cleared before the branch so that checkESSAndFullBackUpAndExit's guard can
                    // pass after a success.
                    fullBackupRequestInProgress = false
                    if (status) {
                        // Success resets the retry count and flag, so a later request starts again
                        // with three retries.
                        fullBackupSetCompleted = true
                        retryCountForFullBackup = 0
                        retryForFullBackupInProgress = false
                        checkESSAndFullBackUpAndExit()
                    } else {
                        // Up to 3 retries after the first failure, so at most 4 attempts in total.
                        // Once the retries run out, retryForFullBackupInProgress is cleared and
                        // the screen is dismissed.
                        if (retryCountForFullBackup < 3) {
                            retryCountForFullBackup++
                            retryForFullBackupInProgress = true
                            obteRenViewModel?.updateFullBackupForEssUpgrade()
                        } else {
                            retryForFullBackupInProgress = false
                            dismissScreen()
                        }
                    }
                }
            })
        }
    }

    private fun setConfigurationCheckObservers() {
        obteRenViewModel?.apply {
            // Reached after revertObteRenStatusOverride finishes. A toast appears only when at
            // least one contact went from unvalidated to validated during this visit, and the
            // screen is always dismissed afterwards.
            obteRenConfigurationRevertStatus.observe(viewLifecycleOwner, Observer { revertSendSuccess ->
                DialogUtils.showSpinnerDialog(this@ObteRenValidationFragment, false)
                if (anyObteRenValidatedForCurrentValidation()) {
                    val message: String? = if (revertSendSuccess == true) {
                        context?.getString(R.string.auxiliary_contact_successful)
                    } else {
                        context?.getString(R.string.auxiliary_contact_failed)
                    }
                    Utility.showToast(activity, message)
                }
                dismissScreen(true)
            })

            // The send result is handled in onObteRenConfigSent, which on success waits before
            // reloading meters.
            obteRenConfigurationStatus.observe(viewLifecycleOwner, Observer { configSent ->
                onObteRenConfigSent(this, configSent)
            })

            // This is a chain: Solrovo ready, then upgrade not in progress, then minimum version.
            // Only the last step sends the contact configuration. Any failure shows a blocking
            // dialog that exits the screen.
            isSolrovoReady.observe(viewLifecycleOwner, Observer { pemVerified ->
                if (!pemVerified) {
                    obteRenViewModel?.setObteRenLoading()
                    context?.let {
                        errorDialog = DialogUtils.showEnableMeterDialog(it,
                            this@ObteRenValidationFragment,
                            getString(R.string.FT_ensemble_status_solrovo_not_ready),
                            getString(R.string.solrovo_not_ready),
                            positiveClickListener = DialogInterface.OnClickListener { dialog, which ->
                                dialog?.dismiss()
                                dismissScreen(true)
                            })
                    }
                } else {
                    // The chain goes to the upgrade check only after Solrovo reports ready.
                    obteRenViewModel?.checkSolrovoUpgradeState()
                }
            })

            isSolrovoUpgradeInProgress.observe(viewLifecycleOwner, Observer { upgradeInProgress ->
                if (upgradeInProgress == true) {
                    obteRenViewModel?.setObteRenLoading()
                    context?.let {
                        errorDialog = DialogUtils.showEnableMeterDialog(it,
                            this@ObteRenValidationFragment,
                            getString(R.string.solrovo_upgrade_is_in_process),
                            getString(R.string.ess_upgrade_validation),
                            positiveClickListener = DialogInterface.OnClickListener { dialog, which ->
                                dialog?.dismiss()
                                dismissScreen(true)
                            })
                    }
                } else {
                    obteRenViewModel?.checkSolrovoMinimumVersion()
                }
            })

            // The contacts come from system.getSystemDryContacts, and nothing is sent while the
            // context is null.
            isSolrovoHasMinimumVersion.observe(viewLifecycleOwner, Observer { hasMinimumVersion ->
                if (hasMinimumVersion) {
                    DialogUtils.showSpinnerDialog(this@ObteRenValidationFragment, false)
                    obteRenViewModel?.setObteRenLoading(getString(R.string.dry_contact_updating_configuration))
                    context?.let {
                        obteRenViewModel?.setObteRenConfigSerially(
                            this@ObteRenValidationFragment.system?.getSystemDryContacts(it)?.contacts)
                    }
                } else {
                    obteRenViewModel?.setObteRenLoading()
                    context?.let {
                        errorDialog = DialogUtils.showEnableMeterDialog(it,
                            this@ObteRenValidationFragment,
                            getString(R.string.ensemble_upgrade_not_started),
                            getString(R.string.ess_upgrade_validation),
                            positiveClickListener = DialogInterface.OnClickListener { dialog, which ->
                                dialog?.dismiss()
                                dismissScreen(true)
                            })
                    }
                }
            })
        }
    }

    /**
     * On success, an analytics event built from the system's contacts is logged, and after
     * Constants.TimeConstants.SECONDS_60 the loading is cleared and meters are fetched with
     * readings. On failure, the loading is cleared and a long toast is shown.
     */
    private fun onObteRenConfigSent(viewModel: ObteRenViewModel, configSent: Boolean) {
        if (configSent) {
            context?.let {
                val param = DalvazaEventParam(
                    eventParamForObteRen = viewModel.getEventParamForObteRen(
                        system?.getSystemDryContacts(it)?.contacts
                    )
                )
                DalvazaEventManager.getInstance(context)
                    ?.logEvent("dry_contact_updated_to_envoy", param)
            }
            // This main-looper Handler is separate from handler and obteRenHandler, so their
            // removeCallbacks calls do not affect this posted block.
            val handler = Handler(Looper.getMainLooper())
            // Reload the meters once a minute has passed.
            handler.postDelayed(
                {
                    viewModel.setObteRenLoading()
                    viewModel.getMeters(isRefresh = false, showLoader = false, shouldGetReading = true)
                },
                Constants.TimeConstants.SECONDS_60
            )
        } else {
            viewModel.setObteRenLoading()
            Utility.showToast(
                requireContext(),
                getString(R.string.there_was_an_error_while_sending_dry_contact_to_envoy),
                Toast.LENGTH_LONG
            )
        }
    }

    /**
     * Rows are matched by uppercasing item.name, because sendStatusToEnvoy sends uppercase ids.
     * The current status is uppercased before comparing, but the response value is stored as
     * received. For example, a changed map holding "A" to "open" rewrites row "a" that has status
     * "open", since "OPEN" differs from "open".
     */
    private fun updateStatus(
        statusResponse: ArrayList<ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse>?
    ) {
        // A temp map is required until stop running condition is checked.
        val statusMap = HashMap<String, String?>()
        statusResponse?.let {
            for (status in it) {
                status.id?.let { id ->
                    statusMap[id] = status.status
                }
            }
        }

        // HashMap equality compares content, so an identical response skips the row loop.
        if (lastFetchedStatusMap != statusMap) {
            Timber.i("Both status are different updating lastFetchedStatusMap:-- " +
                lastFetchedStatusMap + "status map " + statusMap)
            lastFetchedStatusMap = statusMap
            data.forEachIndexed { index, item ->
                val statusName = item.name?.uppercase(Locale.ROOT)
                val currentStatus = item.status?.uppercase(Locale.ROOT)
                if (statusMap.containsKey(statusName) && statusMap[statusName] != currentStatus) {
                    data[index].status = statusMap[statusName]
                    // The old item object is passed as the payload for the changed row.
                    view?.findViewById<RecyclerView>(R.id.rvObteRenList)?.adapter?.notifyItemChanged(index, item)
                }
            }
        } else {
            Timber.i("Both status are same no need to update lastFetchedStatusMap:-- " +
                "${lastFetchedStatusMap}status map $statusMap")
        }

        // This runs on every status response, but only the first one sends
        // setObteRenStatusSerially. Later responses just clear the loading state.
        checkAndCloseDryContacts()
    }

    /**
     * isObteRenClosed is never reset on this screen, so contacts are driven to their status
     * serially at most once per fragment instance.
     */
    private fun checkAndCloseDryContacts() {
        if (isObteRenClosed) {
            obteRenViewModel?.setObteRenLoading()
        } else {
            isObteRenClosed = true
            // The whole list is sent, with each row's status as updateStatus has just written it.
            obteRenViewModel?.setObteRenStatusSerially(data)
        }
    }

    /**
     * Starts the revert-then-exit path with the guided flow off and returns false.
     */
    override fun onBackPressed(): Boolean {
        isGuidedWorkFlowEnabled = false
        dismissScreen()
        return false
    }

    /**
     * With stopProcess false, a loading text is shown and revertObteRenStatusOverride is sent; its
     * result observer calls this again with true. With true, the spinner and both polls are
     * stopped, the active tab's child back stack is popped when the activity is MainActivity, and
     * the callback is invoked either way.
     */
    private fun dismissScreen(stopProcess: Boolean = false) {
        if (stopProcess) {
            DialogUtils.showSpinnerDialog(this, false)
            handler.removeCallbacks(autoCompleteRunnable)
            ((activity as? MainActivity)?.activeTab?.fragment)?.childFragmentManager?.popBackStack()
            onAuxContactValidationComplete.invoke(isGuidedWorkFlowEnabled)
            obteRenHandler.removeCallbacks(obteRenAutoCompleteRunnable)
        } else {
            obteRenViewModel?.setObteRenLoading(context?.getString(R.string.loading))
            obteRenViewModel?.revertObteRenStatusOverride(data)
        }
    }

    override fun onDestroyView() {
        // Both polls are removed before the view goes away, because they call into the view model
        // every 4000 ms.
        handler.removeCallbacks(autoCompleteRunnable)
        obteRenHandler.removeCallbacks(obteRenAutoCompleteRunnable)
        super.onDestroyView()
    }

    /**
     * Reposts itself after each readings request and runs until removeCallbacks is called.
     */
    private fun autoRefresh() {
        obteRenViewModel?.getReadings(isRefresh = false, showLoader = true)
        handler.postDelayed(autoCompleteRunnable, 4000)
    }

    /**
     * Reposts itself after each status fetch, like autoRefresh, with its own handler.
     */
    private fun obteRenAutoRefresh() {
        obteRenViewModel?.fetchObteRenStatus()
        obteRenHandler.postDelayed(obteRenAutoCompleteRunnable, 4000)
    }

    /**
     * Queries the DAO on the calling thread. Only a contact whose lowercased obteRen equals
     * obteRen.text fills the row, a later match overwrites an earlier one, and with no match the
     * row keeps only its name and contactor.
     */
    private fun getObteRenConfigData(
        obteRen: ObteRenType
    ): ObteRenConfigData {
        val data = ObteRenConfigData()
        data.name = obteRen.text

        val originalContactorValue = ObteRenUtils.getObteRenContactor(obteRen, requireActivity())
        data.contactor = originalContactorValue

        system?.let {
            val systemId = it.systemId.toString()
            systemId?.let { id ->
                val application: Application = requireActivity().application
                val dryContactdao =
                    DatabaseHelper.getInstance(application).dryContactdao()
                dryContactdao?.fetchObteRenDetails(id)?.let { response ->
                    response.contacts?.forEach { contact ->
                        if (contact.obteRen?.lowercase(Locale.ROOT) == obteRen.text) {
                            data.loadName = contact.loadName
                            // A null type also counts as configured, because null is not equal to
                            // SheddingType.NONE.text.
                            data.isConfigured =
                                (contact.type?.lowercase(Locale.ROOT) !=
                                        SheddingType.NONE.text)
                            data.sheddingType =
                                SheddingType.fromValue(contact.type?.lowercase(Locale.ROOT))
                            data.loadType = contact.loadType
                            data.homeOwnerStatus = contact.homeOwnerOverride
                            data.turnOffStatus = contact.tunrOffGridAutomtically
                            data.isValidated = contact.isValidated
                            val microList = ArrayList<String>()
                            // Micros are kept only for PV contacts, with null entries dropped; any
                            // other type gets an empty list.
                            if (contact.type
                                    ?.lowercase(Locale.ROOT) == SheddingType.PV.text) {
                                contact.micros?.forEach { micro ->
                                    micro?.let { micro ->
                                        microList.add(micro)
                                    }
                                }
                            }
                            data.microList = microList
                            data.socHigh = contact.socHigh
                            data.socLow = contact.socLow
                            data.operationMode = ObteRenUtils.getOperationMode(contact)
                        }
                    }
                }
            }
        }

        return data
    }

    /**
     * The contact matching obteRenName is marked validated. The full list is then written back
     * to the system, SiteDataManager and the Envoy. A missing DAO or record leaves the list empty
     * before checkAndAddObteRen runs.
     */
    fun saveObteRen(obteRenName: String?) {
        val contacts: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem> = arrayListOf()
        system?.let {
            it.systemId.toString()?.let { id ->
                activity?.application?.let { application ->
                    DatabaseHelper.getInstance(application).dryContactdao()
                        ?.fetchObteRenDetails(id)?.contacts?.forEach { contact ->
                            if (obteRenName.equals(contact.obteRen, true)) {
                                contact.isValidated = true
                            }
                            contacts.add(contact)
                        }
                }
                obteRenUtil.checkAndAddObteRen(contacts)
                // The same list instance goes to the system, to SiteDataManager and to the send
                // call.
                system?.obteRen = contacts
                SiteDataManager.getInstance().obteRen = contacts
                obteRenViewModel?.sendObteRenConfigData(sysId = system?.systemId,
                    obteRenConfigData = contacts)
            }
        }
    }

    /**
     * The id is uppercased and the status lowercased, so the id matches the keys that updateStatus
     * looks up. For example, ("a", "Closed") is sent as id "A" with status "closed".
     */
    fun sendStatusToEnvoy(
        name: String?,
        status: String?,
        overrideStatus: Boolean = false,
        shouldClearStatus: Boolean = false
    ) {
        val contacts: ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse =
            ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse(
                id = name?.uppercase(Locale.ROOT),
                status = status?.lowercase(Locale.ROOT),
                override = overrideStatus
            )
        obteRenViewModel?.sendObteRenStatusToEnvoy(
            ObteRenEnvoyStatusPost(contacts), shouldClearStatus)
    }

    // Contacts as loaded when the screen opened, compared with [data] to find contacts validated since then
    private var dataforCurrentValidation: ArrayList<ObteRenConfigData> = arrayListOf()
    /**
     * Returns true at the first row, matched by name, that is validated now but was explicitly
     * false in the snapshot. A snapshot value of null is never counted.
     */
    private fun anyObteRenValidatedForCurrentValidation(): Boolean {
        data.forEachIndexed { index, item ->
            dataforCurrentValidation.forEach { it ->
                if (item.name == it.name && item.isValidated == true && it.isValidated == false) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The position indexes data directly. isClosedValidation is true when the row's status equals
     * the localized "open" text. Both polls start once the sheet is shown.
     */
    private fun setUpObteRenBottomValidationSheet(
        position: Int,
        isRevalidateClicked: Boolean
    ) {

        val obteRenData = data[position]

        // Compared with the localized string, so the row status must hold exactly that text.
        val isClosedValidation = (obteRenData.status.equals(context?.getString(R.string.open)))

        logObteRenValidationEvents(obteRenData.name,
            obteRenData.sheddingType.text, true, false)

        val validationClickListener = object : ValidationClickListener {
            override fun onReloadClickListener() {
                obteRenViewModel?.getReadings(isRefresh = false, showLoader = true)
            }
            override fun onYesClickListener() {
                logObteRenValidationEvents(obteRenData.name,
                    obteRenData.sheddingType.text, false, true)
                // The row is marked first, then the updated contact list is saved locally and sent
                // to the Envoy, and then the Continue button is re-evaluated. This last check
                // reads system.obteRen, which saveObteRen has just replaced.
                data[position].isValidated = true
                view?.findViewById<RecyclerView>(R.id.rvObteRenList)?.adapter?.notifyItemChanged(position)

                saveObteRen(obteRenData.name)
                checkIfAllConfiguredContactsValidated()
                // Both branches send the localized "closed" text with shouldClearStatus. The
                // override flag is true only for BATTERY operation mode.
                if (isClosedValidation) {
                    sendStatusToEnvoy(obteRenData.name, context?.getString(R.string.closed),
                            overrideStatus = obteRenData.operationMode == ObteRenOperationMode.BATTERY,
                            shouldClearStatus = true)
                } else {
                    sendStatusToEnvoy(obteRenData.name, context?.getString(R.string.closed),
                        overrideStatus = obteRenData.operationMode == ObteRenOperationMode.BATTERY,
                        shouldClearStatus =  true)
                }

                context?.getString(R.string.validation_successful)?.let {
                    Snackbar.make(requireView().findViewById<AppCompatTextView>(R.id.tvSuccessMessage), it, Snackbar.LENGTH_LONG).show()
                }

                context?.let {
                    // The completion dialog is offered only on a first validation, not on a
                    // revalidation.
                    if (!isRevalidateClicked) {
                        if (SystemStatusUtils.isFunctionalValidationComplete(system, it)) {
                            showFunctionalValidationCompleteAlertDialog()
                        }
                    }
                }
            }

            override fun onNoClickListener() {
                logObteRenValidationEvents(obteRenData.name,
                    obteRenData.sheddingType.text, false, false)
                // A failed answer still sends "closed" for the contact, but nothing is marked or
                // saved.
                if (isClosedValidation) {
                    sendStatusToEnvoy(obteRenData.name, context?.getString(R.string.closed),
                        overrideStatus = obteRenData.operationMode == ObteRenOperationMode.BATTERY,
                        shouldClearStatus =  true)
                } else {
                    sendStatusToEnvoy(obteRenData.name, context?.getString(R.string.closed),
                        overrideStatus = obteRenData.operationMode == ObteRenOperationMode.BATTERY,
                        shouldClearStatus =  true)
                }

                val errorDialog = ErrorDialogFragment()
                context?.getString(R.string.validation_failed).let {
                    errorDialog.mTitle = it
                }
                context?.getString(R.string.validation_failed_message).let {
                    errorDialog.mDescription = it
                }
                context?.getString(R.string.ok).let {
                    errorDialog.mNegativeButton = it
                }
                errorDialog.mNegativeButtonColor = R.color.dusty_orange
                // Kept so that a lost connection can dismiss this dialog.
                validationFailedDialog = errorDialog
                activity?.supportFragmentManager?.let { errorDialog.show(it, "") }
            }

            // Sends the "open" text without override or clearing, then asks for fresh readings.
            override fun onDisconnectPvClickListener() {
                if (isClosedValidation) {
                    sendStatusToEnvoy(obteRenData.name, context?.getString(R.string.open))
                } else {
                    sendStatusToEnvoy(obteRenData.name, context?.getString(R.string.open))
                }
                obteRenViewModel?.getReadings(isRefresh = false, showLoader = true)
            }

            // Closing the sheet without an answer still sends "closed" for the contact.
            override fun onDialogDismissedListener() {
                sendStatusToEnvoy(obteRenData.name, context?.getString(R.string.closed),
                    overrideStatus = obteRenData.operationMode == ObteRenOperationMode.BATTERY,
                    shouldClearStatus = true)
            }
        }

        // Computed in the same way as the adapter's isEnsemble3ROWSystem flag.
        val HAS_R3_DEVICE = system?.isRoWSystem(context) == true && system?.hasAnyR3Device(context, null) == true
        bottomSheet = ObteRenValidationBottomSheetFragment(validationClickListener,
            obteRenData,
            HAS_R3_DEVICE)
        activity?.supportFragmentManager?.let {
            bottomSheet?.show(it, bottomSheet?.tag)

            // The readings poll runs only for PV rows, and the status poll runs for every row.
            // Neither starts when the activity is null.
            if (data[position].sheddingType == SheddingType.PV) {
                handler.post(autoCompleteRunnable)
            }
            obteRenHandler.post(obteRenAutoCompleteRunnable)
        }
    }

    private fun getObteRenConfigList(): ArrayList<ObteRenConfigData> {
        val obteRenList = arrayListOf<ObteRenConfigData>()
        // One row per enum value, in declaration order, which keeps list positions aligned with
        // ObteRenType.values().
        ObteRenType.values().forEach {
            obteRenList.add(getObteRenConfigData(it))
        }
        return obteRenList
    }

    private fun logObteRenValidationEvents(obteRenName: String?, type: String?, isStarted: Boolean, isValidated: Boolean) {

        // No event is logged without both a name and a type.
        if (obteRenName == null) return
        if (type == null) return

        var status: String? = null
        // isStarted takes precedence over isValidated.
        if (isStarted) status = "started"
        else if (isValidated) status = "completed"
        else status = "failed"

        DalvazaEventManager.getInstance(context)?.logEvent(
            "aux_contact_validation_status",
            DalvazaEventParam(obteRenName = obteRenName, mode = type, status = status)
        )
    }

    /**
     * Continue shows only when all configured contacts in system.obteRen are validated and a next
     * screen exists. A null obteRen counts as not validated, but a list with no configured
     * contacts passes, because all() on an empty list is true.
     */
    private fun checkIfAllConfiguredContactsValidated() {
        val nextscreen = SystemStatusUtils.getNextAvailableScreen(context, system,
            ScreenTypes.AUXILIARY_CONTACT_VALIDATION, (obteRenViewModel?.isPhoneEnvoyConnected?.value?: false),
            obteRenViewModel?.envoyInfo?.value)

        val isConfiguredValidated = system?.obteRen?.let { contact ->
            ObteRenConfigDataResponse(
                contacts = contact
            ).areAllConfiguredContactsValidated()
        }?:false

        requireView().findViewById<LinearLayout>(R.id.btnContinue).apply {
            if (isConfiguredValidated && nextscreen != null) {
                visibility = View.VISIBLE
                // isEnabled is set only in the visible branch; the hidden branch leaves it as it
                // was.
                isEnabled = true
            } else {
                visibility = View.GONE
            }
        }
    }

    fun showFunctionalValidationCompleteAlertDialog() {
        // Returns early once the fragment is detached, since the dialog needs the context and
        // layoutInflater.
        if (!isAdded) return
        context?.let {
            DialogUtils.showFunctionalValidationCompletionAlertDialog(
                it, system, layoutInflater,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // Ensemble and EMEA systems first request the full backup, and its observer
                    // decides when to leave. Other systems pop the back stack directly, so
                    // onAuxContactValidationComplete is not invoked on that path.
                    if ((system?.isEnsembleSystem(context) == true ||
                                (system?.isEmeaSystem(context) == true))) {
                        obteRenViewModel?.setObteRenLoading(activity?.getString(R.string.loading))
                        obteRenViewModel?.updateFullBackupForEssUpgrade()
                        // Set after the request call; the isfullBackupForEssUpgraded observer
                        // clears it.
                        fullBackupRequestInProgress = true
                    } else {
                        (activity as MainActivity).activeTab.fragment.childFragmentManager.popBackStack()
                    }
                })
        }
    }

    // Once the full backup is set and no request is pending, shows the completion message (if any) and leaves the screen.
    private fun checkESSAndFullBackUpAndExit() {
        if (!retryForFullBackupInProgress && !fullBackupRequestInProgress) {
            DialogUtils.showSpinnerDialog(this, false)
            if (fullBackupSetCompleted) {
                var message: String = ""

                // The completion text is added only for systems that are neither EMEA nor
                // solar-only. For other systems the message stays empty and the screen is
                // dismissed without a dialog.
                if (system?.isEmeaSystem(context) == false && system?.isSolarOnlySystem(context) == false) {
                    message = message.plus(getString(R.string.full_backup_complete_after_functional_test_new) + "\n")
                }

                if (message.isNotBlank()) {
                    val view = TextView(context).apply {
                        setPadding(20, 30, 20, 10)
                        setTextColor(Color.BLACK)
                        text = message
                        textSize = 16f
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                    DialogUtils.showBasicYesNoDialog(context,
                        message = message,
                        btnYesText = getString(R.string.ok),
                        okCallback = {
                            dismissScreen()
                        },
                        isCancelable = true)
                } else {
                    dismissScreen()
                }
                // The info event is logged with the message even when it is empty.
                ActivationLogUtils.logInfoPopupEvent(context,
                    getString(R.string.commissioning_complete), message)
            }
        }
    }

    /**
     * Observers are registered here, after onViewCreated, so the view model and viewLifecycleOwner
     * already exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpObservers()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Every connectivity change re-fetches, whether isConnected is true or false.
        obteRenViewModel?.fetchEnvoyData(isValidation = true, isRefresh = true)
    }
}

/** True when every contact in use (type not NONE) has been validated. */
private fun ObteRenConfigDataResponse.areAllConfiguredContactsValidated(): Boolean =
    contacts.filter { !it.type.equals(SheddingType.NONE.text, true) }.all { it.isValidated == true }
