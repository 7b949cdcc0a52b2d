/*
 * Shows and edits a system's battery storage mode (cost savings, self-consumption or full backup)
 * and its reserve level. The system comes in as the "EN_SYSTEM" argument, and its tariff's
 * storageSettings is replaced in place. Each change is then sent through
 * RatesViewModel.updateBatteryConfig. updateScreen redraws the whole screen from currentSystem. It
 * is re-run by view-model LiveData, connectivity changes, a local broadcast receiver, background
 * task results and one activity result. Leaving the screen broadcasts the edited system and asks
 * MainActivity to refresh system status.
 */
package com.dalvaza.installer.view.rates

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.StorageSettings
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.dalvaza.installer.viewmodel.RatesViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Acts as the toolbar's click listener and as the receiver of DatabaseUtil background results, so
 * both paths feed into updateScreen.
 */
class TariffAndStorageFragment : BaseFragment(), View.OnClickListener, DatabaseUtil.OnBackgroundTaskComplete {
    /**
     * Edited in place by every mode and reserve change; null until arguments are read or a task
     * result arrives, and every use is null-safe.
     */
    var currentSystem: EnSystem? = null
    var viewModel: RatesViewModel? = null
    /**
     * Set by either tariff editor button; on back navigation it decides whether the home
     * SystemStatusFragment re-fetches status.
     */
    var isTariffEditorEnlightenClicked = false
    /**
     * Kept so onDestroy can dismiss the snackbar if one was built.
     */
    var snackbarUpdate: Snackbar? = null
    var toShowProvisionPopup = true

    /**
     * Receives the new battery reserve and saves it for privileged users.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        // Only "REFRESH_BATTERY_SOC" does work; any other action reaches the empty else branch.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "REFRESH_BATTERY_SOC" -> {
                    // Requires a non-null context, the "battery_soc" extra and a privileged
                    // system; otherwise the broadcast is ignored.
                    if (context != null && intent.hasExtra("battery_soc") && currentSystem?.isPrivileged() == true) {
                        // Falls back to 0 only if the extra is missing or not an int, which the
                        // hasExtra check above narrows to a wrong type.
                        val reservedSoc = intent.getIntExtra("battery_soc", 0)
                        // Keeps the current mode and replaces only the reserve, so 45 becomes
                        // reserved_soc 45f; nothing is assigned if the system has no tariff.
                        currentSystem?.tariff?.storageSettings = StorageSettings(
                            currentSystem?.tariff?.storageSettings?.mode, reservedSoc.toFloat()
                        )
                        // Redrawn before sending so the percentage labels show the new reserve at
                        // once.
                        updateScreen()
                        currentSystem?.let {
                            // True only when the first season's first day has two or more periods;
                            // missing seasons, days or periods count as 0.
                            val hasMoreThanOnePeriod =
                                (it.tariff?.seasons?.getOrNull(0)?.days?.getOrNull(0)?.periods?.size ?: 0) > 1
                            // Passes null as the mode, unlike the mode-change call sites, which
                            // pass the new mode string.
                            viewModel?.updateBatteryConfig(
                                it,
                                hasMoreThanOnePeriod,
                                null,
                                true
                            )
                        }

                        Timber.i("BATTERY_SOC--$reservedSoc")
                    }
                }

                else -> {
                    //Do nothing
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tariff_and_storage_configuration, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses currentSystem as it stands at this point, before the arguments below are read, and
        // sets the global flag only when encharges is non-empty.
        currentSystem?.let {
            if (it.encharges?.isNotEmpty() == true)
                Constants.canShowTariffAlert = true
        }

        val bundle = arguments
        if (bundle != null && bundle.containsKey("EN_SYSTEM")) {
            currentSystem = bundle.getParcelable("EN_SYSTEM")
        }

        // The view model is scoped to this fragment, so it survives configuration changes together
        // with it.
        viewModel = ViewModelProvider(this)[RatesViewModel::class.java]
        viewModel?.let {
            // These observers use the fragment lifecycle rather than the view lifecycle; a
            // battery-config change triggers a full updateScreen.
            it.isLoading?.observe(this, TariffAndStorageObserver(TariffAndStorageObserverType.API_CALL_IN_PROGRESS, this))
            with(viewModel?.isBatteryConfigChanged){
                this?.observe(this@TariffAndStorageFragment, Observer { updateScreen() })
            }
            // The arguments are read first so the view model gets the passed system before
            // fetching Envoy data and running checkSelroBex on its envoys.
            it.updateSystemData(currentSystem)
            it.fetchEnvoyData()
            it.checkSelroBex(currentSystem?.envoys)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentSystem?.let {
            // Pushes the system into the repository LiveData once the view exists.
            viewModel?.repo?.systemData?.value = it
        }

        context?.let {
            val filter = IntentFilter().apply {
                addAction("REFRESH_RATES_SCREEN")
                addAction("REFRESH_BATTERY_SOC")
            }
            // Registered per view and removed in onDestroyView, so the receiver lives only as long
            // as the view.
            LocalBroadcastManager.getInstance(it).registerReceiver(broadCastReceiver, filter)
        }
        // The ribbon is shown only when the system has at least one envoy; with none it is hidden
        // whatever the connection state.
        viewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner, Observer<Boolean> { isConnected ->
            requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView).run {
                visibility = if ((currentSystem?.envoys?.size ?: 0) > 0) {
                    updateEnvoyStatusRibbon(this, isConnected == true)
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            updateEnvoyStatusRibbon(requireView().findViewById(R.id.tvRibbonView), isConnected)
        })

        requireView().run {
            // Both editor buttons only set the flag here; any navigation they trigger is not
            // handled in this method.
            findViewById<Button>(R.id.btTariffEditor).setOnClickListener { isTariffEditorEnlightenClicked = true }
            findViewById<TextView>(R.id.btTariffEditorLite).setOnClickListener { isTariffEditorEnlightenClicked = true }
            // The row taps, edit links and activate buttons all go through saveBatteryConfigMode
            // with the same three mode strings.
            findViewById<ConstraintLayout>(R.id.clSavingsMode).setOnClickListener { saveBatteryConfigMode("cost_savings") }
            findViewById<ConstraintLayout>(R.id.clSelfConsumption).setOnClickListener { saveBatteryConfigMode("self-consumption") }
            findViewById<ConstraintLayout>(R.id.clFullBackup).setOnClickListener { saveBatteryConfigMode("backup_only") }

            // Only an explicit false hides the edit links; a null system leaves them visible
            // because the else branch runs.
            if(currentSystem?.isPrivileged() == false) {
                findViewById<AppCompatTextView>(R.id.tvSavingModeEdit).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModeEdit).visibility = View.GONE
            }else {
                findViewById<AppCompatTextView>(R.id.tvSavingModeEdit).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModeEdit).visibility = View.VISIBLE
            }
            // Safe calls here allow layouts where these views are absent, unlike the non-null
            // lookups above.
            findViewById<TextView>(R.id.tvSavingModeEdit)?.setOnClickListener { saveBatteryConfigMode("cost_savings") }
            findViewById<TextView>(R.id.tvSelfConsumptionModeEdit)?.setOnClickListener { saveBatteryConfigMode("self-consumption") }
            findViewById<Button>(R.id.btSavingsModeActivate)?.setOnClickListener { saveBatteryConfigMode("cost_savings") }
            findViewById<Button>(R.id.btSelfConsumptionModeActivate)?.setOnClickListener { saveBatteryConfigMode("self-consumption") }
            findViewById<Button>(R.id.btFullBackupModeActivate)?.setOnClickListener { saveBatteryConfigMode("backup_only") }
            findViewById<EnToolbar>(R.id.rlToolBar).setNavigationIcon(R.drawable.ic_back)
            findViewById<EnToolbar>(R.id.rlToolBar).setNavigationOnClickListener(this@TariffAndStorageFragment)
            findViewById<EnToolbar>(R.id.rlToolBar).addHeaderTitles(getString(R.string.tariff_and_storage_configuration))
        }
        // Runs after the listeners are set so the first draw reflects the mode already stored on
        // the system.
        updateScreen()
        // The snackbar is only built here; its action sets the global battery status to
        // BATTERY_MODE_TO_BE_PROVISIONED.
        if(toShowProvisionPopup) {
            snackbarUpdate = Snackbar.make(requireView().findViewById<RelativeLayout>(R.id.layoutRates), R.string.tariff_changes_provision, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), View.OnClickListener {
                Constants.batteryStatus = Constants.BATTERY_MODE_TO_BE_PROVISIONED
            })
        }
        // Reset to true on every view creation, so a false set from outside affects only the next
        // onViewCreated.
        toShowProvisionPopup = true
        // For non-privileged users the rows become unclickable, but the activate buttons keep
        // their listeners.
        if(currentSystem?.isPrivileged() == false) {
            requireView().findViewById<ConstraintLayout>(R.id.clSavingsMode).isClickable = false
            requireView().findViewById<ConstraintLayout>(R.id.clFullBackup).isClickable = false
            requireView().findViewById<ConstraintLayout>(R.id.clSelfConsumption).isClickable = false
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iconBack -> {
                // Only on back navigation after an editor button was pressed does it ask the home
                // tab's SystemStatusFragment to reload status.
                if (isTariffEditorEnlightenClicked && activity is MainActivity) {
                    // Found by its class simple name as tag in the HOME tab fragment's child
                    // manager; if either is missing the refresh is skipped.
                    val mHomeFragment: SystemStatusFragment? = MainActivity.Tab.HOME.fragment?.childFragmentManager?.findFragmentByTag(
                        SystemStatusFragment::class.java.simpleName) as SystemStatusFragment?

                    mHomeFragment?.fetchSystemStatus(false, true)
                }
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Each connectivity change re-fetches Envoy data and redraws, since the lite editor's
     * visibility depends on being online.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        viewModel?.fetchEnvoyData()
        viewModel?.checkSelroBex(currentSystem?.envoys)
        updateScreen()
    }

    /**
     * Truncates the stored float and defaults to 30 when any link is null, so 45.7f shows as 45.
     */
    fun getBatterySoc(): Int {
        val soc = currentSystem?.tariff?.storageSettings?.reserved_soc
        return soc?.toInt()?:30
    }

    /**
     * Resets the mode to self-consumption but keeps the existing reserve, defaulting it to 30f.
     */
    fun setDefaultStorageSetting() {
        currentSystem?.tariff?.storageSettings = StorageSettings("self-consumption",
            currentSystem?.tariff?.storageSettings?.reserved_soc ?: 30f)
    }

    /**
     * Switches the storage mode and sends the new battery configuration when it changed.
     */
    private fun saveBatteryConfigMode(mode: String) {
        // Choosing the mode that is already active does nothing, so no duplicate update is sent.
        if (currentSystem?.tariff?.storageSettings?.mode != mode) {
            // If the system has no tariff, the assignment is skipped but the update below still
            // runs with the chosen mode.
            currentSystem?.tariff?.storageSettings = StorageSettings(mode,
                currentSystem?.tariff?.storageSettings?.reserved_soc ?: 30f)
            currentSystem?.let {
                val hasMoreThanOnePeriod =
                    (it.tariff?.seasons?.getOrNull(0)?.days?.getOrNull(0)?.periods?.size ?: 0) > 1
                viewModel?.updateBatteryConfig(it, hasMoreThanOnePeriod, mode, true)
            }
        }
    }

    /**
     * Display the tariff and storage settings UI depending on rate type.
     */
    fun updateScreen() {
        // A privileged system with no stored mode is given self-consumption and the default is
        // sent right away; non-privileged systems are left without a mode.
        if(currentSystem?.tariff?.storageSettings?.mode==null && currentSystem?.isPrivileged() == true)
        {
            setDefaultStorageSetting()
            currentSystem?.let {
                val hasMoreThanOnePeriod =
                    (it.tariff?.seasons?.getOrNull(0)?.days?.getOrNull(0)?.periods?.size?:0) > 1
                viewModel?.updateBatteryConfig(it, hasMoreThanOnePeriod, "self-consumption", true)
            }
        }
        // The lite editor is hidden only when the phone is not connected to the Envoy and the
        // device is online; being offline or connected to the Envoy shows it.
        if ((viewModel?.isPhoneEnvoyConnected?.value != true) && NetworkUtility.isDeviceOnLine(context)) {
            requireView().findViewById<TextView>(R.id.tvRecommended).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btTariffEditorLite).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTarriffEditorLiteDesc).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvRecommended).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btTariffEditorLite).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvTarriffEditorLiteDesc).visibility = View.VISIBLE
        }

        // The battery section appears only for Encharge systems as judged by isEnchargeSystem.
        requireView().findViewById<RelativeLayout>(R.id.rlBatteryConfig).visibility = if (currentSystem?.isEnchargeSystem(context) == true) View.VISIBLE else View.GONE
        // Must run before the mode branch below: it resets all three rows so that only the active
        // row gets its details.
        minimiseBatteryStorage()
        // An unknown or null mode leaves every row in its reset state.
        when (currentSystem?.tariff?.storageSettings?.mode) {
            "cost_savings" -> {
                showActivatedSavingsModeUi()
            }

            "backup_only" -> {
                showActivatedFullBackupModeUi()
            }

            "self-consumption" -> {
                showActivatedSelfConsumptionModeUi()
            }
        }
        // A single-period or missing schedule cannot use savings mode, so the row is hidden below.
        val hasMoreThanOnePeriod =
            (currentSystem?.tariff?.seasons?.getOrNull(0)?.days?.getOrNull(0)?.periods?.size?:0) > 1
        if(hasMoreThanOnePeriod)
        {
            requireView().findViewById<ConstraintLayout>(R.id.clSavingsMode).visibility = View.VISIBLE
        }else{
            // A cost-savings mode on a one-period schedule is reset to self-consumption and sent,
            // but the rows were already drawn for savings above in this same pass.
            if(currentSystem?.tariff?.storageSettings?.mode == "cost_savings"){
                setDefaultStorageSetting()
                currentSystem?.let {
                    viewModel?.updateBatteryConfig(it, hasMoreThanOnePeriod, "self-consumption", true)
                }
            }
            requireView().findViewById<ConstraintLayout>(R.id.clSavingsMode).visibility = View.GONE
        }
    }

    /**
     * Resets each row to no icon, black text and its base title, hides edit, percentage,
     * optimisation and activate views, then ticks the title of the active mode.
     */
    fun minimiseBatteryStorage() {
        requireView().findViewById<AppCompatTextView>(R.id.tvSavingsMode).run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            this@TariffAndStorageFragment.context?.let {
                setTextColor(ContextCompat.getColor(it, R.color.black))
            }
            text = getString(R.string.savings_mode)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvSavingModeEdit).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvSavingsModePercentage).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.tvSavingsModeOptimisation).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btSavingsModeActivate).visibility = View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionMode).run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            this@TariffAndStorageFragment.context?.let {
                setTextColor(ContextCompat.getColor(it, R.color.black))
            }
            text = getString(R.string.self_Consumption_mode)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModeEdit).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModePercentage).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.tvSelfConsumptionModeOptimisation).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btSelfConsumptionModeActivate).visibility = View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupMode).run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            this@TariffAndStorageFragment.context?.let {
                setTextColor(ContextCompat.getColor(it, R.color.black))
            }
            text = getString(R.string.full_backup)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupPercentage).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btFullBackupModeActivate).visibility = View.GONE

        // Marks only the title of the active mode; percentages and edit links are left to the
        // showActivated methods.
        when (currentSystem?.tariff?.storageSettings?.mode) {
            "cost_savings" -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvSavingsMode).run {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(this@TariffAndStorageFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_tick_green_filled) }, null, null, null)
                    this@TariffAndStorageFragment.context?.let {
                        setTextColor(ContextCompat.getColor(it, R.color.green))
                    }
                    text =  getString(R.string.savings_mode_active)
                }
            }
            "self-consumption" -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionMode).run {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(this@TariffAndStorageFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_tick_green_filled) }, null, null, null)
                    this@TariffAndStorageFragment.context?.let {
                        setTextColor(ContextCompat.getColor(it, R.color.green))
                    }
                    text = getString(R.string.self_consumption_active)
                }
            }
            "backup_only" -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupMode).run {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(this@TariffAndStorageFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_tick_green_filled) }, null, null, null)
                    this@TariffAndStorageFragment.context?.let {
                        setTextColor(ContextCompat.getColor(it, R.color.green))
                    }
                    text =  getString(R.string.full_backup_active)
                }
            }
        }
    }

    /**
     * Besides the tick, shows the reserve percentage from getBatterySoc and an edit link for
     * privileged users only.
     */
    fun showActivatedSavingsModeUi() {
        requireView().findViewById<AppCompatTextView>(R.id.tvSavingsMode).run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(this@TariffAndStorageFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_tick_green_filled) }, null, null, null)
            this@TariffAndStorageFragment.context?.let {
                setTextColor(ContextCompat.getColor(it, R.color.green))
            }
        }

        // With a stored reserve of 20f the label is the reserve string filled with "20%".
        requireView().findViewById<AppCompatTextView>(R.id.tvSavingsModePercentage).text = getString(R.string.reserve, getBatterySoc().toString()+"%")
        requireView().findViewById<AppCompatTextView>(R.id.tvSavingsMode).text =  getString(R.string.savings_mode_active)
        requireView().findViewById<AppCompatTextView>(R.id.tvSavingsModePercentage).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.tvSavingsModeOptimisation).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvSavingModeEdit).visibility = if(currentSystem?.isPrivileged() == true) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btSavingsModeActivate).visibility = View.GONE
    }

    /**
     * Mirrors the savings row: stored reserve percentage, optimisation field, and edit link only
     * for privileged users.
     */
    fun showActivatedSelfConsumptionModeUi() {

        requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionMode).run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(this@TariffAndStorageFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_tick_green_filled) }, null, null, null)
            this@TariffAndStorageFragment.context?.let {
                setTextColor(ContextCompat.getColor(it, R.color.green))
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModePercentage).text = getString(R.string.reserve, getBatterySoc().toString()+"%")
        requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModePercentage).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.tvSelfConsumptionModeOptimisation).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionMode).text = getString(R.string.self_consumption_active)
        requireView().findViewById<AppCompatTextView>(R.id.tvSelfConsumptionModeEdit).visibility = if(currentSystem?.isPrivileged() == true) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btSelfConsumptionModeActivate).visibility = View.GONE
    }


    /**
     * Full backup has no edit link or optimisation field.
     */
    fun showActivatedFullBackupModeUi() {

        requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupMode).run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(this@TariffAndStorageFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_tick_green_filled) }, null, null, null)
            this@TariffAndStorageFragment.context?.let {
                setTextColor(ContextCompat.getColor(it, R.color.green))
            }
        }
        // Shows a fixed 100% instead of the stored reserve.
        requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupPercentage).text = getString(R.string.reserve, "100%")
        requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupPercentage).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tvFullBackupMode).text = getString(R.string.full_backup_active)
        requireView().findViewById<Button>(R.id.btFullBackupModeActivate).visibility = View.GONE
    }

    /**
     * Ignores the task id and success flag; any result that is an EnSystem replaces the current
     * system and redraws.
     */
    override fun onTaskComplete(taskId: Int, result: Any?, isSuccess: Boolean) {
        if (result is EnSystem) {
            currentSystem = result
            updateScreen()
        }
    }

    /**
     * Runs only when the fragment is destroyed, so the status screen is told once, with the edited
     * system.
     */
    override fun onDestroy() {
        snackbarUpdate?.dismiss()
        if (activity != null) {
            currentSystem?.let {
                // The whole EnSystem is sent as the "system_id" extra for the system status
                // screen's receiver.
                val updateSystemWidgetIntent = Intent("REFRESH_SYSTEM_STATUS_SCREEN").apply {
                    putExtra("system_id", it)
                }
                activity?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(updateSystemWidgetIntent)
                }
            }
            // Only a MainActivity host is asked to refresh system status when visible.
            val mainInstance: MainActivity? = activity as? MainActivity
            mainInstance?.apply {
                refreshSystemStatusWhenVisible()
            }
        }
        // Repeats the unregister from onDestroyView for the case where the view teardown did not
        // reach it.
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadCastReceiver)
        }
        super.onDestroy()
    }

    /**
     * Pairs with the registration in onViewCreated so the receiver never outlives the view it
     * updates.
     */
    override fun onDestroyView() {
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadCastReceiver)
        }
        super.onDestroyView()
    }

    /**
     * Only request code 122 causes a redraw; other results are passed to the superclass only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 122) {
            updateScreen()
        }
    }
}
