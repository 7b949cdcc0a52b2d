/*
 * Shows one EnSystem's micro inverters and arrays as two pager pages and forwards LiveData from
 * two view models into those child pages by position. The system arrives through newInstance
 * fields and a "SYSTEM" parcelable argument, which onCreate reads back when the field is unset.
 * onViewCreated then pushes the system into DeviceListViewModel, registers observers and builds
 * the pager. When the device list changes, it calls fetchMicroInvertersData, whose arrays and
 * microInverters results go to the child pages. A local broadcast receiver, live only between
 * onResume and onPause, replaces the system and refetches devices, while the array builder
 * activity reports back through request code 223.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter


import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMicroInverterAndArrayBinding
import com.dalvaza.installer.model.data.ChangeMicroData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.EnInverter
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceListViewModel
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity
import com.google.gson.GsonBuilder
import timber.log.Timber

class MicroInverterAndArrayFragment : EnvoyBaseFragment() {

    /**
     * Assigned in onCreateView, so every method that reads it must run after the view exists.
     */
    private lateinit var binding: FragmentMicroInverterAndArrayBinding
    private var deviceListViewModel: DeviceListViewModel? = null
    /**
     * Stays null until onViewCreated, and outside code can read it but not replace it.
     */
    var viewModel: MicroInverterAndArrayViewModel? = null
        private set
    private var refreshListener: RefreshListener? = null

    private lateinit var system: EnSystem
    /**
     * These three flags are set only by newInstance and are read once in onViewCreated to choose
     * the first page or screen to show.
     */
    private var navigateToArrayFragment: Boolean = false
    private var shouldOpenArrayBuilder: Boolean = false
    private var isMoveMicros: Boolean = false
    /**
     * Only the first handleVisibilityChange forces a reload with a loader, and later calls fetch
     * without forcing.
     */
    private var isLoaderRequired = true
    /**
     * Set when the array builder returns from the add-device flow and consumed the next time page
     * 0 is selected.
     */
    var shouldFetchLatestMicrosData = false
    var fetchDataListener: MicroInverterFetchDataListener? = null
    /**
     * Only the system is stored in arguments, so a fragment rebuilt by the framework keeps this -1
     * and the default flags.
     */
    private var envoyIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshListener = RefreshListener()
        // The system may already be set by newInstance, and otherwise the "SYSTEM" argument must
        // be present because onViewCreated reads the system.
        if (!::system.isInitialized) {
            arguments?.let { args ->
                if (args.containsKey("SYSTEM")) {
                    args.getParcelable<EnSystem>("SYSTEM")?.let {
                        system = it
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMicroInverterAndArrayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both view models use this fragment as their owner, not the activity, so they are not
        // shared with sibling fragments.
        deviceListViewModel = ViewModelProvider(this).get(DeviceListViewModel::class.java)
        viewModel = ViewModelProvider(this).get(MicroInverterAndArrayViewModel::class.java)

        binding.tabInvertersAndArrays.setupWithViewPager(binding.vpInvertersAndArrays)
        val navTitle = getString(R.string.micro_inverter_and_arrays)
        updateNavigationBar(navTitle)

        // The system is handed over before the observers are registered below.
        deviceListViewModel?.updateSystemData(system)
        setLoadingAndConnectivityObservers()
        setDeviceListObserver()
        setMicroInverterSummaryAndArrayObservers()

        // This list fixes the positions that getChildFragment relies on, and new child instances
        // are built each time the view is created.
        binding.vpInvertersAndArrays.adapter = MicroInverterAndArrayAdapter(
            childFragmentManager, listOf(
                Pair(MicroInverterFragment.newInstance(system, envoyIndex), getString(R.string.micro_inverters)),
                Pair(ArraysFragment.newInstance(system), getString(R.string.array))
            )
        )

        // Cases: navigate without moving opens page 1 and then the builder if requested, navigate
        // while moving pushes a move-mode ArraysFragment onto MainActivity, and otherwise only the
        // builder may open.
        if (navigateToArrayFragment) {
            if (isMoveMicros.not()) {
                switchToArrays()
                if (shouldOpenArrayBuilder) {
                    launchArrayBuilder()
                }
            } else {
                (activity as? MainActivity)?.addFragment(
                    ArraysFragment.newInstance(system, isMoveMicros = isMoveMicros),
                    true,
                    true
                )
            }
        } else if (shouldOpenArrayBuilder) {
            launchArrayBuilder()
        }

        // Sets the first ribbon state from the stored AP-mode serial, which counts as connected
        // unless it equals "NA". The isPhoneEnvoyConnected observer updates it later.
        binding.connectionRibbonView.updateStatus(SiteDataManager.getInstance().apModeEnvoySN != "NA")

        binding.vpInvertersAndArrays.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Refetches once on returning to page 0 and clears the flag so later swipes don't
                // refetch.
                if (position == 0 && shouldFetchLatestMicrosData) {
                    fetchDataListener?.fetchLatestData()
                    shouldFetchLatestMicrosData = false
                }
            }
        })
    }

    // Page 0 holds the micro inverters, page 1 the arrays
    private fun getChildFragment(position: Int): Fragment? {
        // Returns null if the adapter is missing or of another type, and callers use safe casts,
        // so a mismatch makes their update a no-op.
        return (binding.vpInvertersAndArrays.adapter as? MicroInverterAndArrayAdapter)?.getItem(position)
    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        fetchDevices(isLoaderRequired)
        isLoaderRequired = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 223 matches the request code used in launchArrayBuilder. If the builder came from the
        // add-device flow, the flag is cleared, a forced refresh runs and page 0 is marked for a
        // refetch. Otherwise an unforced fetch runs.
        if (requestCode == 223) {
            if (SiteDataManager.getInstance().arrayBuilderFromAddDeviceFragment) {
                SiteDataManager.getInstance().arrayBuilderFromAddDeviceFragment = false
                shouldFetchLatestMicrosData = true
                onMicroInverterRefresh()
            } else fetchDevices()
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // The arrays page decides on the builder button, and then devices are refetched unforced.
        showArrayBuilderButton(isConnected, tag)
        fetchDevices()
    }

    /**
     * Returns false when the view model or its current value is null.
     */
    fun isApModeConnected() = deviceListViewModel?.isPhoneEnvoyConnected()?.value ?: false

    fun switchToArrays() {
        binding.vpInvertersAndArrays.currentItem = 1
    }

    companion object {

        /**
         * The flags go straight into fields, and only the system is also written to arguments.
         */
        fun newInstance(
            system: EnSystem,
            navigateToArrayFragment: Boolean,
            isMoveMicros: Boolean,
            shouldOpenArrayBuilder: Boolean = false,
            envoyIndex: Int,
        ): MicroInverterAndArrayFragment {
            val fragment = MicroInverterAndArrayFragment()
            fragment.system = system
            fragment.navigateToArrayFragment = navigateToArrayFragment
            fragment.shouldOpenArrayBuilder = shouldOpenArrayBuilder
            fragment.isMoveMicros = isMoveMicros
            fragment.envoyIndex = envoyIndex
            fragment.arguments = Bundle().apply {
                putParcelable("SYSTEM", system)
            }
            return fragment
        }
    }

    private fun setDeviceListObserver() {
        // Only EnInverter entries pass the filter, and a null list stays null.
        deviceListViewModel?.deviceList?.observe(viewLifecycleOwner) { onDeviceListChanged(it?.filterIsInstance<EnInverter>()) }
    }

    fun fetchDevices(isForceRequest: Boolean = false) {
        deviceListViewModel?.getDevices(DeviceType.MICRO_INVERTERS, isForceRequest)
    }

    private fun launchArrayBuilder() {
        val launchIntent = Intent(activity, ArrayBuilderActivity::class.java)
        launchIntent.putExtra("MICROINVERTERS", true)
        launchIntent.putExtra("SYSTEM", system)
        launchIntent.putExtra("from_device_array", true)
        startActivityForResult(launchIntent, 223)
    }


    /**
     * Wiring: device loading drives the micro page's loading state, phone-to-envoy connection
     * drives the ribbon, the second view model's loading drives the error dialog, and networkError
     * reruns the assignment check.
     */
    private fun setLoadingAndConnectivityObservers() {
        deviceListViewModel?.apply {
            loading.observe(viewLifecycleOwner) { setDeviceRefreshStatus(it) }
            isPhoneEnvoyConnected().observe(viewLifecycleOwner) { onPhoneEnvoyConnectedChange(it) }
        }
        viewModel?.apply {
            loading.observe(viewLifecycleOwner) { showEnvoyErrorDialog(it) }
            networkError.observe(viewLifecycleOwner) { setEnvoyInfoUpdatedObserver(it) }
        }
    }


    private fun setMicroInverterSummaryAndArrayObservers() {
        viewModel?.apply {
            arrays.observe(viewLifecycleOwner) { setArraysListObserver(it) }
            microInverters.observe(viewLifecycleOwner) { setMicroInverterListObserver(it) }
        }
    }

    private fun setEnvoyInfoUpdatedObserver(it: String?) {
        val microInverterFragment = getChildFragment(0)
        // The child must be attached before its assignment and details are refreshed.
        if (microInverterFragment is MicroInverterFragment && microInverterFragment.isAdded) {
            microInverterFragment.apply {
                checkAssignment(system.arrays, system)
                updateInverterDetails()
            }
        }
    }

    private fun showEnvoyErrorDialog(errorMessage: String?) {
        // The dialog is shown with the message only when no envoyInfo is stored and the message is
        // non-null. In every other case showDialog gets false.
        if (SiteDataManager.getInstance().envoyInfo == null) {
            DialogUtils.showDialog(activity, errorMessage != null, errorMessage)
        } else DialogUtils.showDialog(activity, false)
    }

    private fun setDeviceRefreshStatus(loading: String?) {
        val microInverterFragment = getChildFragment(0)
        if (microInverterFragment is MicroInverterFragment) {
            microInverterFragment.onLoading(loading)
        }
    }

    private fun onPhoneEnvoyConnectedChange(it: Boolean?) {
        (getChildFragment(0) as? MicroInverterFragment)?.onPhoneEnvoyConnected()
        // A null value counts as disconnected.
        binding.connectionRibbonView.updateStatus(it == true)
        (getChildFragment(0) as? MicroInverterFragment)?.refreshApModeStatus(isApModeConnected())
    }

    private fun setArraysListObserver(it: ArrayList<EnArray>?) {
        // Any failure while updating either page is logged and ignored, so the observer keeps
        // running.
        try {
            (getChildFragment(1) as? ArraysFragment)?.updateArraysList(it)
            (getChildFragment(0) as? MicroInverterFragment)?.checkAssignment(it, system)
        } catch (e: Throwable) {
            Timber.i("Updating arrays is failed")
        }
    }

    private fun setMicroInverterListObserver(it: List<EnInverter>?) {
        // A null list is ignored, and a non-null list is not passed on. It only makes an attached
        // micro page reload its own details.
        it?.let {
            (getChildFragment(0) as? MicroInverterFragment)?.apply {
                if (isAdded) {
                    updateInverterDetails()
                }
            }
        }
    }

    private fun onDeviceListChanged(deviceList: List<EnInverter>?) {
        // A null list is skipped. Otherwise the summary fetch starts, the system's inverters are
        // replaced, and page 0 is notified. For example, an empty result stores a new empty list,
        // and three inverters are stored as that same list.
        deviceList?.let {
            viewModel?.fetchMicroInvertersData(system.systemId)
            system.inverters = if (it.isEmpty()) arrayListOf() else it as ArrayList<EnInverter>
            (getChildFragment(0) as? MicroInverterFragment)?.notifyDataUpdate()
        }
    }

    private fun showArrayBuilderButton(isConnected: Boolean, tag: NetworkCallbackState) {
        (getChildFragment(1) as? ArraysFragment)?.onConnectivityChange(isConnected, tag)
    }

    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        binding.tbMicroInverters.apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { onNavigateBackClicked() }
        }
    }

    private fun onNavigateBackClicked() {
        activity?.onBackPressed()
    }

    /**
     * Always forces the request, unlike fetchDevices' default.
     */
    fun onMicroInverterRefresh() {
        Timber.i("Micro Inverter refresh")
        deviceListViewModel?.getDevices(DeviceType.MICRO_INVERTERS, true)
    }

    fun onMoveNonEnsembleDevice(
        envoyIndex: Int,
        selectedEnvoySerialNumber: String?,
        deviceList: ArrayList<ChangeMicroData>,
        deviceType: DeviceType
    ) {
        // Uses the fragment's current system, which the broadcast receiver may have replaced.
        viewModel?.moveDeviceToDifferentEnvoy(
            system,
            envoyIndex,
            selectedEnvoySerialNumber,
            deviceList,
            deviceType
        )
    }

    /**
     * Unregistering here pairs with onResume, so broadcasts reach only a resumed fragment.
     */
    override fun onPause() {
        super.onPause()
        context?.let { context ->
            refreshListener?.let {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let { context ->
            refreshListener?.let {
                LocalBroadcastManager.getInstance(context)
                    .registerReceiver(it, IntentFilter("FETCH_SYSTEM_STATUS_FINISHED"))
            }
        }
        // The visibility refresh runs only when this fragment is on top.
        if (isFragmentOnTop()) handleVisibilityChange()
    }

    /**
     * Declared inner so it can replace the outer system. Devices are refetched even when the
     * intent has no "EN_SYSTEM" extra.
     */
    inner class RefreshListener : BroadcastReceiver() {
        override fun onReceive(p0: Context?, intent: Intent?) {
            intent?.let {
                if (it.hasExtra("EN_SYSTEM")) {
                    val gson = GsonBuilder().serializeNulls().create()
                    // If parsing fails, the exception is logged and the previous system is kept.
                    try {
                        system = gson.fromJson(it.getStringExtra("EN_SYSTEM"), EnSystem::class.java)
                    } catch (e: Exception) {
                        Timber.i("MicroInverterAndArrayFragment RefreshListener exception -> %s", e)
                    }
                }
            }
            // The view model gets the system, either the one just replaced or the old one, before
            // the unforced fetch.
            deviceListViewModel?.updateSystemData(system)
            fetchDevices()
        }
    }
}
