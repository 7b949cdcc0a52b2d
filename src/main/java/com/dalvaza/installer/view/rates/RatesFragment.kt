/*
 * Shows and edits a system's tariff through three spinners: rates type (single rate or time of
 * use), buy-back type and, for encharge systems with privileged access, battery mode. updateScreen
 * rebuilds all three from currentSystem's tariff while listeners are detached and editing is set.
 * It reattaches the listeners after a delay, so only later selections reach onItemSelected. A
 * selection either opens SingleRateFragment or TimeOfUseFragment on a parsed copy of the system,
 * or saves a battery mode through RatesViewModel. Local broadcasts bring in new tariffs and
 * reserve levels, and RatesObserver handles the view model's loading and config-changed LiveData.
 */
package com.dalvaza.installer.view.rates

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.StorageSettings
import com.dalvaza.installer.model.data.Tariff
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.RatesViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import timber.log.Timber
import java.util.Currency
import java.util.Locale
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Serves as its own click, spinner-selection and background-task listener; every handler reads and
 * changes currentSystem in place.
 */
class RatesFragment: BaseFragment(), AdapterView.OnItemSelectedListener, View.OnClickListener,
    DatabaseUtil.OnBackgroundTaskComplete {

    /**
     * Set from the EN_SYSTEM argument in onCreate and replaced in onTaskComplete; while it is
     * null, nearly every step here does nothing because it goes through currentSystem?.
     */
    private var currentSystem: EnSystem? = null
    private var viewModel: RatesViewModel? = null
    /**
     * True only while updateScreen runs; onItemSelected ignores every callback while it is set.
     */
    private var editing = false
    /**
     * Backing list of batteryConfigAdapter; updateBatteryConfigMode clears and refills it, so its
     * index order is the one onItemSelected maps to mode strings.
     */
    private var batteryModeList = ArrayList<String>()
    private var batteryConfigAdapter: ArrayAdapter<String>? = null
    /**
     * Indefinite snackbar about tariff changes being provisioned; shown after a tariff broadcast
     * or a config change and dismissed in onDestroy.
     */
    var snackbarUpdate :Snackbar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_rates, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (currentSystem?.encharges?.isEmpty() == false) {
            Constants.canShowTariffAlert = true
        }
        // EN_SYSTEM is optional; without it currentSystem stays null until onTaskComplete supplies
        // a system.
        if (arguments?.containsKey("EN_SYSTEM") == true) {
            currentSystem = arguments?.getParcelable("EN_SYSTEM")
        }

        // The view model is scoped to this fragment. isLoading goes to observer kind 0, which
        // drives the progress dialog and toast; isBatteryConfigChanged goes to kind 1, which
        // rebuilds the screen and shows the snackbar.
        viewModel = ViewModelProvider(this).get(RatesViewModel::class.java)
        viewModel?.isLoading?.observe(this, RatesObserver(0,this))
        viewModel?.isBatteryConfigChanged?.observe(this, RatesObserver(1,this))
        context?.let {
            val intentFilter = IntentFilter()
            intentFilter.addAction("REFRESH_RATES_SCREEN")
            intentFilter.addAction("REFRESH_BATTERY_SOC")
            // The receiver is registered here and unregistered in onDestroy, so it lives for the
            // whole fragment, not just the view.
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(broadCastReceiver, intentFilter)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvChange)?.setOnClickListener {
            // The reserve editor opens only for privileged systems, starting from the stored
            // reserved_soc truncated to an int, or 30 when none is stored.
            if (currentSystem?.isPrivileged() == true) {
                (activity as? MainActivity)?.run {
                    addFragment(
                        BatteryReserveFragment.newInstance(
                            currentSystem?.tariff?.storageSettings?.reserved_soc?.toInt()
                                ?: 30
                        ), true, true
                    )
                }
            }

        }
        // Index 0 is a placeholder entry, so the spinner never starts on a real mode;
        // updateBatteryConfigMode later replaces the list.
        batteryModeList.add(getString(R.string.select_battery_config))
        batteryConfigAdapter =
            context?.let { ArrayAdapter(it, R.layout.spinner_item, batteryModeList) }
        batteryConfigAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spBatteryConfig).adapter = batteryConfigAdapter
        requireView().findViewById<EnToolbar>(R.id.rlToolBar)
            .setNavigationIcon(R.drawable.ic_back)
        requireView().findViewById<EnToolbar>(R.id.rlToolBar).setNavigationOnClickListener(this)
        requireView().findViewById<EnToolbar>(R.id.rlToolBar)
            .addHeaderTitles(getString(R.string.tariff_editor_caps))
        requireView().findViewById<LinearLayout>(R.id.viewEditRatesConfig).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.viewEditBuyBack).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btCopyToBuyBack).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.buttonCopyBuyBack).setOnClickListener(this)
        // Runs before any spinner listener is attached, so its setSelection calls cannot trigger
        // saves or open an editor.
        updateScreen(false)
        // The listeners go on only after 500 ms, so selection events from the first layout and
        // from setSelection above are not taken as user choices; view? is used because the view
        // may be gone by then.
        requireView().findViewById<Spinner>(R.id.spRatesType)?.postDelayed({
            view?.findViewById<Spinner>(R.id.spRatesType)?.onItemSelectedListener = this
            view?.findViewById<Spinner>(R.id.spBuyBackTariff)?.onItemSelectedListener = this
            view?.findViewById<Spinner>(R.id.spBatteryConfig)?.onItemSelectedListener = this
        }, 500)
        snackbarUpdate = Snackbar
            .make(requireView().findViewById(R.id.layoutRates), R.string.tariff_changes_provision, Snackbar.LENGTH_INDEFINITE)
        // The action body is empty; tapping OK only dismisses the snackbar.
        snackbarUpdate?.setAction(getString(R.string.ok)){
        }
        // Read-only systems get disabled spinners; the == false check leaves them enabled when
        // currentSystem is null.
        if(currentSystem?.isPrivileged() == false) {
            requireView().findViewById<Spinner>(R.id.spBatteryConfig).isEnabled = false
            requireView().findViewById<Spinner>(R.id.spBatteryConfig).isClickable = false
            requireView().findViewById<Spinner>(R.id.spRatesType).isEnabled = false
            requireView().findViewById<Spinner>(R.id.spRatesType).isClickable = false
            requireView().findViewById<Spinner>(R.id.spBuyBackTariff).isEnabled = false
            requireView().findViewById<Spinner>(R.id.spRatesType).isClickable = false
        }
    }

    /**
     * Handle click of views
     */
    override fun onClick(v: View?) {

        when(v?.id) {
            // The edit buttons pass isFromClick true, so showScreen keeps the existing rates in
            // the copy it hands to the editor.
            R.id.viewEditRatesConfig -> { showScreen(300, requireView().findViewById<Spinner>(R.id.spRatesType).selectedItemPosition, true) }
            R.id.viewEditBuyBack -> { showScreen(301, requireView().findViewById<Spinner>(R.id.spBuyBackTariff).selectedItemPosition, true) }
            R.id.buttonCopyBuyBack, R.id.btCopyToBuyBack -> {
                Utility.displayConfirmation(
                    activity,
                    getString(R.string.override_settings_confirmation),
                    { _, _ ->
                        currentSystem?.tariff?.let { tariff ->
                            tariff.seasonsSell?.clear()
                            tariff.seasons?.forEach { season ->
                                season?.let {
                                    tariff.seasonsSell?.add(it)
                                }
                            }
                            if (TariffUtility.isSimpleSingleRate(tariff)) {
                                tariff.singleRate?.sell = tariff.singleRate?.rate
                            } else {
                                tariff.singleRate?.sell = null
                            }
                            // The listener is removed while the buy-back spinner is moved to match
                            // the copied tariff, so the move does not open an editor through
                            // onItemSelected; it is restored after 500 ms.
                            requireView().findViewById<Spinner>(R.id.spBuyBackTariff)
                                ?.onItemSelectedListener = null
                            val listBuyBack = TariffUtility.getBuyBackTariff(tariff)
                            updateSpinner(
                                requireView().findViewById<Spinner>(R.id.spBuyBackTariff),
                                listBuyBack
                            )
                            requireView().findViewById<Spinner>(R.id.spBuyBackTariff)?.postDelayed({
                                requireView().findViewById<Spinner>(R.id.spBuyBackTariff)?.onItemSelectedListener =
                                    this@RatesFragment
                            }, 500)
                            updateDirectEditOptions(
                                true,
                                requireView().findViewById(R.id.viewEditBuyBack),
                                null
                            )
                            // The view model receives the modified system, so the copied sell
                            // rates leave this screen.
                            currentSystem?.let { system ->
                                viewModel?.setTariff(system, null)
                            }
                            AnalyticsUtil.getInstance().logEvent(
                                context,
                                "copy_to_buy_back_clicked",
                                Bundle()
                            )
                        }
                    },
                    { _, _ ->
                    })
            }
            R.id.nav_btn_container->{
                // Before going back, the TariffAndStorageFragment in the home tab, if present, is
                // asked to refresh so it shows the changes made here.
                if (activity is MainActivity) {
                    val fragment =
                        MainActivity.Tab.HOME.fragment.childFragmentManager.findFragmentByTag(
                            TariffAndStorageFragment::class.java.simpleName
                        )
                    if (fragment != null) {
                        (fragment as? TariffAndStorageFragment)?.updateScreen()
                    }
                }
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        snackbarUpdate?.dismiss()
        // Sends REFRESH_SYSTEM_STATUS_SCREEN with the whole EnSystem under system_id, then
        // unregisters the receiver from onCreate.
        activity?.let {
            currentSystem?.let { systemId ->
                val intent = Intent("REFRESH_SYSTEM_STATUS_SCREEN")
                intent.putExtra("system_id",systemId)
                LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
            }
            (activity as? MainActivity)?.refreshSystemStatusWhenVisible()
        }
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadCastReceiver)
        }
        super.onDestroy()
    }

    /**
     * Update the screen with new changes after on click event is done
     *
     * @param updateBatteryAlert
     */
    fun updateScreen(updateBatteryAlert: Boolean) {
        // editing blocks onItemSelected, and the listeners are also detached, so none of the
        // resets and selections below count as user actions. Both are undone at the end, the
        // listeners only after 500 ms.
        editing = true
        requireView().findViewById<Spinner>(R.id.spRatesType)?.onItemSelectedListener = null
        requireView().findViewById<Spinner>(R.id.spBuyBackTariff)?.onItemSelectedListener = null
        requireView().findViewById<Spinner>(R.id.spBatteryConfig)?.onItemSelectedListener = null
        // Every spinner is first reset to the placeholder at index 0 and then moved to match the
        // tariff; the edit and copy controls also start hidden.
        requireView().findViewById<Spinner>(R.id.spRatesType)?.setSelection(0, false)
        requireView().findViewById<Spinner>(R.id.spBuyBackTariff)?.setSelection(0, false)
        requireView().findViewById<Spinner>(R.id.spBatteryConfig)?.setSelection(0, false)
        requireView().findViewById<LinearLayout>(R.id.viewEditBuyBack)?.visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.viewEditRatesConfig)?.visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.btCopyToBuyBack)?.visibility = View.INVISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rlBatteryConfig)?.visibility = View.GONE
        // rlBatteryConfig was just set to GONE, so tvChange is hidden as well.
        requireView().findViewById<TextView>(R.id.tvChange)?.visibility = requireView().findViewById<RelativeLayout>(R.id.rlBatteryConfig)?.visibility?:View.GONE

        currentSystem?.tariff?.let { currentTariff ->
            requireView().findViewById<TextView>(R.id.tvCurrency)?.text = getString(R.string.currency_n,currentSystem?.currency?.code)
            // The symbol comes from the address country, or from the device locale's country when
            // that is missing; it is stored in Constants.CURRENCY_CODE and prefixes the rates in
            // the info dialogs.
            val currency = Currency.getInstance(Locale("en", currentSystem?.address?.country?: Locale.getDefault().country))
            Constants.CURRENCY_CODE = currency.getSymbol(Locale("en", currentSystem?.address?.country?: Locale.getDefault().country))
            requireView().findViewById<LinearLayout>(R.id.btCopyToBuyBack)?.visibility = if(TariffUtility.isSet(currentTariff)) View.VISIBLE else View.GONE
            if(TariffUtility.isSet(currentTariff)){
                // A tariff with multiple periods means time of use (2), and any other set tariff
                // means single rate (1); these numbers are also the rates spinner positions.
                updateBatteryConfigMode(if (TariffUtility.hasMultiplePeriods(currentTariff)) 2 else 1, updateBatteryAlert)
                updateSpinner(requireView().findViewById<Spinner>(R.id.spRatesType), currentTariff)
            }
            else {
                context?.let { ctx ->
                    val isEnsemble = currentSystem?.isEnsembleSystem(ctx) ?: false
                    val isBatteriesAvailable = currentSystem?.batteries?.isNotEmpty()
                    // Without a set tariff, the battery list is rebuilt as single rate only for
                    // ensemble systems or systems with batteries.
                    if (isEnsemble || isBatteriesAvailable == true) {
                        // No tariff set: only self-consumption and full backup are offered
                        updateBatteryConfigMode(1, updateBatteryAlert)
                    }
                }
            }
            updateDirectEditOptions(TariffUtility.isSet(currentTariff), requireView().findViewById(R.id.viewEditRatesConfig), requireView().findViewById(R.id.btCopyToBuyBack))
            // A missing buy-back tariff, or one that is not set, leaves the buy-back spinner on
            // the placeholder and hides its edit option.
            TariffUtility.getBuyBackTariff(currentTariff)?.let { buyBackTariff ->
                if (TariffUtility.isSet(buyBackTariff)) {
                    updateSpinner(requireView().findViewById<Spinner>(R.id.spBuyBackTariff), buyBackTariff)
                }
                updateDirectEditOptions(TariffUtility.isSet(buyBackTariff), requireView().findViewById(R.id.viewEditBuyBack), null)
            }?:run {
                updateDirectEditOptions(false, requireView().findViewById(R.id.viewEditBuyBack), null)
            }
            updateBatterySocText()
        }
        // Replaces the tariff-based visibility set earlier, so from here on the copy button's
        // visibility depends only on privilege.
        requireView().findViewById<LinearLayout>(R.id.btCopyToBuyBack)?.visibility = if(currentSystem?.isPrivileged() == true) View.VISIBLE else View.GONE
        requireView().findViewById<Spinner>(R.id.spRatesType)?.postDelayed({
            view?.findViewById<Spinner>(R.id.spRatesType)?.onItemSelectedListener = this
            view?.findViewById<Spinner>(R.id.spBuyBackTariff)?.onItemSelectedListener = this
            view?.findViewById<Spinner>(R.id.spBatteryConfig)?.onItemSelectedListener = this
        }, 500)
        // Cleared at once, before the delayed reattachment of the listeners runs.
        editing = false
    }

    /**
     * Edit and copy controls appear only for a set choice on a privileged system; otherwise they
     * are INVISIBLE and keep their layout space.
     */
    fun updateDirectEditOptions(enable: Boolean, viewEdit : View, viewCopy: View?) {
        if(enable && currentSystem?.isPrivileged() == true){
            viewEdit.visibility = View.VISIBLE
            viewCopy?.visibility = View.VISIBLE
        }
        else {
            viewEdit.visibility = View.INVISIBLE
            viewCopy?.visibility = View.INVISIBLE
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Selections are ignored while updateScreen is rebuilding the spinners.
        if (!editing) {
            when (parent?.id) {
                R.id.spBatteryConfig -> {
                    // Battery positions depend on the rates spinner. With single rate (1) the list
                    // is placeholder, self-consumption, full backup; with time of use (2) it is
                    // placeholder, savings, self-consumption, full backup. The placeholder maps to
                    // the first real mode. For example, rates 2 with battery 3 resets storage to
                    // self-consumption at 30 and then saves backup_only with reserve 30.
                    when (requireView().findViewById<Spinner>(R.id.spRatesType)?.selectedItemPosition) {
                        1 -> {
                            when (position) {
                                1, 0 -> {
                                    saveBatteryConfigMode("self-consumption")
                                }
                                2 -> {
                                    setDefaultStorageSetting()
                                    saveBatteryConfigMode("backup_only")
                                }
                            }
                        }
                        2 -> {
                            when (position) {
                                1, 0 -> {
                                    saveBatteryConfigMode("cost_savings")
                                }
                                2 -> {
                                    saveBatteryConfigMode("self-consumption")
                                }
                                3 -> {
                                    setDefaultStorageSetting()
                                    saveBatteryConfigMode("backup_only")
                                }
                            }
                        }
                    }
                }
                R.id.spBuyBackTariff -> {
                    // Choosing a buy-back type passes isFromClick false, so the editor opens with
                    // the sell rates cleared; position 0 opens nothing.
                    updateDirectEditOptions(position != 0, requireView().findViewById(R.id.viewEditBuyBack), null)
                    showScreen(301, position, false)
                }
                R.id.spRatesType -> {
                    // Changing the rates type also rebuilds the battery list for the new type,
                    // without the info dialog.
                    updateDirectEditOptions(position != 0, requireView().findViewById(R.id.viewEditRatesConfig), requireView().findViewById(R.id.btCopyToBuyBack))
                    showScreen(300, position, false)
                    updateBatteryConfigMode(position, false)
                }
            }
        }
    }

    /**
     * Store the chosen battery mode and push the updated config when it changed
     */
    fun saveBatteryConfigMode(mode: String) {
        // Nothing is sent when the mode is unchanged. Otherwise the storage settings are replaced,
        // keeping reserved_soc or defaulting it to 30, and the view model is told the mode and
        // whether the tariff has multiple periods.
        if (currentSystem?.tariff?.storageSettings?.mode != mode) {
            currentSystem?.tariff?.storageSettings = StorageSettings(
                mode,
                currentSystem?.tariff?.storageSettings?.reserved_soc ?: 30f
            )
            currentSystem?.let { system ->
                viewModel?.updateBatteryConfig(system, TariffUtility.hasMultiplePeriods(system.tariff), mode, true)
            }
        }
    }

    fun setDefaultStorageSetting() {
        // Called before saving full backup, so saveBatteryConfigMode keeps a reserve of 30 rather
        // than the old value.
        currentSystem?.tariff?.storageSettings = StorageSettings("self-consumption", 30f)
    }

    fun showAlertDialog(msg: String) {
        AlertDialog.Builder(context)
            .setMessage(msg)
            .setNegativeButton(R.string.ok_got_it, null).show()
    }

    /**
     * Rebuilds the battery list for rates position 1 or 2 and selects the entry for the stored
     * mode; other positions, and systems that are not both encharge and privileged, change
     * nothing. showDialog adds an explanation dialog.
     */
    fun updateBatteryConfigMode(position: Int, showDialog: Boolean) {
        if (currentSystem?.isEnchargeSystem(context) == true && currentSystem?.isPrivileged() == true) {
            batteryModeList.clear()
            batteryModeList.add(getString(R.string.select_battery_storage))
            when (position) {
                1 -> {
                    batteryModeList.addAll(
                        listOf(
                            getString(R.string.self_consumption),
                            getString(R.string.full_backup)
                        )
                    )
                    batteryConfigAdapter?.notifyDataSetChanged()
                    if (showDialog) {
                        currentSystem?.tariff?.let {
                            val msg: String
                            val typeMode =
                                if (currentSystem?.tariff?.storageSettings?.mode == "backup_only") getString(
                                    R.string.full_backup_
                                ) else getString(R.string.self_consumption_)
                            // More than one season gives the seasonal text. Otherwise a tariff
                            // whose days differ gives the weekend text with the first period rate
                            // of the first two days; else the single rate is used. Rates get two
                            // decimals, e.g. symbol $ and rate 0.2 give $0.20 in an English
                            // locale, and a missing rate shows 0.00.
                            if (it.seasons?.size ?: 0 > 1) {
                                msg = getString(
                                    R.string.rates_info_single_seasonal_rate,
                                    typeMode,
                                    batterySoc()
                                )
                            } else if (TariffUtility.differsByWeek(it)) {
                                msg = getString(
                                    R.string.rates_info_single_weekend_rate,
                                    typeMode,
                                    batterySoc(),
                                    Constants.CURRENCY_CODE + String.format(
                                        "%.2f",
                                        it.seasons?.get(0)?.days?.get(0)?.periods?.get(0)?.rate?: 0.0
                                    ),
                                    Constants.CURRENCY_CODE + String.format(
                                        "%.2f",
                                        it.seasons?.get(0)?.days?.get(1)?.periods?.get(0)?.rate?: 0.0
                                    )
                                )
                            } else {
                                msg = getString(
                                    R.string.rates_info_single_rate,
                                    typeMode,
                                    batterySoc(),
                                    Constants.CURRENCY_CODE + String.format(
                                        "%.2f",
                                        it.singleRate?.rate ?: 0.0
                                    )
                                )
                            }
                            showAlertDialog(msg)
                        }
                    }

                    requireView().findViewById<Spinner>(R.id.spBatteryConfig)?.isEnabled = true
                    // In this three-entry list full backup is index 2; any other mode, including
                    // none, selects self-consumption at index 1.
                    if (currentSystem?.tariff?.storageSettings?.mode == "backup_only") {
                        showSocChangeOption()
                        // For updating the battery mode spinner
                        requireView().findViewById<Spinner>(R.id.spBatteryConfig)
                            ?.setSelection(2, false)
                    } else {
                        showSocChangeOption()
                        updateBatterySocText()
                        requireView().findViewById<Spinner>(R.id.spBatteryConfig)
                            ?.setSelection(1, false)
                    }

                }
                2 -> {
                    batteryModeList.addAll(
                        listOf(
                            getString(R.string.savings_mode),
                            getString(R.string.self_consumption),
                            getString(R.string.full_backup)
                        )
                    )
                    batteryConfigAdapter?.notifyDataSetChanged()
                    showSocChangeOption()
                    if (showDialog) {
                        // The dialog follows the stored mode: full backup quotes 100%,
                        // self-consumption quotes the reserve, and any other mode shows the
                        // savings text.
                        val savingTypeMode =
                            when {
                                currentSystem?.tariff?.storageSettings?.mode == "backup_only" -> getString(
                                    R.string.full_back_up_mode_with_soc_reserved_soc_will_override_the_time_of_use_rates,
                                    "100%"
                                )
                                currentSystem?.tariff?.storageSettings?.mode == "self-consumption" -> getString(
                                    R.string.self_consumption_mode_with_soc_reserved_soc_will_override_the_time_of_use_rates,
                                    getReservedBatterySoc()
                                )
                                else -> {
                                    getString(R.string.rates_info_savings)
                                }
                            }
                        showAlertDialog(savingTypeMode)
                    }
                    // In the four-entry list full backup is index 3, self-consumption 2, and
                    // savings or no mode 1.
                    when (currentSystem?.tariff?.storageSettings?.mode) {
                        "backup_only" -> {
                            showSocChangeOption()
                            // For updating the battery mode spinner
                            requireView().findViewById<Spinner>(R.id.spBatteryConfig)
                                ?.setSelection(3, false)
                        }
                        "self-consumption" -> {
                            showSocChangeOption()
                            updateBatterySocText()
                            requireView().findViewById<Spinner>(R.id.spBatteryConfig)
                                ?.setSelection(2, false)
                        }
                        else -> {
                            showSocChangeOption()
                            requireView().findViewById<Spinner>(R.id.spBatteryConfig)
                                ?.setSelection(1, false)
                        }
                    }

                }
            }
        }
    }

    fun showSocChangeOption() {
        // Sets tvChange to GONE every time it is called.
        requireView().findViewById<TextView>(R.id.tvChange)?.visibility = View.GONE
    }

    fun updateBatterySocText() {
        val isEditable = currentSystem?.isPrivileged() == true
        requireView().findViewById<TextView>(R.id.tvChange).run {
            // The reserve is truncated, e.g. 25.7 gives 25%, and falls back to 30%. Privileged
            // users get the reserve_change text as HTML, parsed with the legacy mode flag on API
            // 24 and later.
            val reserveSoc = (currentSystem?.tariff?.storageSettings?.reserved_soc?.toInt() ?: 30).toString()+'%'
            text = if (isEditable) {
                val reserveText = getString(R.string.reserve_change,reserveSoc)
                if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(reserveText, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(reserveText)
            }
            else {
                getString(R.string.reserve_change_not_editable,reserveSoc)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Navigate to rate edit screen
     */
    fun showScreen(parentType: Int, position: Int, isFromClick: Boolean) {
        Timber.i("Onclick position %s", position)
        // Gson parses currentSystem.toString() into a new EnSystem, so the clearing below changes
        // that object and not currentSystem.
        val system: EnSystem? = Gson().fromJson(currentSystem.toString(), EnSystem::class.java)

        val isBuyBack = parentType == 301
        // When opened from a spinner change, the chosen side starts empty: buy rate and seasons
        // for 300, sell rate and seasonsSell for 301.
        if (!isFromClick) {
            if (!isBuyBack) {
                system?.tariff?.singleRate?.rate = null
                system?.tariff?.seasons?.clear()
            } else {
                system?.tariff?.singleRate?.sell = null
                system?.tariff?.seasonsSell?.clear()
            }
        }

        // Position 1 opens SingleRateFragment and 2 opens TimeOfUseFragment, each with PARENT_TYPE
        // and the copy; any other position opens nothing.
        val fragment: Fragment? = when (position) {
            1 -> {
                val singleRateFragment = SingleRateFragment()
                val bundle = Bundle()
                bundle.putInt("PARENT_TYPE", parentType)
                bundle.putParcelable("EN_SYSTEM", system)
                singleRateFragment.arguments = bundle
                singleRateFragment
            }
            2 -> {
                val allSeasonRatesFragment = TimeOfUseFragment()
                val bundle = Bundle()
                bundle.putInt("PARENT_TYPE", parentType)
                bundle.putParcelable("EN_SYSTEM", system)
                allSeasonRatesFragment.arguments = bundle
                allSeasonRatesFragment
            }
            else -> null
        }
        if (fragment != null && activity is MainActivity) {
            (activity as MainActivity).run {
                addFragment(fragment, true, true)
            }
        }
    }

    /**
     * Select the single rate or time of use entry that matches the tariff
     */
    fun updateSpinner(spinner: Spinner, content: Tariff?) {
        // Time of use is position 2 and single rate 1; the selection is set without animation.
        val position = if (TariffUtility.hasMultiplePeriods(content)) 2 else 1
        spinner.setSelection(position, false)
    }

    fun getReservedBatterySoc(): String {
        return (currentSystem?.tariff?.storageSettings?.reserved_soc?.toInt() ?: 30).toString() +'%'
    }

    fun batterySoc(): String {
        // Full backup always reports 100%; other modes report the reserve, e.g. 40f gives 40%.
        return  if (currentSystem?.tariff?.storageSettings?.mode == "backup_only") "100%" else getReservedBatterySoc()
    }

    /**
     * Called when a background task completes
     */
    override fun onTaskComplete(taskId: Int, data: Any?, success: Boolean) {
        // Any EnSystem result replaces currentSystem and rebuilds the screen, whatever the success
        // flag says.
        if (data is EnSystem) {
            currentSystem = data
            updateScreen(false)
        }
    }

    override fun onConnectivityChange(isAvailable: Boolean, tag: NetworkCallbackState) {

    }

    /**
     * Registered in onCreate, so it can fire while no view exists; the view checks below guard the
     * UI updates.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "REFRESH_RATES_SCREEN" -> {
                    context?.run {
                        // For privileged systems, a TARIFF extra replaces the tariff and sets
                        // tariffInternal to its string form; the screen is rebuilt with the dialog
                        // only while a view exists.
                        if (intent.hasExtra("TARIFF") && currentSystem?.isPrivileged() == true) {
                            val tariff = intent.getParcelableExtra<Tariff>("TARIFF")
                            currentSystem?.tariff = tariff
                            currentSystem?.tariffInternal = tariff.toString()
                            Timber.i("Show Tariff updated Snack bar..")
                            snackbarUpdate?.show()
                        }
                        if (currentSystem?.isPrivileged() == true && view != null) {
                            updateScreen(true)
                        }
                    }
                }
                "REFRESH_BATTERY_SOC"->{
                    context?.run {
                        if (intent.hasExtra("battery_soc") && currentSystem?.isPrivileged() == true) {
                            // battery_soc falls back to 0. Only the reserve changes and the mode
                            // is kept, then the config is sent with a null mode.
                            val batterySoc = intent.getIntExtra("battery_soc",0)
                            val currentTariff = currentSystem?.tariff
                            currentTariff?.storageSettings = StorageSettings(currentSystem?.tariff?.storageSettings?.mode, batterySoc.toFloat())
                            if (view != null) {
                                updateBatterySocText()
                            }
                            currentSystem?.let { system ->
                                viewModel?.updateBatteryConfig(system,TariffUtility.hasMultiplePeriods(system.tariff), null, true)
                            }
                            Timber.i("BATTERY_SOC--$batterySoc")
                        }
                    }
                }
            }
        }
    }
}
