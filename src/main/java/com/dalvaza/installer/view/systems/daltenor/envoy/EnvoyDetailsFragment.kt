/*
 * Shows one Envoy's details: identity rows, production and consumption totals, last-report times,
 * connectivity ribbon, power-production switch, delete button and a PLC scan action. newInstance
 * sets envoy and system and also stores them as arguments, which onCreate reads back when the
 * fields are empty. onViewCreated fills "n/a" placeholders, creates EnvoyDetailViewModel,
 * registers every LiveData observer and only then starts the fetches, so each result reaches the
 * screen. viewModel stays null until that point, which is why all uses go through ?., and
 * ProductionSwitchCheckedListener and DeleteEnvoyDialogListener read viewModel, system and envoy
 * straight from this fragment. addView rebuilds the detail rows each time new physical info or
 * summary data arrives.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.view.systems.ProductionSwitchCheckedListener
import com.dalvaza.installer.view.systems.DeleteEnvoyDialogListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.Utility
import com.google.gson.Gson
import javax.inject.Inject
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.home.MainActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import timber.log.Timber
import dagger.hilt.android.AndroidEntryPoint
import com.dalvaza.installer.view.detail.FFTScanFragment

@AndroidEntryPoint
class EnvoyDetailsFragment : Hilt_EnvoyDetailsFragment() {

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var commonUseCase: IITKCommonUseCase

    /**
     * Created in onViewCreated and kept on the fragment instance, so it is null before the first
     * view exists; onConnectivityChange and pull-to-refresh do nothing until then.
     */
    var viewModel: EnvoyDetailViewModel? = null
    /**
     * Both lateinit fields are set by newInstance or restored in onCreate; reading either before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var system: EnSystem
    lateinit var envoy: Envoy
    /**
     * Read from gated-feature preferences in onViewCreated; while false, updatePlcActions hides
     * the PLC group and hint.
     */
    var itkFFTScanEnabled = false

    /**
     * Refetches envoy info on any connectivity change, whether the device became connected or
     * disconnected.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        viewModel?.fetchEnvoyInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isInitialized checks keep values set directly by newInstance and restore them from
        // arguments when the fragment is recreated with empty fields. A key holding a null
        // parcelable leaves the field uninitialized.
        if (!this::envoy.isInitialized && arguments?.containsKey(DeviceType.ENVOY.value) == true) {
            arguments?.getParcelable<Envoy>(DeviceType.ENVOY.value)?.let {
                envoy = it
            }
        }

        if (!this::system.isInitialized && arguments?.containsKey("SYSTEM") == true) {
            arguments?.getParcelable<EnSystem>("SYSTEM")?.let {
                system = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_envoy_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tbHome?.apply {
            addHeaderTitles(getString(R.string.envoy))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // First build of the detail rows with no info or summary: serial number from the stored
        // envoy, part number as n/a, last report from envoy.lastReportAt. The firmware row can use
        // viewModel only if it already exists from an earlier view.
        addView()

        // Placeholders until the summary or readings observers replace them.
        with(tvProdToday) {
            text = String.format(getString(R.string.today), getString(R.string.na))
        }

        with(tvProdLifeTime) {
            text = String.format(getString(R.string.lifetime), getString(R.string.na))
        }

        with(tvConToday) {
            text = String.format(getString(R.string.today), getString(R.string.na))
        }

        with(tvConLifeTime) {
            text = String.format(getString(R.string.lifetime), getString(R.string.na))
        }

        // Tapping the connectivity row opens the SelroBex screen for this system.
        rlConnectivityContainer.setOnClickListener { addSelroBexFragment() }
        layoutPullToRefresh.let {
            updatePullToRefresh(it)
        }

        // Sets the label and color from the switch's current state; no checked-change listener is
        // attached at this point.
        updateProductionSwitch()

        // Full timestamp with seconds. If formatting throws, or lastReportAt is null, the text
        // shows n/a.
        tvlastReport.text = getString(
            R.string.last_reported_at,
            envoy.lastReportAt?.let { date ->
                try {
                    SimpleDateFormat(
                        "dd MMM yyyy, h:mm:ss aaa",
                        Locale.getDefault()
                    ).format(date)
                } catch (e: Exception) {
                    null
                }
            } ?: getString(
                R.string.na
            )
        )

        // Shorter pattern without seconds. With no lastReportAt this label keeps its layout text
        // until the envoyStatus observer writes it.
        envoy.lastReportAt?.let {
            val visualCal = Calendar.getInstance()
            visualCal.timeInMillis = it.time
            val formatted = SimpleDateFormat(
                "dd MMM yyyy, hh:mm a",
                Locale.getDefault()
            ).format(visualCal.time)
            with(tvLastReported) {
                text = String.format(getString(R.string.last_reported), formatted)
            }
        }
        tvConnectivity.text = getString(R.string.data_not_available)

        // Refreshes both sources at once; the summary call needs system.systemId.
        layoutPullToRefresh.setRefreshListener {
            viewModel?.fetchEnvoyInfo()
            viewModel?.fetchEnvoySummery(system.systemId)
        }

        // Scoped to this fragment, so the same view model survives view recreation. Observers are
        // registered inside apply before any fetch starts at the end of the block.
        viewModel = ViewModelProvider(this@EnvoyDetailsFragment).get<EnvoyDetailViewModel>(
            EnvoyDetailViewModel::class.java
        ).apply {
            setCurrentEnvoy(envoy)
            // Runs on every phone-to-Envoy connection change. It shows the status ribbon only when
            // the system has at least one envoy (a null list counts as zero), shows the
            // power-production row only while connected, and rechecks the delete button and PLC
            // actions.
            isPhoneEnvoyConnected.observe(viewLifecycleOwner) { connectedToEnvoyAp ->
                with(tvSelroBexStatus) {
                    visibility = if ((system.envoys?.size ?: 0) > 0) {
                        View.VISIBLE.also {
                            updateEnvoyStatusRibbon(
                                tvSelroBexStatus, connectedToEnvoyAp == true
                            )
                            // Rows are rebuilt from envoyInfo only when its serial number matches
                            // this envoy, so info for another device is not shown here.
                            if (envoyInfo.value?.device?.serialNumber == envoy.serialNumber) {
                                addView(
                                    if (envoyInfo.value != null) envoyInfo.value else null
                                )
                            }
                        }
                    } else View.GONE
                }

                rlPowerProductionContainer.visibility =
                    if (connectedToEnvoyAp == true) View.VISIBLE else View.GONE
                checkDeleteButtonVisibility()
                updatePlcActions(connectedToEnvoyAp)
            }

            // Only a status carrying lastEnlightenReportTime updates the label; other values leave
            // the previous text.
            envoyStatus.observe(viewLifecycleOwner) {
                it?.network?.lastEnlightenReportTime?.let { lastReportTime ->
                    tvLastReported.text =
                        String.format(
                            getString(R.string.last_reported),
                            SimpleDateFormat(
                                "dd MMM yyyy, hh:mm a",
                                Locale.getDefault()
                            ).format(lastReportTime)
                        )
                    Timber.i("Last Reported by envoy: $lastReportTime")
                }
            }
            isEnvoyEnlightenConnected.observe(viewLifecycleOwner) { isEnvoyConnected ->
                // setup the connectivity status visuals; the repository posts null when it is unknown
                if (isEnvoyConnected == true) rlConnectivityContainer.visibility = View.VISIBLE
                else rlConnectivityContainer.visibility = View.GONE
            }
            // Each section appears only when the summary has it and is never hidden again here.
            // Values print with two decimals in the default locale, 0.00 when null, followed by
            // the units as given: value 3.456 and units kWh give 3.46kWh inside the today text.
            envoySummaryInfo?.observe(viewLifecycleOwner) {
                it?.production?.let { production ->
                    rlProductionContainer.visibility = View.VISIBLE
                    with(tvProdToday) {
                        text = String.format(
                            getString(R.string.today),
                            "${String.format("%.2f", production.today?.value ?: 0.0)}${production.today?.units}"
                        )
                    }

                    with(tvProdLifeTime) {
                        text = String.format(
                            getString(R.string.lifetime),
                            "${String.format("%.2f", production.lifeTime?.value ?: 0.0)}${production.lifeTime?.units}"
                        )
                    }
                }

                it?.consumption?.let { consumption ->
                    rlConsumptionContainer.visibility = View.VISIBLE
                    with(tvConToday) {
                        text = String.format(
                            getString(R.string.today),
                            "${String.format("%.2f", consumption.today?.value ?: 0.0)}${consumption.today?.units}"
                        )
                    }

                    with(tvConLifeTime) {
                        text = String.format(
                            getString(R.string.lifetime),
                            "${String.format("%.2f", consumption.lifeTime?.value ?: 0.0)}${consumption.lifeTime?.units}"
                        )
                    }
                }
                // Also runs for a null summary, rebuilding the rows without summary data.
                addView(envoySummery = it)
            }
            // With pull-to-refresh disabled, a non-null message shows a blocking progress bar and
            // null hides it. Otherwise null hides the bar, and the refresh spinner runs only for a
            // non-empty message, so an empty string stops the spinner but leaves any bar as it
            // was.
            loading.observe(viewLifecycleOwner) { message ->
                if (layoutPullToRefresh.isDisabled) {
                    if (message != null)
                        Utility.showProgressBar(
                            context = activity,
                            message = message
                        )
                    else Utility.hideProgressBar(activity)
                } else {
                    if (message == null) Utility.hideProgressBar(activity)
                    layoutPullToRefresh.isRefreshing = !message.isNullOrEmpty()
                }
            }
            // Any non-null result becomes the text of the deleting-envoys dialog with a success
            // icon. OK asks MainActivity to refresh this system's status and then navigates back.
            apiResult.observe(viewLifecycleOwner) { result ->
                result?.let {
                    ErrorDialogFragment().apply {
                        mTitle = this@EnvoyDetailsFragment.getString(R.string.deleting_envoys)
                        mDescription = it
                        mErrorIcon = R.drawable.ic_success_icon_green
                        mPositiveButton = this@EnvoyDetailsFragment.getString(R.string.okay)
                        positiveClickListener = ErrorDialogFragment.PositiveClickListener {
                            val systemId = system.systemId
                            (this@EnvoyDetailsFragment.activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
                            this@EnvoyDetailsFragment.activity?.onBackPressed()
                        }
                    }.let { DialogUtils.launchDialog(it, activity?.supportFragmentManager, "EnvoyDetailsFragment") }
                }
            }

            // The pair's first item fills the production rows and its second fills the consumption
            // rows. Only non-null watt-hour fields are written, each turned into a value and unit
            // pair by MeterUtils.getReadings.
            readingFromEnvoy.observe(viewLifecycleOwner) { readings ->
                readings?.let { (phoneEnvoyReading, backendReading) ->
                    phoneEnvoyReading?.apply {
                        this.whToday?.let {
                            val (value, unit) = MeterUtils.getReadings(
                                it.toDouble(),
                                unit = MeterEnumData.ReadingUnits.WATT_HOUR
                            )
                            tvProdToday.setText(
                                String.format(
                                    getString(R.string.today),
                                    "$value$unit"
                                )
                            )
                        }
                        this.whLifetime?.let {
                            val (value, unit) = MeterUtils.getReadings(
                                it.toDouble(),
                                unit = MeterEnumData.ReadingUnits.WATT_HOUR
                            )
                            tvProdLifeTime.setText(
                                String.format(
                                    getString(R.string.lifetime),
                                    "$value$unit"
                                )
                            )
                        }
                    }
                    backendReading?.apply {
                        this.whToday?.let {
                            val (value, unit) = MeterUtils.getReadings(
                                it.toDouble(),
                                unit = MeterEnumData.ReadingUnits.WATT_HOUR
                            )
                            tvConToday.setText(
                                String.format(
                                    getString(R.string.today),
                                    "$value$unit"
                                )
                            )
                        }
                        this.whLifetime?.let {
                            val (value, unit) = MeterUtils.getReadings(
                                it.toDouble(),
                                unit = MeterEnumData.ReadingUnits.WATT_HOUR
                            )
                            tvConLifeTime.setText(
                                String.format(
                                    getString(R.string.lifetime),
                                    "$value$unit"
                                )
                            )
                        }
                    }
                }
            }

            // The switch is checked when production is not forced off. Until
            // powerProductionUpdatedState reports true, no listener is on the switch, so these
            // changes do not open the confirmation dialog.
            powerForcedOffState?.observe(viewLifecycleOwner) { isPowerForcedOff ->
                with(switchPowerProd) {
                    isChecked = isPowerForcedOff.not()
                    updateProductionSwitch()
                }
            }

            // Each true value attaches a new ProductionSwitchCheckedListener, replacing the
            // earlier one; false or null leaves the switch as it is.
            powerProductionUpdatedState?.observe(viewLifecycleOwner) { isProductionUpdated ->
                if (isProductionUpdated == true) {
                    switchPowerProd.setOnCheckedChangeListener(
                        ProductionSwitchCheckedListener(
                            this@EnvoyDetailsFragment
                        )
                    )
                }
            }
            // Fetches start only after all observers above are registered.
            updateSystemData(system)
            fetchEnvoyInfo()
            fetchEnvoySummery(system.systemId)
        }
        // Runs once here and again on each connection change from the observer above.
        checkDeleteButtonVisibility()
        // The bundle carries the serial number for analytics in both outcomes. Index 0 is the
        // confirm action that deletes, and index 1 is the cancel that only logs.
        btDeleteEnvoy.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("serialNumber", envoy.serialNumber)
            Utility.displayConfirmation(
                activity,
                getString(
                    R.string.are_you_sure_you_want_to_delete,
                    getString(R.string.envoy)
                ),
                DeleteEnvoyDialogListener(
                    index = 0,
                    fragment = this@EnvoyDetailsFragment,
                    bundle,
                ),
                DeleteEnvoyDialogListener(
                    index = 1,
                    fragment = this@EnvoyDetailsFragment,
                    bundle
                )
            )
        }
        btnPlcAction.setOnClickListener { openFFTScan() }

        // A null preferences manager or a missing flag counts as disabled.
        val preferencesManager = PreferencesManager.getInstance(context)
        itkFFTScanEnabled = preferencesManager?.abGatedFeatures?.output?.itkFFTScan == true
        if (!itkFFTScanEnabled) {
            plcGroup.visibility = View.GONE
        }
        // The scan button starts disabled until the isPhoneEnvoyConnected observer reports a
        // connection.
        updatePlcActions(false)
    }

    // The PLC action opens the FFT (line noise) scan of this envoy.
    private fun openFFTScan() {
        (activity as? MainActivity)?.addFragment(
            FFTScanFragment().apply {
                // The scan screen gets this system and the envoy's serial number; it is pushed
                // only when the host is MainActivity.
                system = this@EnvoyDetailsFragment.system
                serialNumber = envoy.serialNumber
            }, true, true
        )
    }

    /**
     * When the host is not MainActivity, the tap does nothing.
     */
    private fun addSelroBexFragment() {
        if (activity is MainActivity) {
            (activity as MainActivity).addFragment(
                SelroBexFragment.newInstance(system),
                true,
                true
            )
        }
    }

    /**
     * With the feature off, the PLC group and hint stay hidden whatever the connection. With it
     * on, the hint shows and the button is disabled while the phone is not connected to the envoy.
     */
    fun updatePlcActions(envoyConnected: Boolean) {
        if (!itkFFTScanEnabled) {
            plcGroup.visibility = View.GONE
            tvPlcHint.visibility = View.GONE
            return
        }
        if (envoyConnected) {
            tvPlcHint.visibility = View.GONE
            btnPlcAction.isEnabled = true
        } else {
            tvPlcHint.visibility = View.VISIBLE
            btnPlcAction.isEnabled = false
        }
    }

    /**
     * Label and color follow isChecked: enabled text in greyish brown, disabled text in dusty
     * orange. The view must exist, since the switch lookup goes through requireView.
     */
    fun updateProductionSwitch() {
        switchPowerProd?.apply {
            text = if (isChecked) getString(R.string.power_prod_enabled) else
                getString(R.string.power_prod_disabled)
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isChecked) R.color.greyish_brown else R.color.dusty_orange
                )
            )
        }
    }

    // Either source may be null; the detail rows fall back to the stored envoy and then to "n/a".
    private fun addView(
        envoyInfo: PhysicalEnvoy? = null,
        envoySummery: EnvoyInfoFromEnlighten? = null
    ) {
        // A summary for this envoy with both connectionType and envoyLastReport set marks it
        // Enlighten-connected, which shows the connectivity row through its observer. Nothing here
        // sets it back to false.
        envoySummery?.let { info ->
            viewModel?.apply {
                if (info.serialNumber == envoy.serialNumber && info.connectionType != null &&
                    info.envoyLastReport != null
                ) {
                    isEnvoyEnlightenConnected.value = true
                }
            }
        }
        // Label/value pairs in display order. Labels come from envoy_detail_list by index, so that
        // array needs at least four entries.
        val list = mutableListOf<Pair<String, String?>>()

        resources.getStringArray(R.array.envoy_detail_list).apply newDetailArray@{
            // Serial number comes from physical info, then the stored envoy, skipping null or
            // empty values, then n/a. An empty string results only when there is no context.
            list.add(
                Pair(
                    this@newDetailArray[0].toString(),
                    (envoyInfo?.device?.serialNumber.takeIf { it.isNullOrEmpty().not() }
                        ?: envoy.serialNumber.takeIf { it.isNullOrEmpty().not() }
                        ?: context?.getString(R.string.na) ?: "")
                )
            )
            // Part number comes from physical info, then the summary; the stored envoy is not
            // consulted.
            list.add(
                Pair(
                    this@newDetailArray[1].toString(), (
                            envoyInfo?.device?.partNumber.takeIf { it.isNullOrEmpty().not() }
                                ?: envoySummery?.partNumber.takeIf {
                                    it.isNullOrEmpty().not()
                                }
                                ?: context?.getString(R.string.na) ?: "")
                )
            )
            // Firmware from the view model is used only while its current serial number is this
            // envoy's; otherwise the summary version is used, then n/a.
            list.add(
                Pair(
                    this@newDetailArray[2].toString(),
                    (if (viewModel?.currentEnvoySerialNumber?.value == envoy.serialNumber)
                        viewModel?.currentEnvoyFirmwareVersion?.value else null).takeIf {
                        it.isNullOrEmpty().not()
                    }
                        ?: envoySummery?.version.takeIf { it.isNullOrEmpty().not() }
                        ?: context?.getString(R.string.na).orEmpty()
                )
            )
            // envoyLastReport is in seconds and zero counts as missing; a value of 90 becomes
            // Date(90000) in milliseconds.
            val envoyLastReportAt = envoySummery?.envoyLastReport?.toLong()?.takeIf { it != 0L }?.let {
                try {
                    SimpleDateFormat(
                        "dd MMM yyyy, hh:mm a",
                        Locale.getDefault()
                    ).format(
                        Date(
                            it * 1000
                        )
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
            }
            // With no summary time, the stored lastReportAt is used with a pattern that includes
            // seconds, so the row's format depends on its source.
            if (envoyLastReportAt == null) {
                envoy.lastReportAt?.let { date ->
                    try {
                        SimpleDateFormat(
                            "dd MMM yyyy, h:mm:ss aaa",
                            Locale.getDefault()
                        ).format(
                            date
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
            } else {
                envoyLastReportAt
            }.let {
                // The fourth row shows n/a when neither source has a time.
                list.add(Pair(this@newDetailArray[3].toString(), it ?: getString(R.string.na)))
            }
        }

        // Clearing first makes each call replace the rows rather than append to them.
        llItemContainer.removeAllViews()
        list.forEach { data ->
            val envoysContainer: View? = LayoutInflater.from(context).inflate(
                R.layout.layout_detail_item,
                llItemContainer,
                false
            )
            envoysContainer?.apply {
                val title = findViewById<TextView>(R.id.tvStatus)
                title?.text = data.first
                val statusTv = findViewById<TextView>(R.id.tvStatusValue)
                // A null value shows as n/a.
                statusTv?.text = data.second ?: getString(R.string.na)
            }
            llItemContainer.addView(envoysContainer)
        }
    }

    /**
     * Envoys created offline without a provision record always show the button. Others show it
     * only when the device is online and the system stage is below 3, with a null stage counting
     * as 0: stage 2 online shows it, stage 3 hides it.
     */
    fun checkDeleteButtonVisibility() {
        val dbHelper = context?.let { DatabaseHelper.getInstance(it) }
        val provisionDetails = dbHelper?.envoyProvisionDao()
            ?.getProvisionDetails(envoy.serialNumber)
        val visibility =
            if (envoy.createdOffline.not() || provisionDetails != null) {
                if (NetworkUtility.isDeviceOnLine(context)
                    && (system.stage ?: 0) < 3
                ) View.VISIBLE else View.GONE
            } else View.VISIBLE
        btDeleteEnvoy.visibility = visibility
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Sets the fields directly and also writes them to arguments under the keys onCreate
         * reads, so they can be restored after recreation.
         */
        fun newInstance(
            envoy: Envoy,
            system: EnSystem
        ): EnvoyDetailsFragment {
            return EnvoyDetailsFragment().apply {
                this@apply.system = system
                this@apply.envoy = envoy
                val args = Bundle()
                args.putParcelable(DeviceType.ENVOY.value, envoy)
                args.putParcelable("SYSTEM", system)
                arguments = args
            }
        }
    }
}

// Views of fragment_envoy_details, looked up under the fragment's view.
private val androidx.fragment.app.Fragment.btDeleteEnvoy: androidx.appcompat.widget.AppCompatButton get() = requireView().findViewById(R.id.btDeleteEnvoy)
/**
 * Each access searches the view tree again and, through requireView, throws IllegalStateException
 * when the fragment has no view.
 */
private val androidx.fragment.app.Fragment.btnPlcAction: androidx.appcompat.widget.AppCompatButton get() = requireView().findViewById(R.id.btnPlcAction)
private val androidx.fragment.app.Fragment.layoutPullToRefresh: com.dalvaza.installer.view.refresh.ReloadFrameLayout get() = requireView().findViewById(R.id.layoutPullToRefresh)
private val androidx.fragment.app.Fragment.llItemContainer: android.widget.LinearLayout get() = requireView().findViewById(R.id.llItemContainer)
private val androidx.fragment.app.Fragment.rlConnectivityContainer: androidx.constraintlayout.widget.ConstraintLayout get() = requireView().findViewById(R.id.rlConnectivityContainer)
private val androidx.fragment.app.Fragment.rlConsumptionContainer: androidx.constraintlayout.widget.ConstraintLayout get() = requireView().findViewById(R.id.rlConsumptionContainer)
private val androidx.fragment.app.Fragment.rlPowerProductionContainer: androidx.constraintlayout.widget.ConstraintLayout get() = requireView().findViewById(R.id.rlPowerProductionContainer)
private val androidx.fragment.app.Fragment.rlProductionContainer: androidx.constraintlayout.widget.ConstraintLayout get() = requireView().findViewById(R.id.rlProductionContainer)
private val androidx.fragment.app.Fragment.switchPowerProd: androidx.appcompat.widget.SwitchCompat get() = requireView().findViewById(R.id.switchPowerProd)
private val androidx.fragment.app.Fragment.tbHome: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.tbHome)
private val androidx.fragment.app.Fragment.tvConLifeTime: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvConLifeTime)
private val androidx.fragment.app.Fragment.tvConToday: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvConToday)
private val androidx.fragment.app.Fragment.tvConnectivity: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvConnectivity)
private val androidx.fragment.app.Fragment.tvLastReported: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvLastReported)
private val androidx.fragment.app.Fragment.tvPlcHint: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvPlcHint)
private val androidx.fragment.app.Fragment.tvProdLifeTime: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvProdLifeTime)
private val androidx.fragment.app.Fragment.tvProdToday: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvProdToday)
private val androidx.fragment.app.Fragment.tvlastReport: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvlastReport)
private val androidx.fragment.app.Fragment.plcGroup: androidx.constraintlayout.widget.Group get() = requireView().findViewById(R.id.plcGroup)
private val androidx.fragment.app.Fragment.tvSelroBexStatus: android.widget.TextView get() = requireView().findViewById(R.id.tvSelroBexStatus)
