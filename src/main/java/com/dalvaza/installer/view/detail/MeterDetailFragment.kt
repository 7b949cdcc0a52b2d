package com.dalvaza.installer.view.detail

import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnDeviceStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.envoy.EnvoyBaseFragment
import com.dalvaza.installer.viewmodel.MeterDetailsViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import timber.log.Timber

class MeterDetailFragment: EnvoyBaseFragment() {

    var meterDetailViewModel: MeterDetailsViewModel? = null
    var system: EnSystem? = null
    var meterResponse: MeterResponse? = null
    var meterReadingResponse: MeterReadingsResponse? = null
    var type = 1
    var isGeneratorMeterConfiguredAndEnabled = false
    var systemMeter: Meter? = null



    companion object {

    }

    /*
        type 1 == production
        type 2 == consumption
        type 3 == generator
    */

    /**
     * Returns true if the meter is enabled, false otherwise.
     */
    fun isMeterEnabled(): Boolean {
        // Only the generator type (3) can report disabled. Production and consumption always count
        // as enabled, so their readings are never replaced by N/A here.
        if (type == 3) return isGeneratorMeterConfiguredAndEnabled
        return true
    }

    /**
     * Inflates the layout file for this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meter_detail, container, false)
    }

    override fun onConnectivityChange(isConnected: Boolean) {

    }


    /**
     * Override of the onViewCreated method of the Fragment class. This method is invoked after the view has been created and the view should be set up.
     * This method is setting up the ViewModel, fetching system and meter data, setting up lists of meter data, updating views, and setting up click listeners.
     *
     * @param view: The View returned by onCreateView().
     * @param savedInstanceState: The saved state, passed on to the superclass.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i(MeterDetailFragment::class.java.simpleName, "$type Screen started")
        setupViewModel()
        setupMeterDetailsViewModelData()

        // Order matters: setupMeterDetailsViewModelData must run first because it picks
        // systemMeter, and every later step reads systemMeter as the fallback when the meter
        // response or readings are null.
        setupConsumptionOrGeneratorMeters()
        setupObservers()
        updateMeterNameAndType()
        setupDeviceStatus()
        toggleOptionalDorveRaDetailSections()
        updateMeterStatusAndLastSync()
        setupClickListeners()
    }

    /**
     * Creates the ViewModel.
     */
    private fun setupViewModel() {
        meterDetailViewModel = ViewModelProvider(this).get(MeterDetailsViewModel::class.java)
    }

    /**
     * Sets up the view model data for the meter details fragment.
     * This function passes the envoys and the system to the view model, picks the system meter
     * matching the type and fetches the envoy data.
     */
    private fun setupMeterDetailsViewModelData() {
        meterDetailViewModel?.let { viewModel ->
            viewModel.meterDetailsRepo?.envoys?.value = system?.envoys
        }
        system?.let { system ->
            system.meters?.forEach { meter ->
                when {
                    // Each matching meter overwrites the previous one, so if the system lists
                    // several meters of the same type, the last one in the list is shown.
                    meter.type == "production" && type == 1 -> systemMeter = meter
                    meter.type == "consumption" && type == 2 -> systemMeter = meter
                    meter.type == "generator" && type == 3 -> systemMeter = meter
                }
            }
        }

        system?.let { sys ->
            meterDetailViewModel?.repo?.systemData?.value =  sys
        }
        meterDetailViewModel?.let { vm ->
            vm.meterDetailsRepo.fetchEnvoyData(vm.getApplication<Application>(), isOnlyNetWorkDataFetchRequired = false
            )
        }
    }

    /**
     * Set up the list of items for the consumption meter detail fragment.
     */
    private fun setupConsumptionOrGeneratorMeters() {
        val phaseItems = resources.getStringArray(R.array.consumption_meter_detail_list)
        val list: ArrayList<Pair<String, Any?>> = ArrayList()
        // The generator type skips the phase row, and only consumption (type 2) adds the metering
        // location row. The rows therefore follow phaseItems indexes 0..3, with 0 and 1 sometimes
        // missing.
        if (type != 3) {
            list.add(Pair(phaseItems[0].toString(), meterResponse?.getPhaseString(meterResponse?.phaseCount) ?: systemMeter?.phase ?: getString(R.string.na)))
            if (type == 2)
                list.add(Pair(phaseItems[1].toString(), meterResponse?.run { getMeteringLocation(context, meterResponse?.measurementType) ?: getString(R.string.na) } ?: getString(R.string.na)))

        }
        // The serial shown prefers the response's eid and falls back to the system meter's
        // serialNumber. Null or empty becomes N/A on the next line.
        val data = meterResponse?.eid?.toString() ?: run {systemMeter?.let { systemMeter?.serialNumber } }
        list.add(Pair(phaseItems[2].toString(), if (data.isNullOrEmpty()) getString(R.string.na) else data))
        list.add(Pair(phaseItems[3].toString(), systemMeter?.partNumber.let { if(it.isNullOrEmpty()) getString(R.string.na) else systemMeter?.partNumber }))
        // Clearing first keeps rows from being duplicated if this method runs again on the same
        // view.
        requireView().findViewById<LinearLayout>(R.id.llItemContainer).removeAllViews()
        for (i in 0 until list.size) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_detail_item, requireView().findViewById(R.id.llItemContainer), false)
            view.findViewById<TextView>(R.id.tvStatus)?.run {
                this.text = list[i].first
            }
            view.findViewById<TextView>(R.id.tvStatusValue)?.run {
                // Every value is read as a nullable String, and a null shows as N/A.
                this.text = list[i].second as String? ?: getString(R.string.na)
            }
            requireView().findViewById<LinearLayout>(R.id.llItemContainer).addView(view)
        }
    }

    /**
     * Observes the LiveData of the ViewModel.
     * Observes the loading status of the data and shows or hides a progress dialog accordingly.
     * Observes the connectivity status of the Envoy device.
     */
    private fun setupObservers() {
        // Only a false value triggers a repo refresh. Resetting to null afterwards means the same
        // result is not handled again, and the null is skipped by the let.
        meterDetailViewModel?.meterDetailsRepo?.isMeterUpdated?.observe(viewLifecycleOwner, Observer {
            it?.let {
                if (!it) {
                    system?.let { system -> meterDetailViewModel?.updateRepoValuesForMeterUpdate(system) }
                    meterDetailViewModel?.meterDetailsRepo?.isMeterUpdated?.value = null
                }
            }
        })

        meterDetailViewModel?.loading?.observe(viewLifecycleOwner, Observer {
            if (null != it) {
                // A new dialog is created only when none is showing. Later non-null loading values
                // just replace the message text in the existing dialog.
                if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                    activity?.let { activity -> Utility.progresDialog = Dialog(activity) }
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    Utility.progresDialog?.let { dialog ->
                        try {
                            // Showing can throw if the activity window is no longer valid. The
                            // exception is logged and the screen continues.
                            dialog.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                Utility.progresDialog?.findViewById<TextView>(R.id.tvMessage)?.text = it
            } else try {
                Utility.progresDialog?.let { dialog ->
                    if (dialog.isShowing)
                        dialog.dismiss()
                }
            } catch (e: IllegalArgumentException) {
            } finally {
                // The shared dialog reference is cleared even if dismiss throws, so the next
                // loading value builds a fresh dialog.
                Utility.progresDialog = null
            }
        })

        meterDetailViewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner, Observer {
        })
    }

    /**
     * Updates the name and type of the meter.
     */
    private fun updateMeterNameAndType() {
        val title: String
        when (type) {
            1  -> {
                requireView().findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.dalvaza_integrated_production_meter)
                requireView().findViewById<TextView>(R.id.tvType)?.text = getString(R.string.production)
                title = getString(R.string.production_meter)
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.dalvaza_integrated_generator_meter)
                requireView().findViewById<TextView>(R.id.tvType)?.text = getString(R.string.generator)
                title = getString(R.string.generator_meter)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.dalvaza_integrated_consumption_meter)
                requireView().findViewById<TextView>(R.id.tvType)?.text = getString(R.string.consumption)
                title = getString(R.string.consumption_meter)
            }
        }
        updateNavigationBar(title)
    }

    /**
     * This method sets up the device status of the meter.
     *
     * If the meterResponse.meteringStatus is not null, it will set the text of the
     * tvDeviceStatus view to the text of the meteringStatus. Otherwise, it will set
     * the text of the tvDeviceStatus view to the context's string resource of the
     * systemMeter.status. If the systemMeter.status is not found, it will set the
     * text of the tvDeviceStatus view to the unknown string resource.
     */
    private fun setupDeviceStatus() {
        requireView().findViewById<TextView>(R.id.tvDeviceStatus)?.run {
            this.text = meterResponse?.meteringStatus?.getText(this.context) ?: run {
                this@MeterDetailFragment.context?.getString(systemMeter?.status?.let { status ->
                    try {
                        // Statuses are upper-cased to match enum constant names. Any name that
                        // does not match falls back to the "unknown" text.
                        EnDeviceStatus.valueOf(status.uppercase(Locale.getDefault())).getStringResId()
                    } catch (e: Exception) {
                        R.string.unknown
                    }
                } ?: R.string.unknown)
            }
        }
    }

    /**
     * Toggles the visibility of the optional sections of the layout.
     */
    private fun toggleOptionalDorveRaDetailSections() {
        // When the system meter is known but no live readings arrived, the type label, divider and
        // action button are hidden instead of showing zero values.
        if (systemMeter != null && meterReadingResponse == null) {
            requireView().findViewById<TextView>(R.id.tvType)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.view4)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btMeterAction).visibility = View.GONE
        } else {
            // Generator meters never get the enable/disable button.
            requireView().findViewById<TextView>(R.id.btMeterAction).visibility = if (type != 3) View.VISIBLE else View.GONE
            val list: ArrayList<Pair<String, String>> = ArrayList()
            val phaseItems = resources.getStringArray(R.array.meter_duration)
            list.add(
                Pair(
                    phaseItems[0].toString(), if (type != 2) {
                        //Production and generator meter
                        if (isMeterEnabled()) {
                            val totalWatt = meterReadingResponse?.activePower ?: 0f
                            // Values strictly above 1000 switch to the kilo unit. For example,
                            // 1500 W shows as "1.50 kW", while exactly 1000 shows as "1000.00 W".
                            // A missing reading shows as 0.00 in the base unit, not N/A.
                            val unit = if (totalWatt > 1000) MeterEnumData.Power.KILO_WATT else MeterEnumData.Power.WATT
                            val value = if (totalWatt > 1000) totalWatt / 1000 else totalWatt
                            String.format("%.2f",value).plus(" ${unit.getUnit()}")
                        } else {
                            getString(R.string.na)
                        }
                    }
                    else {
                        // Consumption power is formatted by MeterUtils instead of the
                        // watt/kilowatt rule used for production and generator.
                        MeterUtils.getConsumptionActivePower(context, meterReadingResponse?.activePower ?: 0f)
                    }
                )
            )
            list.add(
                Pair(
                    phaseItems[1].toString(),
                    if (isMeterEnabled()) {
                        val totalWatt = meterReadingResponse?.apparentPower ?: 0f
                        val unit = if (totalWatt > 1000) MeterEnumData.ApparentPower.KILO_VOLT_AMPERE else MeterEnumData.ApparentPower.VOLT_AMPERE
                        val value = if (totalWatt > 1000) totalWatt / 1000 else totalWatt
                        String.format("%.2f",value).plus(" ${unit.getUnit()}")
                    } else {
                        getString(R.string.na)
                    }
                )
            )
            // A null power factor shows as N/A. Otherwise the raw float is printed without
            // rounding.
            list.add(Pair(phaseItems[2].toString(), if (isMeterEnabled()) meterReadingResponse?.pwrFactor.let { if(it == null) getString(R.string.na) else meterReadingResponse?.pwrFactor.toString() } else getString(R.string.na)))
            list.add(Pair(phaseItems[3].toString(), if (isMeterEnabled()) {
                val totalVolt = meterReadingResponse?.voltage ?: 0f
                // Same above-1000 rule, in volts: 1200 V shows as "1.20" in the kilo unit.
                val unit = if (totalVolt > 1000) MeterEnumData.ApparentPower.KILO_VOLT else MeterEnumData.ApparentPower.VOLT
                val value = if (totalVolt > 1000) totalVolt / 1000 else totalVolt
                String.format("%.2f",value).plus(" ${unit.getUnit()}")
            } else {
                getString(R.string.na)
            }
            ))
            // Rows are inflated against llItemContainer only for layout params, and are added to
            // llType.
            requireView().findViewById<LinearLayout>(R.id.llType).removeAllViews()
            for (i in 0 until list.size) {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_detail_item, requireView().findViewById(R.id.llItemContainer), false)
                view.findViewById<TextView>(R.id.tvStatus)?.run {
                    this.text = list[i].first
                }
                view.findViewById<TextView>(R.id.tvStatusValue)?.run {
                    this.text = list[i].second as String? ?: getString(R.string.na)
                }
                requireView().findViewById<LinearLayout>(R.id.llType).addView(view)
            }
            requireView().findViewById<TextView>(R.id.tvType)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view4)?.visibility = View.VISIBLE
        }
    }

    /**
     * Updates the status of the meter and displays a green or orange icon
     * and a text indicating when the meter was last updated.
     */
    private fun updateMeterStatusAndLastSync() {
        meterResponse?.meteringStatus
        // The meter counts as online when the live metering status is NORMAL, or when the stored
        // system status resolves to the same string as NORMAL. Any unparseable or null status
        // resolves to "unknown" and shows the orange icon.
        val isOnline = meterResponse?.meteringStatus == MeterResponse.Status.NORMAL ||
                (systemMeter?.status?.let { status ->
                    try {
                        EnDeviceStatus.valueOf(status.uppercase(Locale.getDefault())).getStringResId()
                    } catch (e: Exception) {
                        R.string.unknown
                    }
                } ?: R.string.unknown) == EnDeviceStatus.NORMAL.getStringResId()
        requireView().findViewById<ImageView>(R.id.subStatusIcon).setImageResource(if(isOnline) R.drawable.shape_round_green else R.drawable.shape_round_orange)
        val lastUpdatetext =
            requireView().findViewById<TextView>(R.id.tvLastUpdate)

        // there is no data from network call so show the last reported date from system data
        val lastSyncDateStr: String? = runCatching { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date("${meterReadingResponse?.updatedAt}")) }
            .onFailure { it.printStackTrace() }
            .recoverCatching {
                // lastReportDate is in seconds and a value of 0 is treated as "never reported".
                // For example, 60 becomes Date(60000) in milliseconds. With no usable date, the
                // text shows N/A.
                if (systemMeter?.lastReportDate != null && systemMeter?.lastReportDate != 0L)
                    SimpleDateFormat("dd MMM yyyy, hh:mm a",
                        Locale.getDefault()).format(Date(systemMeter?.lastReportDate!!*1000)) else null
            }
            .getOrNull()
        lastUpdatetext.text = getString(R.string.last_reported, lastSyncDateStr?:getString(R.string.na))
    }

    /**
     * Sets up click listeners for the meter action button.
     */
    private fun setupClickListeners() {
        requireView().findViewById<TextView>(R.id.btMeterAction)?.setOnClickListener {
            // Changes are sent only when there is meter data and the phone is connected to the
            // Envoy. Otherwise the user is asked to connect in AP mode.
            if ((meterResponse != null || meterReadingResponse != null) && meterDetailViewModel?.isPhoneEnvoyConnected?.value == true) {
                // The flag is flipped on the local response before it is sent, so the update
                // carries the new requested state.
                meterResponse?.let { response -> response.isEnabled = !response.isEnabled }
                meterDetailViewModel?.let { vm ->
                    val buttonContext = requireView().findViewById<TextView>(R.id.btMeterAction).context
                    meterResponse?.let { response ->
                        vm.meterDetailsRepo.updateMeter(
                            buttonContext,
                            response
                        )
                    }
                }
            } else {
                val message = getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
                showSelroBexDialog(message)
            }
            // This event is logged on every tap, even when no update was sent. Every type other
            // than 1 is logged under the consumption event name.
            DalvazaEventManager.getInstance(context)?.apply {
                logEvent(
                    if(type == 1) "production_meter_status" else "consumption_meter_status",
                    DalvazaEventParam(eventStatus = "disabled"))
            }
        }

        // The label reflects the current enabled flag. A null response shows the "enable" label.
        if (meterResponse != null && meterResponse?.isEnabled!!) {
            requireView().findViewById<TextView>(R.id.btMeterAction).text = getString(R.string.disable_meter_caps)
            requireView().findViewById<TextView>(R.id.btMeterAction)?.resources?.getColor(R.color.dusty_orange)
        } else {
            requireView().findViewById<TextView>(R.id.btMeterAction).text = getString(R.string.enable_meter_caps)
            requireView().findViewById<TextView>(R.id.btMeterAction)?.resources?.getColor(R.color.green)
        }
    }

    /**
     * Sets up the Toolbar at the top of the screen with the given title.
     * The Toolbar has a back button that will take the user back to the previous page.
     *
     * @param title the title of the Toolbar.
     */
    fun updateNavigationBar(title: String) {
        requireView().findViewById<EnToolbar>(R.id.tbMeterDetail).run {
            addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                // Back navigation goes through the activity, so its back handling decides where
                // the user lands.
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
