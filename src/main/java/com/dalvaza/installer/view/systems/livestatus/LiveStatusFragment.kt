/*
 * Shows a system's live power status and drives its functional test. onViewCreated gets a
 * fragment-scoped LiveStatusViewModel and hides the relay, divider and storage views according to
 * the system's category. It then subscribes to the view model's LiveData, so loading state,
 * errors, live readings, relay state and precondition results flow into the views, while the grid
 * switch and the buttons go to the view model or to listener classes built with this fragment. A
 * functional test starts in startFunctionalValidationUI, which sets isFunctionalTestInProgress and
 * requests preconditions. Each result comes back through
 * updateFunctionalTestPreConditionUIResponse, and updateFTBottomButtonState gates each checkbox
 * step again whenever the relay text settles. autoRefresh re-posts itself every 5000 ms on the
 * fragment's handler until onDestroy removes it, and the progress dialog is kept in
 * Utility.progresDialog rather than in the fragment.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.LiveStatusFunctionalTestClickListener
import com.dalvaza.installer.view.systems.LiveStatusNavigationClickListener
import com.dalvaza.installer.view.systems.SelroBexObserver
import com.dalvaza.installer.view.systems.TryAgainClickListener

import com.dalvaza.installer.view.systems.ActionClickListener
import com.dalvaza.installer.view.systems.GridRelayObserver
import com.dalvaza.installer.view.systems.LiveStatusObserver
import com.dalvaza.installer.view.systems.PreConditionObserver
import com.dalvaza.installer.view.systems.StatusFlagObserver

import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DeviceUtils.RelayState
import com.dalvaza.installer.utils.ObteRenUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.LiveStatusFunctionalTestUtil
import com.dalvaza.installer.utils.LiveStatusUtil
import com.dalvaza.installer.utils.PreConditionResponse
import com.dalvaza.installer.utils.PreConditionState
import com.dalvaza.installer.utils.SystemType
import com.dalvaza.installer.utils.TestType
import com.dalvaza.installer.utils.UiType
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.LiveStatusFunctionalTestAdapter
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.ImageLabelView
import com.dalvaza.installer.view.custom.LiveStatusGridRelayView
import com.dalvaza.installer.view.custom.LiveStatusView
import com.dalvaza.installer.view.envoy.EnvoyBaseFragment
import com.dalvaza.installer.viewmodel.SelroBexBaseViewModel
import com.dalvaza.installer.viewmodel.LiveStatusViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar

import java.lang.ref.WeakReference

import timber.log.Timber

class LiveStatusFragment : EnvoyBaseFragment() {
    /**
     * Assigned in onViewCreated from the fragment-scoped provider. Every later use goes through
     * null-checked calls or a non-null assertion made after that assignment.
     */
    var viewModel: LiveStatusViewModel? = null
    /**
     * Read in onViewCreated to decide which relay and storage views stay visible, so it has to be
     * set before the view is created. If it is null, neither hiding branch applies and the relay
     * view stays visible.
     */
    var system: EnSystem? = null
    /**
     * Set to true when a user-initiated relay toggle is sent to the view model.
     */
    var isGridJustToggled = false
    var retryCount = 0
    /**
     * Holds the snackbar shown when a toggle is refused because meters are disabled, so canGoBack
     * can dismiss it when the screen is left.
     */
    var snackbarError: Snackbar? = null
    var isMIDOverridecheckTriggered = false
    /**
     * Set by startFunctionalValidationUI. While it is true, relay text changes re-check the step's
     * forward button, and canGoBack blocks back navigation.
     */
    var isFunctionalTestInProgress = false
    var retryStartTime: Long = 0
    /**
     * Passed to the ensemble precondition fetch when a functional test starts.
     */
    var firmwareUpdateInProgress = false
    /**
     * displayCommissionCompleteAlert reads the full backup and ESS update flags below together
     * with this one. Any request or retry still in progress keeps the loading dialog up, and the
     * completed flags choose the alert text.
     */
    var fullBackupSetCompleted = false
    var fullBackupRequestInProgress = false
    var retryForFullBackupInProgress = false
    var retryCountForFullBackup = 0
    var essUpdateRequestInProgress = false
    var retryForEssUpdateInProgress = false
    var retryCountForEssUpdate = 0
    var essUpdateCompleted = false
    /**
     * Gates the grid switch. While it is false, a user toggle is reverted and a snackbar asks for
     * meters, and no relay request is sent.
     */
    var metersEnabled = false

    /**
     * 10 × 60 × 1000 = 600,000 ms, that is, ten minutes.
     */
    val ENSEMBLE_STATUS_RETRY_TIMEOUT = (10 * 60 * 1000).toLong()
    /**
     * 30 × 1000 = 30,000 ms, that is, thirty seconds.
     */
    val ENSEMBLE_STATUS_RETRY_DELAY = (30 * 1000).toLong()

    /**
     * Read once when the fragment is constructed; other methods here also read
     * LiveStatusFunctionalTestUtil.functionalTest directly.
     */
    val functionalTest = LiveStatusFunctionalTestUtil.functionalTest

    /**
     * Acts only while the fragment has a context. On any change, connected or not, it asks the
     * view model for the envoy connection status again; the tag is not used.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        context?.let {
            Timber.i("onConnectivityChange - isConnected : $isConnected")
            viewModel?.fetchEnvoyConnectionStatus()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_live_status, container, false)
    }

    /**
     * Sets up the toolbar, the view model and the category-based layout. It then registers every
     * LiveData observer against viewLifecycleOwner, so they stop when the view is destroyed, and
     * finally wires the switch, the buttons and the relay-text watcher.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolBar = requireView().findViewById<EnToolbar>(R.id.tbLiveStatus)
        toolBar.addHeaderTitles(getString(R.string.live_status))
        toolBar.setNavigationIcon(R.drawable.ic_back)
        // The back arrow uses the same listener class that canGoBack invokes when a functional
        // test is running.
        toolBar.setNavigationOnClickListener(LiveStatusNavigationClickListener(this))
        // Bottom navigation is hidden for the life of this screen and shown again in onDestroy.
        activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.visibility =
            View.GONE

        // Scoped to this fragment, so the view model survives the fragment's configuration changes
        // but is not shared with the activity.
        viewModel =
            ViewModelProvider(this).get(LiveStatusViewModel::class.java)

        // Seeds the repository's system LiveData only when a system was supplied; otherwise
        // whatever value it already holds is left in place.
        system?.let { viewModel?.repository?.systemData?.value = it }

        // An initial connection-status request; onConnectivityChange repeats it on each network
        // change.
        viewModel?.fetchEnvoyConnectionStatus()

        // Manage ENV/ENP UI for grid icon expansion if ENP is not present
        // If grid Relay not available keep the margin for center icos for non-encharge system
        if (system?.getSystemCategory(context) == SystemCategory.NONE) {
            // For category NONE the relay and divider are made INVISIBLE, which keeps their space
            // in the layout, while the storage tile is set to GONE and its space collapses.
            requireView().findViewById<LiveStatusGridRelayView>(R.id.live_grid_relayview).visibility =
                View.INVISIBLE

            requireView().findViewById<View>(R.id.dividerLine).visibility =
                View.INVISIBLE

            requireView().findViewById<ImageLabelView>(R.id.liveStatusStorage).visibility =
                View.GONE
        } else {
            // The relay view is hidden when there is no Solrovo or the system is Encharge-only,
            // since there is no grid relay to show.
            if (system?.solroVo?.isEmpty() == true ||
                system?.getSystemCategory(context) == SystemCategory.ENCHARGE_ONLY) {
                // if grid is not present or encharge is not paired hide the dotted line and expand margin for the bottom icons
                requireView().findViewById<LiveStatusGridRelayView>(R.id.live_grid_relayview).visibility =
                    View.INVISIBLE

                requireView().findViewById<View>(R.id.dividerLine).visibility =
                    View.INVISIBLE
            }
        }

        viewModel?.apModeConnectivityStatus?.observe(viewLifecycleOwner, StatusFlagObserver(4, this))

        viewModel?.error?.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Each non-null Error is routed by its show mode in showError.
                showError(it)
            }
        })

        // A non-null message shows or updates the app-wide progress dialog kept in
        // Utility.progresDialog, and a null value dismisses it. Because the dialog is held in a
        // shared static, a dialog that is already showing is reused and only its text is replaced.
        viewModel?.loading?.observe(viewLifecycleOwner, Observer { observedValue ->
            val actContext: Context? = activity
            if (observedValue != null) {

                // A new dialog is built only when none exists or the existing one is not showing.
                // If the activity is gone, no dialog is created: a hidden old dialog is shown
                // again, or nothing happens when the reference is null.
                if ((Utility.progresDialog == null || Utility.progresDialog?.isShowing() == false)) {
                    actContext?.let {
                        Utility.progresDialog = Dialog(it)
                    }
                    Utility.progresDialog?.setCancelable(false)

                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    // show() can throw when the activity's window is no longer valid; the failure
                    // is only printed.
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The message text is set on every emission, including when the dialog was already
                // showing.
                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.let { message ->
                    message.text = observedValue
                }
            } else {
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog?.isShowing() == true) {
                        Utility.progresDialog?.dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                } finally {
                    // The reference is cleared whether or not dismiss succeeded, so the next
                    // loading message builds a fresh dialog. An IllegalArgumentException from
                    // dismissing a dialog whose window is detached is ignored.
                    Utility.progresDialog = null
                }
            }
        })

        viewModel?.liveStatusProgressStatus?.observe(viewLifecycleOwner, Observer {
            it?.let {
                Timber.i("Live status detail fetch progress : %s", it.toString())
                // Only LOADING_PROGRESS shows the bar; every other state hides it.
                showLiveStatusProgressbar(it == LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS)
            }
        })

        viewModel?.gridRelayStatus?.observe(
            viewLifecycleOwner,
            GridRelayObserver(0, this)
        )

        viewModel?.gridToggleStatus?.observe(
            viewLifecycleOwner,
            GridRelayObserver(1, this)
        )

        /* Show progress UI while the grid relay request is loading */
        viewModel?.gridRequestProgressStatus?.observe(viewLifecycleOwner, Observer {

            it?.let {
                Timber.i("Grid Relay Progress : %s", it.toString())
                // Only the loading state updates the relay view here; other relay states are
                // ignored by this observer.
                if (it == RelayState.LOADING_PROGRESS)
                    requireView().findViewById<LiveStatusGridRelayView>(R.id.live_grid_relayview)
                        ?.let { view ->
                            view.updateRelayProgressUI(getString(R.string.loading))
                        }
            }
        })

        viewModel?.liveStatus?.observe(viewLifecycleOwner, Observer {

            it?.let {
                Timber.i("Live data Response : " + it.toString())

                // A successful reading hides the error layout first, so a retry that succeeds
                // removes the error screen.
                showLiveStatusErrorUI(false)

                // Uses the last relay status held by the view model. With no status yet, both
                // arguments are the string "null", because toString on a null value returns that
                // text. A null result becomes an empty string.
                val currentState =
                    DeviceUtils.getRelayStatus(
                        viewModel?.gridRelayStatus?.value?.gridRelayAdminState.toString(),
                        viewModel?.gridRelayStatus?.value?.gridRelayOperationState.toString()
                    ) ?: ""
                try {
                    // A null solroVo counts as no Solrovo. The surrounding try catches a failure of
                    // `system!!`, and the update is skipped with only a log line.
                    val systemHasSolrovo = system?.let { enSystem -> enSystem.solroVo?.isNotEmpty() == true } ?: false
                    // The views are passed in WeakReferences so the update does not keep the
                    // fragment's views alive.
                    LiveStatusUtil.liveStatusUiUpdate(
                        it,
                        WeakReference(requireView().findViewById<LiveStatusView>(R.id.liveStatusView)),
                        currentState,
                        system!!.isEnsembleSystem(context),
                        systemHasSolrovo,
                        WeakReference(requireView().findViewById<LiveStatusGridRelayView>(R.id.live_grid_relayview))
                    )
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
            }
        })


        // viewModel was assigned above, so the non-null assertion holds here.
        requireView().findViewById<Button>(R.id.buttonLiveStatusRetry)
            ?.setOnClickListener(TryAgainClickListener(viewModel!!, this))


        requireView().findViewById<TextView>(R.id.textGridToggleTryAgain)
            ?.setOnClickListener(ActionClickListener(0, this))

        viewModel?.ensemblePairingData?.observe(viewLifecycleOwner, PreConditionObserver(0, this))

        viewModel?.meterStatusData?.observe(viewLifecycleOwner, PreConditionObserver(1, this))

        viewModel?.tariffStatusData?.observe(viewLifecycleOwner, PreConditionObserver(2, this))

        viewModel?.areMetersEnabled?.observe(viewLifecycleOwner, StatusFlagObserver(0, this))

        viewModel?.isFirmwareUpdateInProgress?.observe(
            viewLifecycleOwner, StatusFlagObserver(1, this))

        viewModel?.isSolrovoManualOverrideEnabled?.observe(
            viewLifecycleOwner, StatusFlagObserver(2, this)
        )

        viewModel?.isEssAutoUpdateEnabled?.observe(
            viewLifecycleOwner, LiveStatusObserver(this, viewModel!!)
        )

        viewModel?.isfullBackupForEssUpgraded?.observe(
            viewLifecycleOwner, StatusFlagObserver(3, this)
        )

        (viewModel as SelroBexBaseViewModel<*>).isPhoneEnvoyConnected.observe(
            viewLifecycleOwner, SelroBexObserver(this, viewModel!!)
        )

        /* Add text change event for keeping track of grid-toggle action */
        requireView().findViewById<TextView>(R.id.textRelayStatus)
            .addTextChangedListener(object : TextWatcher {
                // While a functional test runs, relay text that settles, after trimming, on
                // exactly the on-grid or off-grid label re-evaluates the forward button. Progress
                // labels and any other text do nothing.
                override fun afterTextChanged(s: Editable?) {
                    /* check functional test is already in progress or not */
                    if (isFunctionalTestInProgress) {
                        val currentStatus: String? = s?.toString()?.trim()
                        currentStatus?.let {
                            if ((it.isNotEmpty()) && ((it.equals(getString(R.string.grid_status_on_grid)) ||
                                        it.equals(getString(R.string.grid_status_off_grid))))) {
                                updateFTBottomButtonState()
                            }
                        }
                    }

                }

                // Required by TextWatcher; nothing is needed before or during the change.
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

            })

        /* check for toggle has started  by user event only if so proceed with next operation */
        requireView().findViewById<Switch>(R.id.switch_grid)
            .setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { v, isChecked ->

                val isToggled = requireView().findViewById<Switch>(R.id.switch_grid).isPressed
                // The pressed check separates a user tap from programmatic changes to isChecked,
                // so only taps lead to relay requests.
                if (isToggled) {
                    Timber.i("Toggle Grid Relay starts..")
                    // With meters disabled, the switch is flipped back and a long snackbar
                    // anchored on the functional test button explains why; no request is sent.
                    if (metersEnabled.not()) {
                        /* Toggle button is only allowed after enabling Production and Consumption meter*/
                        requireView().findViewById<Switch>(R.id.switch_grid).isChecked =
                            !isChecked
                        Timber.i("Grid transition is allowed only when Production and Consumption meters are enabled..")
                        snackbarError = Snackbar.make(
                            requireView().findViewById(R.id.buttonLiveStatusFT),
                            R.string.grid_toggle_require_meters,
                            Snackbar.LENGTH_LONG
                        )
                        snackbarError?.show()
                        return@OnCheckedChangeListener
                    } else {
                        // Checked sends the lowercased text of RelayState.CLOSED, and unchecked
                        // sends the lowercased text of RelayState.OPEN.
                        if (isChecked)
                            viewModel?.toggleGridRelay(RelayState.CLOSED.toString().lowercase())
                        else
                            viewModel?.toggleGridRelay(RelayState.OPEN.toString().lowercase())

                        isGridJustToggled = true
                        // Label for the relay progress view; it is empty when the fragment has no
                        // context.
                        val progress = context?.let {
                            if (isChecked)
                                getString(R.string.grid_status_progress_on_grid)
                            else
                                getString(R.string.grid_status_progress_off_grid)
                        }.orEmpty()

                        /* progress UI */
                        requireView().findViewById<LiveStatusGridRelayView>(R.id.live_grid_relayview)
                            ?.let { view ->
                                view.updateRelayProgressUI(progress)
                            }
                    }

                }
            })
        requireView().findViewById<Button>(R.id.buttonLiveStatusFT)
            .setOnClickListener(ActionClickListener(1, this))

        // Dry contact button visibility is decided once here from the local database and
        // preferences. In this class it changes again only when startFunctionalValidationUI hides
        // it.
        val buttonObteRen = requireView().findViewById<Button>(R.id.buttonObteRenValidation)
        // Dry contact validation is offered only for systems with an Solrovo and enabled dry contacts
        val isObteRenEnabled = system?.let { enSystem ->
            val systemId = enSystem.systemId
            // The saved copy of the system is looked up by id. Either the saved copy or the
            // in-memory system having Solrovo is enough to move on to the contact check.
            val database = DatabaseHelper.getInstance(requireActivity().application)
            val savedSystem = database?.systemDao()?.fetchSystemById(systemId)
            if (savedSystem?.isSystemHasSolrovo(context) == true || system?.isSystemHasSolrovo(context) == true) {
                // Contacts are looked up with the system id as a string, and a missing record
                // passes null contacts to ObteRenUtils.isObteRenEnabled.
                val obteRenDetails = database?.dryContactdao()?.fetchObteRenDetails(systemId.toString())
                ObteRenUtils.isObteRenEnabled(obteRenDetails?.contacts)
            } else {
                false
            }
        } ?: false
        // The dry contact button needs both enabled contacts and the allowObteRen gated
        // feature. If either is missing or null, the button is hidden.
        buttonObteRen.visibility = if (isObteRenEnabled &&
            PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowObteRen == true
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        requireView().findViewById<Button>(R.id.buttonObteRenValidation)
            .setOnClickListener(ActionClickListener(2, this))
    }

    /**
     * Builds the functional test header from the test type and a step counter.
     */
    fun updateFTStepsHeader(currentStep: Int, ftType: TestType) {
        val tvHeader = requireView().findViewById<AppCompatTextView>(R.id.tvFTHeader)
        var totalSteps = 0
        var steps = ""
        val context = requireContext()
        // Step totals per type: ON_GRID 5, OFF_GRID 6, ENCHARGE_ONLY 4 (reusing the on-grid
        // header), NON_ENSEMBLE 3 and FINAL 0.
        when (ftType) {
            TestType.FINAL -> {
                steps = context.getString(R.string.final_step_FT_header)
                totalSteps = 0
            }
            TestType.ON_GRID -> {
                steps = context.getString(R.string.on_grid_FT_header)
                totalSteps = 5
            }
            TestType.OFF_GRID -> {
                steps = context.getString(R.string.off_grid_FT_header)
                totalSteps = 6
            }
            TestType.ENCHARGE_ONLY -> {
                steps = context.getString(R.string.on_grid_FT_header)
                totalSteps = 4
            }
            TestType.NON_ENSEMBLE -> {
                steps = context.getString(R.string.functional_test)
                totalSteps = 3
            }
            else -> {

            }
        }

        // Example: ON_GRID at step 2 renders the header plus "(Step 2/5)". FINAL has
        // totalSteps 0, so it shows the header with no counter. A type not listed here shows an
        // empty header.
        tvHeader.text = if (totalSteps > 0)
            // Example: NON_ENSEMBLE at step 3 gives the functional test label followed by "(", the
            // step word, " 3/3" and ")". currentStep is not checked against totalSteps.
            steps + "(" + context.getString(R.string.Step) + " $currentStep/$totalSteps" + ")"
        else
            steps
    }

    /**
     * Back is allowed when no functional test runs; otherwise the toolbar's confirmation is shown
     * and back waits for it.
     */
    fun canGoBack(): Boolean {
        if (isFunctionalTestInProgress) {
            // Reuses the toolbar's back listener with a null view, so the same confirmation
            // appears as for the toolbar arrow.
            LiveStatusNavigationClickListener(this).onClick(null)
            return false
        }
        // Dismissed so a pending meters snackbar does not stay on screen after the user leaves.
        snackbarError?.dismiss()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Restores the bottom navigation, turns live status off in the repository for the AUTO source,
     * and removes any queued refresh so the runnable stops posting itself.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.visibility =
            View.VISIBLE
        viewModel?.let {
            it.liveStatusRepo.enableLiveStatus(it.getApplication<Application>(), null, LiveStatusUtil.LOADING_SOURCE.AUTO, false)
        }
        handler.removeCallbacks(autoCompleteRunnable)
    }

    /**
     * A Handler built without an explicit Looper uses the looper of the thread that constructs the
     * fragment.
     */
    val handler = Handler()
    /**
     * Each run calls autoRefresh, which posts this runnable again, forming a loop that continues
     * until removeCallbacks.
     */
    val autoCompleteRunnable = Runnable {
        autoRefresh(LiveStatusUtil.LOADING_SOURCE.AUTO)
    }

    /**
     * Requests live status, and relay status when it applies, then schedules the next run 5000 ms
     * later. Every call posts one more run, so a call made from outside the loop starts a second
     * chain next to any chain already running.
     */
    fun autoRefresh(source: LiveStatusUtil.LOADING_SOURCE) {
        viewModel?.fetchLiveStatus(source)

        /*
        *
        * Get grid relay status only if envoy is part of ensemble system and if its Solrovo present ensemble system
        * */
        system?.let { enSystem ->
            val isEnsembleSystem = enSystem.isEnsembleSystem(context)
            // Grid relay status is fetched only for ensemble systems that have a non-empty Solrovo
            // list. Otherwise the relay view stays hidden as set up in onViewCreated.
            val isGridRelayPresent = enSystem.solroVo.isNullOrEmpty().not()

            // Example: an ensemble system with an empty Solrovo list fetches live status only, and
            // a non-ensemble system never fetches relay status here.
            if (isEnsembleSystem && isGridRelayPresent)
                viewModel?.fetchGridRelayStatus(source)
        }
        handler.postDelayed(autoCompleteRunnable, 5000L)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Show or hide Live status fetch error UI*/
    fun showLiveStatusErrorUI(show: Boolean) {

        // Clear any unwanted details from Live data UI
        if (show) {
            // Showing hides the live status view and reveals the error layout with its retry
            // button.
            requireView().findViewById<LiveStatusView>(R.id.liveStatusView)
                ?.let {
                    it.findViewById<LiveStatusView>(R.id.liveStatusView)?.let { lsView ->
                        lsView.visibility = View.INVISIBLE
                    }
                }

            /* Show error screen with retry option */
            requireView().findViewById<ConstraintLayout>(R.id.liveStatusErrorLayout).visibility =
                View.VISIBLE
        } else {
            // Hiding only removes the error layout; the live status view's visibility is left as
            // it is.
            requireView().findViewById<ConstraintLayout>(R.id.liveStatusErrorLayout).visibility =
                View.GONE
        }

    }

    /**
     * Sets the functional test button label. The arrow image is shown only when the label equals
     * the "next" string and is hidden for any other label.
     */
    fun updateFTButtonText(text: String) {
        requireView().findViewById<TextView>(R.id.btnText)?.let {
            it.text = text
        }

        if (text == getString(R.string.next))
            requireView().findViewById<ImageView>(R.id.btnImage)?.let {
                it.visibility = View.VISIBLE
            }
        else
            requireView().findViewById<ImageView>(R.id.btnImage)?.let {
                it.visibility = View.GONE
            }
    }

    fun showLiveStatusProgressbar(show: Boolean) {
        // If the bar is not found, nothing changes.
        val progressBar = requireView().findViewById<ProgressBar>(R.id.liveStatusProgressbar)
        progressBar?.let {
            progressBar.visibility =
                if (show)
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    /**
     * Routes an error by its show mode. TOAST shows the message, DIALOG opens a non-cancelable
     * error dialog, ONSCREEN updates the part of the screen matched by the message text, and NONE
     * shows the full live status error layout.
     */
    fun showError(error: Error) {
        Timber.i("showError : ${error.message} Type :${error.show}")
        when (error.show) {
            ErrorShow.TOAST -> {
                context?.let { ctx ->
                    try {
                        // An empty or null message produces no toast.
                        if (!TextUtils.isEmpty(error.message))
                            Toast.makeText(ctx, error.message, Toast.LENGTH_LONG).show()
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            }
            ErrorShow.DIALOG -> {
                // Show dialog
                val dialog = ErrorDialogFragment()
                // Envoy errors get the envoy title; every other type gets the server title.
                dialog.mTitle =
                    if (error.type == ErrorType.ENVOY)
                        getString(R.string.envoy_error)
                    else
                        getString(R.string.server_error)
                dialog.mDescription = error.message
                dialog.mPositiveButton = getString(R.string.okay)
                // Without an attached activity there is no fragment manager, so no dialog is shown
                // and no exception is raised.
                var fragmentManager: FragmentManager? = null
                activity?.let { containedActivity ->
                    fragmentManager = containedActivity.supportFragmentManager
                }
                try {
                    if (!dialog.isAdded) {
                        fragmentManager?.let { fm ->
                            dialog.isCancelable = false
                            dialog.show(fm, "")
                        }
                        // Commits the pending show immediately instead of leaving it queued.
                        fragmentManager?.let { fm ->
                            fm.executePendingTransactions()
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
                // A failed relay toggle puts the relay view back in its state before the toggle.
                // An on-grid progress label means the move toward on-grid failed, so the off-grid
                // UI is shown, and the reverse. Any other text leaves the view unchanged.
                if (error.message == getString(R.string.error_grid_relay_toggle)) {
                    requireView().findViewById<LiveStatusGridRelayView>(R.id.live_grid_relayview)
                        ?.let { view ->
                            val textView = view.findViewById<TextView>(R.id.textRelayStatus)
                            // Compared against the exact progress strings that the switch listener
                            // puts on the relay view.
                            if (textView.text == view.context.getString(R.string.grid_status_progress_on_grid)) view.showOffGridRelayUI() else if (textView.text == view.context.getString(
                                    R.string.grid_status_progress_off_grid
                                )
                            ) view.showOnGridRelayUI()
                        }
                }
            }

            ErrorShow.ONSCREEN -> {
                // Matching is by exact message text, so an ONSCREEN error with any other message
                // does nothing.
                when (error.message) {
                    getString(R.string.error_grid_relay_status_fetch) -> {
                        // A failed relay status fetch sets both the admin and the operation state
                        // to ERROR.
                        requireView().findViewById<LiveStatusGridRelayView>(R.id.live_grid_relayview)
                            ?.let { view ->
                                view.updateGridRelayUI(
                                    RelayState.ERROR.name,
                                    RelayState.ERROR.name
                                )
                            }
                    }

                    getString(R.string.error_live_status_fetch) -> {
                        showLiveStatusErrorUI(true)
                    }
                }

            }

            ErrorShow.NONE -> {
                // NONE also falls back to the full error layout.
                showLiveStatusErrorUI(true)
            }
        }
    }

    /**
     * Shows the commissioning complete alert once no ESS update or full backup request or retry is
     * in progress. While any of them is, the loading dialog is kept up instead.
     */
    fun displayCommissionCompleteAlert() {
        if (!retryForEssUpdateInProgress && !retryForFullBackupInProgress &&
            !essUpdateRequestInProgress && !fullBackupRequestInProgress) {
            viewModel?.showLoading(false)
            // If neither task completed, only the loading dialog is dismissed. Example: with both
            // completed, the message is the ESS line, a blank line, then the backup line.
            if (essUpdateCompleted || fullBackupSetCompleted) {
                var message = ""
                if (essUpdateCompleted) {
                    message = getString(R.string.ess_update_complete_after_functional_test) + "\n" + "\n"
                }
                if (fullBackupSetCompleted) {
                    message = message + getString(R.string.full_backup_complete_after_functional_test) + "\n"
                }
                val dialogView = layoutInflater.inflate(R.layout.dialog_commision_complete, null)
                dialogView.findViewById<AppCompatTextView>(R.id.tvMsg)?.text = message
                dialogView.findViewById<AppCompatTextView>(R.id.tvMsgComplete)?.text =
                    getString(R.string.commissioning_complete_)
                // The OK button only closes the dialog.
                AlertDialog.Builder(context).setView(dialogView)
                    .setPositiveButton(R.string.ok) { _, _ ->
                    }
                    .show()
            }
        } else {
            viewModel?.showLoading(true)
        }
    }

    /**
     * Starts the functional test. It hides the test and dry contact buttons, marks the test as
     * running, logs a start event, sets up the test for the system type, requests preconditions,
     * and shows the precondition list with the bottom button wired.
     */
    fun startFunctionalValidationUI() {
        requireView().findViewById<Button>(R.id.buttonLiveStatusFT)?.visibility = View.GONE
        requireView().findViewById<Button>(R.id.buttonObteRenValidation)?.visibility = View.GONE
        isFunctionalTestInProgress = true
        // Without a context, no test type is set up and no precondition is requested, but the
        // layout below still appears.
        context?.let { ctx ->
            DalvazaEventManager.getInstance(context)?.logEvent(
                "functional_validation_status",
                DalvazaEventParam(status = "started")
            )
            // Ensemble and Encharge-only systems fetch the ensemble, meter and tariff
            // preconditions; all other systems fetch only the meter precondition.
            if (system?.isEnsembleSystem(context) == true ||
                system?.getSystemCategory(context) == SystemCategory.ENCHARGE_ONLY) {
                Timber.i("Start Functional Test for Ensemble system..")
                // Encharge-only is checked first, so such a system gets ENCHARGE_ONLY even when
                // isEnsembleSystem is also true.
                if (system?.getSystemCategory(context) == SystemCategory.ENCHARGE_ONLY)
                    LiveStatusFunctionalTestUtil.init(ctx, SystemType.ENCHARGE_ONLY)
                else
                    LiveStatusFunctionalTestUtil.init(ctx, SystemType.ENSEMBLE)
                viewModel?.fetchFTPreconditionEnsembleStatus(system, false, firmwareUpdateInProgress)
                viewModel?.fetchFTPreconditionMeterStatus()
                viewModel?.fetchFTPreconditionTariffStatus()
            } else {
                Timber.i("Start Functional Test for Non-Ensemble system..")
                LiveStatusFunctionalTestUtil.init(ctx, SystemType.NON_ENSEMBLE)
                viewModel?.fetchFTPreconditionMeterStatus()
            }
        }

        requireView().findViewById<View>(R.id.layoutFunctionTest).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerFunctionalTest)?.let { recyclerView ->
            recyclerView.adapter = LiveStatusFunctionalTestAdapter(functionalTest.preconditions)
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
        val bottomButton = requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton)
        bottomButton.setOnClickListener(LiveStatusFunctionalTestClickListener(bottomButton, this))
    }

    /**
     * Enables or disables the bottom forward button for the current step. It acts only on CHECKBOX
     * steps while the functional testing layout is visible; otherwise the button keeps its state.
     */
    fun updateFTBottomButtonState() {
        val currentStep = functionalTest.ftSteps.currentStep

        /* check if the ui type is checkbox */
        if (currentStep.uiType == UiType.CHECKBOX) {
            /* FT layout is visible or not */
            val isFtVisible =
                requireView().findViewById<ConstraintLayout>(R.id.layoutFunctionalTesting).visibility == View.VISIBLE

            if (isFtVisible) {
                // A missing checkbox counts as unchecked.
                val isCheckBoxChecked =
                    requireView().findViewById<CheckBox>(R.id.checkBoxFT)?.isChecked
                        ?: false

                // Check FT system type
                if (functionalTest.systemType == SystemType.ENSEMBLE) {
                    /* TestType for Ensemble steps is limited to ON_GRID,OFF_GRID,FINAL */
                    var enableForwardButton = false

                    /*
                    * Below when-block validates the next button enable condition for checkbox step
                    * In ENSEMBLE - FT,
                    *  For on-grid FT,
                    *      if step no. is 1 : forward button should be enabled if current grid status is ON_GRID and checkBox is also checked.
                    *      for all other steps in on-grid FT, forward button should be enabled if checkbox is checked.
                    *
                    *  For off-grid FT,
                    *      if step no. is 1 or 4 : forward button should be enabled if current grid status is OFF_GRID and checkbox is also checked.
                    *      if step no. is 3 or 6 : forward button should be enabled only if current grid status is ON_GRID and checkbox is also checked.
                    *      for all other steps in off-grid FT, forward button should be enabled if checkbox is checked.
                    *
                    *  For Final step of Ensemble system,
                    *      if step no. is 1 : forward button should be enabled if current grid status is ON_GRID and checkbox is also checked.
                    *      all other steps : forward button should be enabled if checkbox is checked.
                    *
                    * */
                    when (currentStep.ftType) {

                        TestType.ON_GRID -> {
                            when (currentStep.stepNumber) {
                                // Step ito verify system is On Grid
                                1 -> {
                                    val gridStatus =
                                        requireView().findViewById<TextView>(
                                            R.id.textRelayStatus
                                        )
                                    val status = gridStatus.text.toString()

                                    enableForwardButton =
                                        status == getString(R.string.grid_status_on_grid) && isCheckBoxChecked
                                }

                                // Rest of the steps in FT
                                else -> {
                                    enableForwardButton =
                                        isCheckBoxChecked
                                }
                            }

                        }

                        // Example: OFF_GRID step 4 with the relay text equal to the off-grid label
                        // and the checkbox checked enables the button. The same step while the
                        // text still reads on-grid keeps it disabled.
                        TestType.OFF_GRID -> {
                            when (currentStep.stepNumber) {

                                // Step to verify system is Off Grid
                                1, 4 -> {
                                    val gridStatus =
                                        requireView().findViewById<TextView>(
                                            R.id.textRelayStatus
                                        )
                                    val status = gridStatus.text.toString()

                                    enableForwardButton =
                                        status == getString(R.string.grid_status_off_grid) && isCheckBoxChecked
                                }

                                // Step to verify Ensemble is On grid
                                3, 6 -> {
                                    val gridStatus =
                                        requireView().findViewById<TextView>(
                                            R.id.textRelayStatus
                                        )
                                    val status = gridStatus.text.toString()

                                    enableForwardButton =
                                        status == getString(R.string.grid_status_on_grid) && isCheckBoxChecked
                                }

                                // Rest of the steps in FT
                                else -> {
                                    enableForwardButton =
                                        isCheckBoxChecked
                                }
                            }
                        }

                        // Final step
                        TestType.FINAL -> {
                            when (currentStep.stepNumber) {

                                // Step to verify system is On grid
                                1 -> {
                                    val gridStatus =
                                        requireView().findViewById<TextView>(
                                            R.id.textRelayStatus
                                        )
                                    val status = gridStatus.text.toString()

                                    enableForwardButton =
                                        status == getString(R.string.grid_status_on_grid) && isCheckBoxChecked
                                }

                                // Rest of the steps in FT
                                else -> {
                                    enableForwardButton =
                                        isCheckBoxChecked
                                }
                            }
                        }

                        else -> {

                        }
                    }


                    // A step whose ftType is not ON_GRID, OFF_GRID or FINAL leaves
                    // enableForwardButton false, so the button is disabled.
                    requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton)
                        ?.let {
                            it.isEnabled = enableForwardButton
                        }

                }
                // Non-ensemble FT
                else {
                    // ENCHARGE_ONLY and NON_ENSEMBLE tests land here: only the checkbox matters,
                    // whatever the relay text says.
                    requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton)
                        ?.let {
                            it.isEnabled = isCheckBoxChecked
                        }
                }
            }
        }
    }

    /**
     * Records a precondition result in the shared test model, refreshes the list, and sets the
     * bottom button's text and enabled state. It does nothing unless the precondition list is
     * visible.
     */
    fun updateFunctionalTestPreConditionUIResponse(response: PreConditionResponse) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerFunctionalTest)
        if (recyclerView != null && recyclerView.visibility == View.VISIBLE) {
            // Row of the precondition list the response belongs to
            val index = if (LiveStatusFunctionalTestUtil.functionalTest.systemType == SystemType.ENSEMBLE ||
                LiveStatusFunctionalTestUtil.functionalTest.systemType == SystemType.ENCHARGE_ONLY) {
                // For ensemble and Encharge-only tests, response type ordinal 1 goes to row 1,
                // ordinal 2 to row 2, and any other ordinal to row 0; other test types always use
                // row 0. Example: ordinal 2 on an ENSEMBLE test updates row 2.
                when (response.type.ordinal) {
                    1 -> 1
                    2 -> 2
                    else -> 0
                }
            } else {
                0
            }
            LiveStatusFunctionalTestUtil.functionalTest.preconditions[index].state = response.state
            LiveStatusFunctionalTestUtil.functionalTest.preconditions[index].conditionStatusMsg = response.responseMsg
            requireView().findViewById<RecyclerView>(R.id.recyclerFunctionalTest).adapter?.notifyDataSetChanged()

            // Only ENSEMBLE tests get the three-row decision below; ENCHARGE_ONLY and NON_ENSEMBLE
            // use the one-row rule in the else branch.
            if (functionalTest.systemType == SystemType.ENSEMBLE) {
                requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton)?.let { bottomButton ->
                    var enableButton = false
                    functionalTest?.let { test ->
                        val utilTest = LiveStatusFunctionalTestUtil.functionalTest
                        val isAnyInProgress = if (utilTest.systemType == SystemType.ENSEMBLE)
                            utilTest.preconditions[0].state == PreConditionState.IN_PROGRESS ||
                                    utilTest.preconditions[1].state == PreConditionState.IN_PROGRESS ||
                                    utilTest.preconditions[2].state == PreConditionState.IN_PROGRESS
                        else
                            utilTest.preconditions[0].state == PreConditionState.IN_PROGRESS
                        // Decision order: if any row is in progress, the proceed text is shown and
                        // the button stays disabled. Otherwise an error on row 0 shows
                        // re-provision for the ensemble-status message or try again for any other
                        // message, enabled. Otherwise, if meter or tariff is not complete, try
                        // again is shown, enabled. Otherwise proceed is shown, enabled only when
                        // row 0 is INCOMPLETE or COMPLETE.
                        if (isAnyInProgress) {
                            updateFTButtonText(getString(R.string.proceed))
                        } else if (test.preconditions[0].state == PreConditionState.ERROR) {
                            if (test.preconditions[0].conditionStatusMsg == getString(R.string.FT_ensemble_status_error)) {
                                updateFTButtonText(getString(R.string.re_provision))
                            } else {
                                updateFTButtonText(getString(R.string.try_again))
                            }
                            enableButton = true
                        } else {
                            val isMeterAndTariffComplete =
                                LiveStatusFunctionalTestUtil.functionalTest.preconditions[1].state == PreConditionState.COMPLETE &&
                                        LiveStatusFunctionalTestUtil.functionalTest.preconditions[2].state == PreConditionState.COMPLETE
                            if (!isMeterAndTariffComplete) {
                                updateFTButtonText(getString(R.string.try_again))
                                enableButton = true
                            } else {
                                updateFTButtonText(getString(R.string.proceed))
                                if (test.preconditions[0].state == PreConditionState.INCOMPLETE ||
                                    test.preconditions[0].state == PreConditionState.COMPLETE) {
                                    enableButton = true
                                }
                            }
                        }
                    }
                    // Applied once after the decision, so the button ends up disabled unless a
                    // branch set it.
                    bottomButton.isEnabled = enableButton
                }
            } else {
                // Here the button always ends up enabled: the proceed text when row 0 is complete,
                // and the try again text for any other state, including in progress.
                requireView().findViewById<LinearLayout>(R.id.tvFTBottomButton)?.let { bottomButton ->
                    var enableButton = false
                    functionalTest?.let { test ->
                        if (test.preconditions[0].state == PreConditionState.COMPLETE) {
                            updateFTButtonText(getString(R.string.proceed))
                        } else {
                            updateFTButtonText(getString(R.string.try_again))
                        }
                        enableButton = true
                    }
                    bottomButton.isEnabled = enableButton
                }
            }
        }
    }
}
