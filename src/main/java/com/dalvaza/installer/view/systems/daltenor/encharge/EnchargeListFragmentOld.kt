/*
 * Shows the site's Encharge devices in a list, with a header for devices that can still be added,
 * pull-to-refresh, a connection ribbon and server error dialogs. onCreate restores the system from
 * the arguments if needed. onViewCreated builds the DeviceListViewModel, fills the adapter and
 * sets a default storage setting on the site tariff. onActivityCreated, which runs after
 * onViewCreated, then attaches the observers to that view model. onResume, visibility changes,
 * connectivity changes and pull-to-refresh all ask the view model for devices again, and the
 * deviceList observer refills the shared encharges list that the adapter reads.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.tariffandstorage.StorageSettings
import com.dalvaza.installer.databinding.FragmentEnchargeListOldBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAddedInEmeaRegion
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceListAdapter
import com.dalvaza.installer.view.systems.daltenor.DeviceListViewModel
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment
import timber.log.Timber

class EnchargeListFragmentOld : EnvoyBaseFragment() {

    /**
     * Assigned in onCreateView, so it must not be read before the view exists.
     */
    private lateinit var binding: FragmentEnchargeListOldBinding
    /**
     * Set directly by newInstance, or restored from the "SYSTEM" argument in onCreate when the
     * fragment is rebuilt.
     */
    lateinit var system: EnSystem
    private var deviceListViewModel: DeviceListViewModel? = null
    /**
     * The same list object is handed to the adapter in onViewCreated, so it is only cleared and
     * refilled, never replaced; that keeps the adapter showing the current data.
     */
    private var encharges: ArrayList<EnsembleDevice> = arrayListOf()
    /**
     * Only newInstance sets this, and it is not put in the arguments bundle, so a fragment rebuilt
     * from arguments keeps -1; it is passed on to AddDeviceSerialNumbersFragment.
     */
    private var envoyIndex = -1
    /**
     * Returns (device list, expected Encharge count, label), reading from the SiteDataManager site
     * when there is one and from system otherwise; if any step throws, the values assigned so far
     * are returned with the rest left at null, 0 or "".
     */
    private fun getDeviceData(): Triple<List<Device>?, Int, String> {
        var value = ""
        var totalCount = 0
        var deviceList: List<Device>? = null
        try {
            val site = SiteDataManager.getInstance().site ?: system
            totalCount = site.expEnchargeCount
            deviceList = site.encharges
            value = getString(R.string.encharge)
        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }
        return Triple(deviceList, totalCount, value)
    }

    /**
     * Each time the fragment becomes visible it requests the Encharge list again.
     */
    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        fetchDevices()
    }

    /**
     * The connection flag is ignored; the pull-to-refresh layout is re-applied whatever its value.
     */
    private fun onPhoneEnvoyConnected(isConnected: Boolean?) {
        if (binding.layoutPullToRefresh != null) {
            updatePullToRefresh(binding.layoutPullToRefresh)
        }
    }

    /**
     * A null flag counts as not in AP mode, and the whole list is rebound so every row picks up
     * the new flag.
     */
    private fun refreshApModeStatus(isInApMode: Boolean?) {
        (binding.rvEncharges?.adapter as? DeviceListAdapter<*>)?.isInApMode = isInApMode ?: false
        binding.rvEncharges?.adapter?.notifyDataSetChanged()
    }

    private fun isApModeConnected(): Boolean {
        // Reads the LiveData's current value and gives false when there is no view model or no
        // value yet.
        return deviceListViewModel?.isPhoneEnvoyConnected()?.value ?: false
    }


    /**
     * Both parameters are unused; any change reloads the envoy data and then the devices.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        deviceListViewModel?.fetchEnvoyData()
        fetchDevices()
    }

    private fun fetchDevices() {
        deviceListViewModel?.getDevices(DeviceType.ENCHARGE)
    }

    companion object {
        /**
         * The system is set on the field and also stored as a parcelable so that onCreate can
         * restore it after recreation.
         */
        fun newInstance(
            system: EnSystem,
            envoyIndex: Int
        ): EnchargeListFragmentOld {
            val bundle = Bundle()
            bundle.putParcelable("SYSTEM", system)
            val fragment = EnchargeListFragmentOld()
            fragment.system = system
            fragment.envoyIndex = envoyIndex
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped when another fragment is on top, so hidden fragments do not fetch.
        if (isFragmentOnTop()) {
            handleVisibilityChange()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is created in onViewCreated, which runs before this method, so
        // deviceListViewModel is already set when these observers are attached.
        deviceListViewModel?.deviceList?.observe(
            viewLifecycleOwner,
            { devices: List<Device>? ->
                if (devices != null) {
                    // The rows come from the SiteDataManager site, not from devices itself; when
                    // there is no site the list stays empty after the clear.
                    @Suppress("UNCHECKED_CAST")
                    system.encharges = devices as ArrayList<EnsembleDevice>?
                    encharges.clear()
                    // Because system.encharges was just set to devices, the header falls back to
                    // the new devices when there is no site.
                    updateHeader(getDeviceData())
                    SiteDataManager.getInstance().site?.encharges?.let { encharges.addAll(it) }
                    if (binding.rvEncharges != null) {
                        binding.rvEncharges?.adapter?.notifyDataSetChanged()
                    }
                }
            }
        )
        // With pull-to-refresh disabled, a dialog shows whenever the message is non-null, even an
        // empty one; with it enabled, the dialog is hidden and the spinner runs only for a
        // non-empty message. For example, "" leads to an empty dialog in the first case and no
        // spinner in the second.
        deviceListViewModel?.loading?.observe(
            viewLifecycleOwner,
            { message: String? ->
                if (binding.layoutPullToRefresh.isDisabled) {
                    DialogUtils.showDialog(
                        activity,
                        message != null,
                        message
                    )
                } else {
                    DialogUtils.showDialog(activity, false)
                    binding.layoutPullToRefresh.isRefreshing = !(message.isNullOrEmpty())
                }
            }
        )
        deviceListViewModel?.isPhoneEnvoyConnected()?.observe(
            viewLifecycleOwner,
            { isConnected: Boolean? ->
                onPhoneEnvoyConnected(isConnected)
                binding.connectionRibbonView.updateStatus(isConnected == true)
                refreshApModeStatus(isApModeConnected())
            }
        )

        // A true value on an EMEA system flips the limit-power checkbox from whatever state it is
        // in; false, null or a non-EMEA system leaves it alone.
        deviceListViewModel?.limitPowerPhaseError?.observe(
            viewLifecycleOwner
        ) {
            if (it != null && it) {
                if (system.isEmeaSystem(context)) {
                    with(binding.llLimitPowerOutput.root) {
                        findViewById<AppCompatCheckBox>(R.id.check_box).isChecked =
                            !findViewById<AppCompatCheckBox>(R.id.check_box).isChecked
                    }
                }
            }
        }

        deviceListViewModel?.error?.observe(
            viewLifecycleOwner
        ) {
            it?.let { error ->
                showError(error)
            }
        }
    }

    /**
     * Opens a dialog that cannot be cancelled, with one OK button whose listener does nothing
     * more.
     */
    private fun showError(error: Error) {
        val errorDialogFragment = ErrorDialogFragment()
        errorDialogFragment.mTitle = getString(R.string.server_error)
        errorDialogFragment.mDescription = error.message
        errorDialogFragment.isCancelable = false
        errorDialogFragment.mPositiveButton = getString(R.string.ok)
        errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
        errorDialogFragment.positiveClickListener = object :
            ErrorDialogFragment.PositiveClickListener {
            override fun onPositiveButtonClicked() {
            }
        }
        DialogUtils.launchDialog(errorDialogFragment, activity?.supportFragmentManager, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reading the arguments is skipped when newInstance already set system; if the arguments
        // do not hold "SYSTEM", any later read of system throws
        // UninitializedPropertyAccessException.
        if (!::system.isInitialized) {
            val arguments = arguments
            if (arguments != null) {
                if (arguments.containsKey("SYSTEM")) {
                    arguments.getParcelable<EnSystem?>("SYSTEM")?.let {
                        system = it
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnchargeListOldBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar(getString(R.string.encharge))
        // The view model is scoped to this fragment and gets the system before any request is
        // made.
        deviceListViewModel = ViewModelProvider(this).get(DeviceListViewModel::class.java)
        deviceListViewModel?.updateSystemData(system)
        updatePullToRefresh(binding.layoutPullToRefresh)
        // Seeds the list from the passed-in system before the first fetch, so the adapter has rows
        // right away.
        system.encharges?.let { encharges.addAll(it) }

        binding.rvEncharges?.adapter =
            DeviceListAdapter(
                data = this.encharges,
                deviceType = DeviceType.ENCHARGE,
                isEmea = system.isSystemHasNonDalvazaPvAddedInEmeaRegion(
                    context, PreferencesManager.getInstance(context)?.connectedEnvoySerialNumber
                ),
                onClickListener = { itemView ->
                    (activity as MainActivity).addFragment(
                        EnchargeDetailFragment.newInstance(
                            itemView.tag as EnsembleDevice,
                            system,
                            DeviceType.ENCHARGE
                        ),
                        true,
                        true
                    )
                }
            )
        binding.rvEncharges.layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )

        binding.layoutPullToRefresh.setRefreshListener(object :
            ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                // The true flag marks this request as user-initiated, unlike the plain
                // fetchDevices call.
                deviceListViewModel?.getDevices(DeviceType.ENCHARGE, true)
            }
        }
        )

        // When the local database copy has no storage settings, the site tariff gets a default: a
        // time-of-use tariff gives "cost_savings" with 0f, any other tariff "self-consumption"
        // with 30f.
        val systemDao = DatabaseHelper.getInstance(requireContext()).systemDao()
        val enSystem = systemDao?.fetchSystemById(system.systemId)
        val localData = enSystem?.tariff?.storageSettings
        if (localData == null) {
            SiteDataManager.getInstance().site?.tariff?.let {
                it.storageSettings = StorageSettings(
                    if (TariffUtility.isTimeOfUse(enSystem?.tariff)) "cost_savings" else "self-consumption",
                    if (TariffUtility.isTimeOfUse(enSystem?.tariff)) {
                        0f
                    } else {
                        30f
                    }
                )
            }
        }
        // Replaces the system's tariff with the site's, which is null when there is no site.
        system.tariff = SiteDataManager.getInstance().site?.tariff
        // The very-low-SOC section is always hidden here, so its help listener below has no effect
        // until something shows it.
        binding.clVeryLowSoc.visibility = View.GONE

        binding.tvVeryLowSocHelp?.setOnClickListener {
            DialogUtils.displayConfirmation(
                requireActivity(),
                getString(R.string.very_low_soc_help),
                { dialog, _ -> dialog.dismiss() },
                null,
                positiveText = getString(R.string.ok),
                negativeText = null)
        }
        // Also hidden on every view creation; the limitPowerPhaseError observer still toggles its
        // checkbox.
        binding.llLimitPowerOutput.root.visibility = View.GONE
    }

    /**
     * The header shows only when the expected count is above the number of devices, with a null
     * list counting as 0. For example, an expected 4 with 1 device gives count 3, so the header
     * reads that 3 can be added; with 4 or more devices it is hidden.
     */
    private fun updateHeader(deviceData: Triple<List<Device>?, Int, String?>) {
        with(binding.addMoreDevice.root) {
            visibility =
                if (deviceData.second > (deviceData.first?.size ?: 0)) {
                    val count = deviceData.second.minus(
                        deviceData.first?.size ?: 0
                    )
                    findViewById<TextView>(R.id.tvDeviceTitle).text =
                        getString(
                            R.string.s_can_be_added,
                            resources.getQuantityString(
                                R.plurals.number_of_encharges,
                                count,
                                count
                            )
                        )

                    // The click listener is set again on each update; it opens serial-number entry
                    // for Encharge devices with this fragment's envoyIndex.
                    findViewById<TextView>(R.id.tvScanDevice).setOnClickListener {
                        if (activity is MainActivity) {
                            (activity as MainActivity).addFragment(
                                AddDeviceSerialNumbersFragment.newInstance(
                                    system,
                                    DeviceType.ENCHARGE,
                                    envoyIndex = envoyIndex
                                ),
                                true,
                                true
                            )
                        }
                    }
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    /**
     * The back icon hands control to the activity's back handling.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        binding.tbEnchargeList.apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }
}
