/*
 * Shows a two-tab pager with an Encharge list tab at position 0 and a layout tab at position 1,
 * both fed by two view models. onViewCreated gets the view models, ties the tabs to the pager,
 * observes their LiveData and then builds the pager adapter. Each observer callback looks up a
 * child fragment by position through getChildFragment and forwards the update to it. The shared
 * system field comes from newInstance or the arguments bundle, and the broadcast receiver can
 * replace it. The receiver is registered only between onResume and onPause, and onResume also
 * starts fresh fetches of arrays and devices.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import com.dalvaza.installer.model.data.devices.Device
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.EnCharge
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceListViewModel
import com.dalvaza.installer.view.systems.daltenor.microinverter.ArraysFragment
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterAndArrayAdapter
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import timber.log.Timber

class EnchargeAndLayoutFragment : EnvoyBaseFragment() {

    /**
     * Set in newInstance or restored in onCreate; any read before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var system: EnSystem
    private var viewModel: EnchargeAndArrayViewModel? = null
    /**
     * Stays -1 unless newInstance sets it; passed unchanged to the list tab.
     */
    private var envoyIndex = -1
    private var refreshListener: RefreshListener? = null
    var deviceListViewModel: DeviceListViewModel? = null
        private set
    private var navigateToArrayFragment = false
    private var shouldOpenArrayBuilder = false

    companion object {
        /**
         * Creates a new Instance of @[EnchargeAndLayoutFragment]
         */
        fun newInstance(
            system: EnSystem,
            envoyIndex: Int,
            navigateToArrayFragment: Boolean = false,
            shouldOpenArrayBuilder: Boolean = false
        ): EnchargeAndLayoutFragment {
            // The fields are assigned directly so the instance is ready before any lifecycle
            // callback runs.
            val enchargeAndLayoutFragment = EnchargeAndLayoutFragment()
            enchargeAndLayoutFragment.system = system
            enchargeAndLayoutFragment.envoyIndex = envoyIndex
            enchargeAndLayoutFragment.navigateToArrayFragment = navigateToArrayFragment
            enchargeAndLayoutFragment.shouldOpenArrayBuilder = shouldOpenArrayBuilder

            // Only the system goes into the bundle; after the framework recreates the fragment,
            // envoyIndex and both navigation flags return to their defaults (-1, false, false).
            val bundle = Bundle()
            bundle.putParcelable("SYSTEM", system)
            enchargeAndLayoutFragment.arguments = bundle

            return enchargeAndLayoutFragment
        }
    }

    private fun updateEncharges(list: List<Device>?) {
        list?.let {
            // The safe cast yields null when the list is not an ArrayList, so system.encharges can
            // become null; the list tab is then refreshed with the current arrays, or an empty
            // list if none have loaded.
            @Suppress("UNCHECKED_CAST")
            system.encharges = it as? ArrayList<EnCharge>
            (getChildFragment(0) as? EnchargeListFragment)?.notifyDataUpdate(
                viewModel?.arrays?.value ?: arrayListOf()
            )
        }
    }

    private fun updateLoading(string: String?) {
        (getChildFragment(0) as? EnchargeListFragment)?.onLoading(
            string
        )
    }

    private fun updatePhoneEnvoyConnected(boolean: Boolean?) {
        (getChildFragment(0) as? EnchargeListFragment)?.onPhoneEnvoyConnected(
            boolean
        )
        // A null status counts as disconnected, since only an exact true turns the ribbon on.
        requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
            .updateStatus(boolean == true)

        (getChildFragment(0) as? EnchargeListFragment)?.refreshApModeStatus(
            this.isApModeConnected()
        )
    }

    private fun updateArrays(list: ArrayList<EnArray>) {
        // Every Throwable is caught and only logged, including the IllegalStateException that
        // requireView throws once the view is gone.
        try {
            (getChildFragment(1) as? ArraysFragment)?.updateArraysList(
                list
            )
            val enchargeFragment =
                getChildFragment(0) as? EnchargeListFragment
            enchargeFragment?.checkAssignment(list, system)
        } catch (t: Throwable) {
            Timber.i("Updating arrays is failed")
        }
    }

    private fun displayError(string: String?) {
        // Without envoy info, the second argument is true only for a non-null message (null gives
        // false, "Timeout" gives true); with envoy info, false is always passed and the message is
        // ignored.
        if (SiteDataManager.getInstance().envoyInfo == null) {
            DialogUtils.showDialog(activity, string != null, string)
        } else {
            DialogUtils.showDialog(activity, false)
        }
    }

    private fun updateBatteryArrays(string: String?) {
        (getChildFragment(0) as? EnchargeListFragment)?.run {
            // Skipped while the list fragment is not attached, so checkAssignment never runs on a
            // detached fragment.
            if (this.isAdded) this.checkAssignment(
                system.batteryArrays,
                system
            )
        }
    }

    private fun showArrayBuilderButton() {
        (getChildFragment(1) as? StorageArraysFragment)?.showLayoutBuilderButton()
    }

    /**
     * Update navigation bar with heading and subHeading
     * @param heading String [Heading Text].
     * @param subHeading String [subHeading Text].
     */
    private fun updateNavigationBar(heading: String, subHeading: String? = null) {
        requireView().findViewById<EnToolbar>(R.id.tbEnchargeDetail).run {
            addHeaderTitles(heading, subHeading)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    /**
     * Both arguments are ignored; any connectivity change refreshes the builder button and
     * refetches devices.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        showArrayBuilderButton()
        fetchDevices()
    }

    /***
     * Lifecycle Methods
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshListener = RefreshListener()
        // When newInstance was used the field is already set; after recreation it is read back
        // from the "SYSTEM" argument, and if that is missing the field stays uninitialized.
        if (!this::system.isInitialized) {
            arguments?.let { bundle ->
                if (bundle.containsKey("SYSTEM")) {
                    bundle.getParcelable<EnSystem>("SYSTEM")?.let { it1 ->
                        system = it1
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
        return inflater.inflate(
            R.layout.fragment_encharge_and_layout_fragment,
            container,
            false
        )
    }

    /**
     * Unregisters the same receiver registered in onResume, so refresh broadcasts are handled only
     * while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        context?.let {
            refreshListener?.let { it1 -> LocalBroadcastManager.getInstance(it).unregisterReceiver(it1) }
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            refreshListener?.let { it1 ->
                LocalBroadcastManager.getInstance(it).registerReceiver(
                    it1,
                    IntentFilter(
                        "REFRESH_ENCHARGE_ARRAY"
                    ).apply {
                        // One filter covers both actions, and onReceive treats them the same way.
                        addAction("REFRESH_ENCHARGE_LIST")
                    })
            }
        }
        // viewModel is assigned in onViewCreated, which Android runs before the first onResume, so
        // this fetch normally runs.
        viewModel?.fetchArrays(system.systemId)
        fetchDevices()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the view model and its LiveData outlive view recreation
        // while observers stay tied to viewLifecycleOwner.
        deviceListViewModel = ViewModelProvider(this).get(DeviceListViewModel::class.java)
        requireView().findViewById<TabLayout>(R.id.tabEnchargeAndLayout).run {
            setupWithViewPager(
                requireView()
                    .findViewById(R.id.vpEnchargeAndLayout)
            )
        }
        updateNavigationBar(getString(R.string.encharge))

        viewModel = ViewModelProvider(this).get(EnchargeAndArrayViewModel::class.java)

        // Gives the system to the device view model before any of its data is observed.
        deviceListViewModel?.updateSystemData(system)
        viewModel?.let {

            // Observer for updating list of arrays
            it.arrays.observe(viewLifecycleOwner, Observer { list ->
                updateArrays(list)
            })

            // Observer for observing loading and updating it on UI
            it.loading.observe(viewLifecycleOwner, Observer { string ->
                displayError(string)
            })

            // Observer re-checking the battery array assignment on network errors
            it.networkError.observe(viewLifecycleOwner, Observer { string ->
                updateBatteryArrays(string)
            })
        }

        deviceListViewModel?.deviceList?.observe(
            viewLifecycleOwner,
            Observer { list -> updateEncharges(list) }
        )

        deviceListViewModel?.loading?.observe(
            viewLifecycleOwner,
            Observer { string -> updateLoading(string) }
        )

        deviceListViewModel?.isPhoneEnvoyConnected?.observe(
            viewLifecycleOwner,
            Observer { boolean -> updatePhoneEnvoyConnected(boolean) }
        )

        // The adapter is set after the observers are added; until then getChildFragment returns
        // null and forwarded updates are silently dropped.
        requireView().findViewById<ViewPager>(R.id.vpEnchargeAndLayout).run {
            adapter = MicroInverterAndArrayAdapter(
                childFragmentManager,
                listOf(
                    EnchargeListFragment.newInstance(
                        system,
                        envoyIndex
                    ) to getString(R.string.encharge),
                    StorageArraysFragment.newInstance(
                        system,
                        shouldOpenArrayBuilder
                    ) to getString(R.string.layout_heading)
                )
            )
        }
        // Opens the layout tab when the caller asked for it.
        if (navigateToArrayFragment)
            switchToArrays()
    }

    private fun getChildFragment(position: Int): Fragment? {
        // Returns whatever the adapter's getItem gives for the position, or null if the pager has
        // no MicroInverterAndArrayAdapter; callers cast the result and skip the update if the type
        // does not match.
        return (requireView().findViewById<ViewPager>(R.id.vpEnchargeAndLayout).adapter as? MicroInverterAndArrayAdapter)?.getItem(
            position
        )
    }

    /**
     *  Fetch Encharge list
     * */
    fun fetchDevices() {
        deviceListViewModel?.getDevices(DeviceType.ENCHARGE)
    }

    fun isApModeConnected(): Boolean {
        // A missing view model or an unset value both count as not connected.
        return deviceListViewModel?.isPhoneEnvoyConnected?.value ?: false
    }

    fun onEnchargeRefresh() {
        // Same request as fetchDevices but with true as the extra argument.
        deviceListViewModel?.getDevices(DeviceType.ENCHARGE, true)
    }

    fun switchToArrays() {
        // Index 1 is the layout tab in the adapter list built in onViewCreated.
        requireView().findViewById<ViewPager>(R.id.vpEnchargeAndLayout).currentItem = 1
    }

    inner class RefreshListener : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (it.hasExtra("EN_SYSTEM")) {
                    // Replaces the shared system with the JSON copy carried by the intent; without
                    // the extra, the current system is kept.
                    system = Gson().fromJson(
                        it.getStringExtra("EN_SYSTEM"),
                        EnSystem::class.java
                    )
                }
            }
            // Runs whether or not the system was replaced, so every matching broadcast pushes the
            // system to the view model and refetches devices.
            deviceListViewModel?.updateSystemData(system)
            fetchDevices()
        }
    }

}
