/*
 * Shows the detail screen for one Envoy meter: production, consumption, generator or storage, as
 * chosen by the integer type. The fragment asks MeterDetailsViewModel to fetch Envoy data and
 * redraws its rows whenever the repository's meterMap emits. On each emission it takes the
 * response and readings that match the type. Readings come from MeterResponse and
 * MeterReadingsResponse, with the system's Meter record as a fallback. The action button flips the
 * response's enabled flag and sends it through the view model, and the screen closes when
 * isMeterUpdated reports success. Loading messages go either to a blocking dialog or to the
 * pull-to-refresh spinner, depending on isDisableButtonClicked.
 */
package com.dalvaza.installer.view.systems.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMeterDetailBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.devices.EnDeviceStatus
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber

/**
 * Fragment for one meter; the type code picks the repository fields, the titles, the video tag and
 * which rows appear.
 */
class MeterDetailFragment : EnvoyBaseFragment() {

    // 1 = production, 2 = consumption, 3 = generator, 4 = storage
    private var type = 1

    /**
     * Read from the "SYSTEM" argument in onCreate; its envoys go to the repository and its meters
     * are searched by getSystemMeter.
     */
    private var system: EnSystem? = null

    /**
     * Holds the configuration response; it is replaced on every meterMap emission and is the
     * object whose enabled flag the button toggles before it is sent.
     */
    private var meterResponse: MeterResponse? = null

    /**
     * Holds the live readings; when it is null and systemMeter is set, addMeterDuration hides the
     * whole readings section.
     */
    private var meterReadingResponse: MeterReadingsResponse? = null

    /**
     * Starts true, so onLoadingStateChanged ignores loading messages until showMessageDialog sees
     * a null message and clears it; each button tap sets it again.
     */
    private var isDisableButtonClicked = true

    /**
     * Feeds isMeterEnabled. When true, generator readings are shown and consumption active power
     * reads as not available.
     */
    private var isGeneratorMeterConfiguredAndEnabled = false

    /**
     * Matching entry from system.meters; it supplies the fallback status, phase, serial and part
     * numbers and the last report date.
     */
    private var systemMeter: Meter? = null

    private var isGuidedWorkFlowEnabled: Boolean = false

    /**
     * Created in onViewCreated through ViewModelProvider(this), so it is scoped to this fragment.
     */
    private var meterDetailViewModel: MeterDetailsViewModel? = null

    companion object {
        /**
         * System, type and the generator flag are kept in the arguments, so onCreate reads them
         * back also when the system recreates the fragment; the responses are read again by the
         * screen's own fetch.
         */
        fun newInstance(
            system: EnSystem?,
            type: Int,
            meterResponse: MeterResponse?,
            meterReadingResponse: MeterReadingsResponse?,
            isGeneratorMeterConfiguredAndEnabled: Boolean,
            meter: Meter? = null,
            guidedWorkFlowEnabled: Boolean = false
        ): MeterDetailFragment {
            val fragment = MeterDetailFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("SYSTEM", system)
                putInt("TYPE", type)
                putBoolean("GENERATOR_METER_ENABLED", isGeneratorMeterConfiguredAndEnabled)
            }
            // These four values are set as fields, not arguments, so a recreated instance starts
            // with them unset; getSystemMeter can refill systemMeter from the system.
            fragment.meterResponse = meterResponse
            fragment.meterReadingResponse = meterReadingResponse
            fragment.systemMeter = meter
            fragment.isGuidedWorkFlowEnabled = guidedWorkFlowEnabled
            return fragment
        }
    }

    private lateinit var binding: FragmentMeterDetailBinding

    /**
     * Left empty; the connection ribbon here follows the view model's isPhoneEnvoyConnected
     * observer instead.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            system = it.getParcelable("SYSTEM")
            // Passing the field as the default keeps production (1) when the argument is missing.
            type = it.getInt("TYPE", type)
            isGeneratorMeterConfiguredAndEnabled = it.getBoolean("GENERATOR_METER_ENABLED")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        binding = FragmentMeterDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i(
            "MeterDetailFragment",
            "$type Screen started"
        )

        // The envoys are handed to the repository before initUi starts the first fetch.
        meterDetailViewModel =
            ViewModelProvider(this)[MeterDetailsViewModel::class.java]
        meterDetailViewModel?.meterDetailsRepo?.setEnvoys(system?.envoys)

        initUi()
    }

    /**
     * Scans every meter and keeps the last one whose kind matches the type, so with two
     * consumption meters and type 2 the second one wins. If none match, systemMeter keeps whatever
     * newInstance gave it.
     */
    private fun getSystemMeter() {
        system?.let {
            it.meters?.forEach { meter ->
                if (meter.type == MeterUtils.PRODUCTION && type == 1) {
                    systemMeter = meter
                } else if (meter.type == MeterUtils.CONSUMPTION && type == 2) {
                    systemMeter = meter
                } else if (meter.type == MeterUtils.STORAGE_CT && type == 4) {
                    systemMeter = meter
                } else if (meter.type == MeterUtils.GENERATOR && type == 3) {
                    systemMeter = meter
                }
            }
        }

    }

    /**
     * Runs once per view. It resolves systemMeter first so that the fallbacks in updateUI work,
     * starts the fetch, wires refresh, the button and the observers, and then draws once with
     * whatever responses are already held.
     */
    private fun initUi() {
        getSystemMeter()
        system?.let {
            meterDetailViewModel?.updateSystemData(it)
        }
        meterDetailViewModel?.fetchEnvoyInfo()


        val layoutPullToRefresh: ReloadFrameLayout = requireView().findViewById(R.id.layoutPullToRefresh)
        layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                meterDetailViewModel?.fetchEnvoyInfo()
            }
        })

        // The toggle needs at least one response and a live phone-to-Envoy connection; otherwise
        // an AP-mode prompt is shown.
        view?.findViewById<TextView>(R.id.btMeterAction)?.setOnClickListener {
            if (meterResponse != null || meterReadingResponse != null) {
                if (meterDetailViewModel?.isPhoneEnvoyConnected()?.value == true) {
                    // The flag is flipped on the held response before sending. If only readings
                    // exist, updateMeterDetail receives a null response.
                    meterResponse?.let { meterResponse ->
                        meterResponse.setEnabled(!meterResponse.isEnabled)
                    }
                    // Sends the coming loading messages to the dialog rather than to the
                    // pull-to-refresh spinner.
                    isDisableButtonClicked = true
                    meterDetailViewModel?.updateMeterDetail(
                        requireView().findViewById<TextView>(R.id.btMeterAction).context,
                        meterResponse
                    )
                } else {
                    showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration))
                }
            } else {
                showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration))
            }
            // The event is logged after every tap, whichever branch ran. Type 3 and any unknown
            // type use the generator event name.
            val eventManager = DalvazaEventManager.getInstance(context)
            eventManager?.apply {
                val eventName = when (type) {
                    1 -> "production_meter_status"
                    2 -> "consumption_meter_status"
                    4 -> "storage_meter_status"
                    else -> "generator_meter_status"
                }
                logEvent(
                    eventName,
                    DalvazaEventParam(isenable = "disabled")
                )
            }
        }


        // A successful update closes this screen through back navigation.
        meterDetailViewModel?.meterDetailsRepo?.isMeterUpdated
            ?.observe(viewLifecycleOwner) { isSuccess ->
                if (isSuccess) {
                    activity?.onBackPressed()
                }
            }

        // loading has two observers: this one drives the dialog and the isDisableButtonClicked
        // flag, and the one below drives the spinner.
        meterDetailViewModel?.loading?.observe(viewLifecycleOwner) {
            showMessageDialog(it)
        }

        meterDetailViewModel?.isPhoneEnvoyConnected()?.observe(viewLifecycleOwner) {
            updateConnectionRibbon(it)
        }
        meterDetailViewModel?.loading?.observe(viewLifecycleOwner) {
            onLoadingStateChanged(it)
        }

        // Types 2, 3 and any unknown value all fall to else, so a generator screen (3) reads the
        // consumption meter fields of the repository.
        meterDetailViewModel?.meterDetailsRepo?.meterMap?.observe(viewLifecycleOwner) {
            when (type) {
                1 -> {
                    meterReadingResponse =
                        meterDetailViewModel?.meterDetailsRepo?.dorveRaReading?.value
                    meterResponse =
                        meterDetailViewModel?.meterDetailsRepo?.dorveRa?.value
                }

                4 -> {
                    meterReadingResponse =
                        meterDetailViewModel?.meterDetailsRepo?.zalriZoReading?.value
                    meterResponse =
                        meterDetailViewModel?.meterDetailsRepo?.zalriZo?.value
                }

                else -> {
                    meterReadingResponse =
                        meterDetailViewModel?.meterDetailsRepo?.consumptionMeterReading?.value
                    meterResponse =
                        meterDetailViewModel?.meterDetailsRepo?.consumptionMeter?.value
                }
            }
            // Only this path refreshes the button label; the first draw below leaves the label
            // from the layout until meterMap emits.
            updateUI()
            updateButtonColour()
        }

        updateUI()

    }

    /**
     * An enabled response gives the "disable" label; a disabled or null response gives the
     * "enable" label.
     */
    private fun updateButtonColour() {
        val btText: String
        val btColor = if (meterResponse?.isEnabled == true) {
            btText = getString(R.string.disable_meter_caps)
            R.color.dusty_orange
        } else {
            btText = getString(R.string.enable_meter_caps)
            R.color.green
        }

        with(requireView().findViewById<TextView>(R.id.btMeterAction)) {
            text = btText
            // The colour is looked up but not applied to the button
            resources.getColor(btColor)
        }
    }

    /**
     * Runs on every updateUI, so the header title and the option-3 listener are applied again on
     * each refresh.
     */
    private fun updateNavigationBar(text: String) {
        requireView().findViewById<EnToolbar>(R.id.tbMeterDetail).apply {
            addHeaderTitles(text)
            setNavigationIcon(R.drawable.ic_back)
            // The video option is hidden unless the "ITK_GTM_VIDEO" gate is on; with the gate on,
            // each known type opens its own video tag.
            if (!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO")) {
                this.setOption_3_Visibility(false)
            } else {
                when (type) {
                    1 -> this.setOption_3 {
                        // A non-null result is treated as an AP-mode connection, which shows a
                        // toast instead of opening the video library.
                        if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                            Utility.showSingleToast(
                                activity,
                                getString(R.string.video_not_available_in_ap_mode)
                            )
                        } else {
                            UIUtils.loadVideoLibraryFragment(
                                activity,
                                DefaultTagMappingEnum.PRODUCTION_METER.id
                            )
                        }
                    }

                    2 -> this.setOption_3 {
                        if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                            Utility.showSingleToast(
                                activity,
                                getString(R.string.video_not_available_in_ap_mode)
                            )
                        } else {
                            UIUtils.loadVideoLibraryFragment(
                                activity,
                                DefaultTagMappingEnum.CONSUMPTION_METER.id
                            )
                        }
                    }

                    3 -> this.setOption_3 {
                        if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                            Utility.showSingleToast(
                                activity,
                                getString(R.string.video_not_available_in_ap_mode)
                            )
                        } else {
                            UIUtils.loadVideoLibraryFragment(
                                activity,
                                DefaultTagMappingEnum.GENERATOR_METER.id
                            )
                        }
                    }

                    4 -> this.setOption_3 {
                        if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
                            Utility.showSingleToast(
                                activity,
                                getString(R.string.video_not_available_in_ap_mode)
                            )
                        } else {
                            UIUtils.loadVideoLibraryFragment(
                                activity,
                                DefaultTagMappingEnum.STORAGE_METER.id
                            )
                        }
                    }

                    else -> this.setOption_3_Visibility(false)
                }
            }

            // Back navigation goes through the activity, the same way as after a successful
            // update.
            this.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Two cases. With a known meter but no readings, the readings block is hidden and the button
     * shows only when connected and a response exists. Otherwise rows are built for current power,
     * apparent power, power factor and one voltage row per phase: three phases give six rows, and
     * a null phase count gives four.
     */
    private fun addMeterDuration() {

        if (systemMeter != null && meterReadingResponse == null) {
            requireView().findViewById<TextView>(R.id.tvType)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.view4)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btMeterAction).visibility =
                if (meterDetailViewModel?.isPhoneEnvoyConnected()?.value == true && meterResponse != null)
                    View.VISIBLE else View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.btMeterAction).visibility =
                if (type == 3) View.GONE else View.VISIBLE

            // Indices 0 to 3 of this array are read, so it needs at least four entries.
            val powerItemList = resources.getStringArray(R.array.meter_duration)
            val powerValueList: ArrayList<Pair<String, CharSequence?>> = arrayListOf()

            powerValueList.add(
                Pair( //Current Power
                    powerItemList[0].toString(),
                    if (type == 2) {
                        // Consumption power uses its own formatter with 0 for missing readings. It
                        // reads as not available when a generator meter is enabled.
                        if (!isGeneratorMeterConfiguredAndEnabled) {
                            MeterUtils.getConsumptionActivePower(
                                context,
                                meterReadingResponse?.activePower ?: 0f
                            )
                        } else {
                            getString(R.string.na)
                        }
                    } else {
                        if (isMeterEnabled()) MeterUtils.getReadings(meterReadingResponse?.activePower) else getString(
                            R.string.na
                        )
                    }
                )
            )
            powerValueList.add(Pair( //Apparent Power
                powerItemList[1].toString(),
                if (isMeterEnabled()) MeterUtils.getApparentPowerReadings(meterReadingResponse?.apparentPower) else getString(
                    R.string.na
                )
            ))
            powerValueList.add(
                Pair(
                    powerItemList[2].toString(),
                    if (isMeterEnabled()) meterReadingResponse?.pwrFactor?.toString()
                        ?: getString(R.string.na) else getString(R.string.na)
                )
            ) //Power factor
            for (index in 0 until (meterResponse?.phaseCount ?: 1)) { //Voltage
                powerValueList.add(
                    Pair(
                        ("${powerItemList[3]} ${meterResponse?.getPhaseStringForEachPhase(index)}"),
                        if (isMeterEnabled()) MeterUtils.getVoltageReadings(meterReadingResponse?.channels?.getOrNull(index)?.voltage) else getString(
                            R.string.na
                        )
                    )
                )
            }

            // Clears the earlier rows so that repeated updates do not stack duplicates.
            requireView().findViewById<LinearLayout>(R.id.llType).removeAllViews()
            powerValueList.forEach { powerValue ->
                val llItemContainer: LinearLayout =
                    requireView().findViewById(R.id.llItemContainer)
                // llItemContainer is passed only for layout parameters, with attach false; the row
                // is added to llType.
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_detail_item, llItemContainer, false)
                itemView.findViewById<TextView>(R.id.tvStatus)?.text = powerValue.first
                itemView.findViewById<TextView>(R.id.tvStatusValue)?.text =
                    powerValue.second?.toString() ?: getString(R.string.na)
                requireView().findViewById<LinearLayout>(R.id.llType).addView(itemView)
            }

            requireView().findViewById<TextView>(R.id.tvType)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view4)?.visibility = View.VISIBLE

        }

    }

    /**
     * Type 3 follows the generator flag, type 2 follows its inverse, and every other type counts
     * as enabled. For example, with the flag true, a generator screen is enabled and a consumption
     * screen is not.
     */
    fun isMeterEnabled(): Boolean {
        return when (type) {
            3 -> {
                isGeneratorMeterConfiguredAndEnabled
            }

            2 -> {
                !isGeneratorMeterConfiguredAndEnabled
            }

            else -> true
        }
    }

    /**
     * A null connection state is shown as disconnected, and the pull-to-refresh layout is updated
     * through the base class helper.
     */
    private fun updateConnectionRibbon(isPhoneEnvoyConnected: Boolean?) {
        val layoutPullToRefresh: ReloadFrameLayout =
            requireView().findViewById(R.id.layoutPullToRefresh)
        updatePullToRefresh(layoutPullToRefresh)
        val layoutConnectionRibbon: ConnectionRibbonView =
            requireView().findViewById(R.id.connectionRibbonView)
        layoutConnectionRibbon.updateStatus(isPhoneEnvoyConnected ?: false)
    }

    /**
     * Rebuilds the screen in a fixed order: detail rows, the titles for the type, status text,
     * readings, status icon and last-reported time. Type 2 and unknown types get the consumption
     * titles.
     */
    private fun updateUI() {
        addConsumptionMeterItem()
        when (type) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.dalvaza_integrated_production_meter)
                requireView().findViewById<TextView>(R.id.tvType)?.text =
                    getString(R.string.production)
                updateNavigationBar(getString(R.string.production_meter))
            }

            3 -> {
                requireView().findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.dalvaza_integrated_generator_meter)
                requireView().findViewById<TextView>(R.id.tvType)?.text =
                    getString(R.string.generator)
                updateNavigationBar(getString(R.string.generator_meter))
            }

            4 -> {
                requireView().findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.dalvaza_integrated_storage_meter)
                requireView().findViewById<TextView>(R.id.tvType)?.text =
                    getString(R.string.storage)
                updateNavigationBar(getString(R.string.storage_meter))
            }

            else -> {
                requireView().findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.dalvaza_integrated_consumption_meter)
                requireView().findViewById<TextView>(R.id.tvType)?.text =
                    getString(R.string.consumption)
                updateNavigationBar(getString(R.string.consumption_meter))
            }
        }

        requireView().findViewById<TextView>(R.id.tvDeviceStatus)?.let { view ->

            var statusText: String? = meterResponse?.meteringStatus?.getText(view.context)

            if (statusText == null) {
                statusText =
                    context?.getString(DeviceUtils.getDeviceStatus(systemMeter?.status))
            }

            view.text = statusText

        }

        addMeterDuration()

        meterResponse?.meteringStatus

        // The icon is green when the metering status is NORMAL. Otherwise, a null response
        // included, it is green only if the Meter record's status maps to the NORMAL resource.
        val status: Boolean = when {
            meterResponse?.meteringStatus != MeterResponse.Status.NORMAL -> {
                DeviceUtils.getDeviceStatus(systemMeter?.status) == EnDeviceStatus.NORMAL.stringResId
            }

            else -> true
        }

        requireView().findViewById<ImageView>(R.id.subStatusIcon)?.setImageResource(
            if (status) {
                R.drawable.shape_round_green
            } else {
                R.drawable.shape_round_orange
            }
        )

        // The readings' updatedAt is tried first, then the Meter record's last report date, then
        // "not available".
        val lastUpdateDate = DateUtils.formatDate(
            meterReadingResponse?.updatedAt?.toString(),
            "dd MMM yyyy, hh:mm:ss a"
        ) ?: DateUtils.formatDurationTimestamp(
            systemMeter?.lastReportDate,
            "dd MMM yyyy, hh:mm:ss a"
        )
        ?: getString(R.string.na)
        requireView().findViewById<TextView>(R.id.tvLastUpdate)?.text =
            getString(R.string.last_reported, lastUpdateDate)
    }

    /**
     * Type 3 gets no phase row, and only type 2 gets a metering-location row. Serial and part rows
     * appear only when the response has no eid and the Meter record has a serial number. So type 2
     * with an eid present shows two rows.
     */
    private fun addConsumptionMeterItem() {
        val meterItemList = resources.getStringArray(R.array.consumption_meter_detail_list)
        val meterItemValueList: ArrayList<Pair<String, CharSequence?>> = arrayListOf()

        if (type != 3) {
            meterItemValueList.add(
                Pair(
                    meterItemList[0].toString(),
                    meterResponse?.getPhaseString(meterResponse?.phaseCount)
                        ?: systemMeter?.phase ?: getString(
                        R.string.na
                    )
                )
            )
            if (type == 2) {
                val list = meterItemList[1].toString() to (meterResponse?.let {
                    it.getMeteringLocation(
                        context,
                        it.measurementType
                    )
                } ?: getString(
                    R.string.na
                ))
                meterItemValueList.add(list)
            }
        }

        // The serial number is null whenever the response carries an eid, which suppresses both
        // the serial and part rows.
        val serialNumber =
            if (meterResponse?.eid?.toString() == null && systemMeter != null) systemMeter?.serialNumber else null
        if (!serialNumber.isNullOrEmpty()) {
            meterItemValueList.add(Pair(meterItemList[2].toString(), serialNumber))
            meterItemValueList.add(Pair(meterItemList[3].toString(), systemMeter?.partNumber))
        }

        // Add the meter detail list item
        requireView().findViewById<LinearLayout>(R.id.llItemContainer).removeAllViews()
        meterItemValueList.forEach {
            val llItemContainer: LinearLayout =
                requireView().findViewById(R.id.llItemContainer)
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.layout_detail_item, llItemContainer, false)
            itemView.findViewById<TextView>(R.id.tvStatus)?.text = it.first
            itemView.findViewById<TextView>(R.id.tvStatusValue)?.text =
                it.second?.toString() ?: getString(R.string.na)
            requireView().findViewById<LinearLayout>(R.id.llItemContainer).addView(itemView)
        }
    }

    /**
     * A non-null message opens the dialog and null closes it; the first null after a button tap
     * also hands later loading states to onLoadingStateChanged.
     */
    private fun showMessageDialog(message: String?) {
        DialogUtils.showDialog(activity, message != null, message)
        if (isDisableButtonClicked && message == null) {
            isDisableButtonClicked = false
        }
    }

    /**
     * Does nothing while a button-triggered update owns the dialog. With pull-to-refresh disabled,
     * the message goes to the dialog. Otherwise the dialog is closed, and the spinner runs only
     * for a non-empty message, so an empty string stops it.
     */
    private fun onLoadingStateChanged(message: String?) {
        if (isDisableButtonClicked)
            return
        val layoutPullToRefresh: ReloadFrameLayout =
            requireView().findViewById(R.id.layoutPullToRefresh)
        if (layoutPullToRefresh.isDisabled) {
            DialogUtils.showDialog(activity, message != null, message)
        } else {
            DialogUtils.showDialog(activity, false)
            layoutPullToRefresh.isRefreshing =
                message?.isNotEmpty() == true
        }
    }
}
