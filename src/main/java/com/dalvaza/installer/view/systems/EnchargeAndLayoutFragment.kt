/*
 * A screen with two ViewPager tabs for one EnSystem: tab 0 lists Encharge devices and tab 1 shows
 * the storage arrays layout. Both tabs receive the same system, read from the "SYSTEM" argument.
 * Two view models feed the screen: EnchargeAndArrayViewModel supplies arrays, and
 * DeviceListViewModel supplies devices and phone connection state. Every observer reaches a tab
 * through getChildFragment by position. Reloads come from visibility changes, connectivity changes
 * and a local "REFRESH_ENCHARGE_ARRAY" broadcast, which is listened for only between onResume and
 * onPause.
 */
package com.dalvaza.installer.view.systems


import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.DeviceListAdapter
import com.dalvaza.installer.view.adapter.MicroInverterAndArrayAdapter
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.viewmodel.DeviceListViewModel
import com.dalvaza.installer.viewmodel.EnchargeAndArrayViewModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import timber.log.Timber

class EnchargeAndLayoutFragment : EnvoyBaseFragment() {
    private var viewModel: EnchargeAndArrayViewModel? = null
    private var deviceListViewModel: DeviceListViewModel? = null
    private var refreshListener: RefreshListener? = null
    private lateinit var system: EnSystem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshListener = RefreshListener()
        // The bundle is read only while system is unset. Callers must pass a non-null "SYSTEM"
        // parcelable, because every later read of system throws
        // UninitializedPropertyAccessException if it was never assigned.
        if (::system.isInitialized.not()) {
            if (arguments != null && requireArguments().containsKey("SYSTEM")) {
                requireArguments().getParcelable<EnSystem>("SYSTEM")?.let {
                    system = it
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_encharge_and_layout_fragment,container,false)

    override fun onPause() {
        super.onPause()
        // Unregisters the receiver that onResume registers, so broadcasts arriving while paused
        // are not handled.
        context?.let { refreshListener?.let { list -> LocalBroadcastManager.getInstance(it).unregisterReceiver(list) } }
    }

    override fun onResume() {
        super.onResume()
        context?.let { refreshListener?.let { list -> LocalBroadcastManager.getInstance(it).registerReceiver(list, IntentFilter("REFRESH_ENCHARGE_ARRAY")) } }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        deviceListViewModel = ViewModelProvider(this).get(DeviceListViewModel::class.java)
            val tabLayout = view.findViewById<TabLayout>(R.id.tabEnchargeAndLayout)
            val viewPager = view.findViewById<ViewPager>(R.id.vpEnchargeAndLayout)
            tabLayout.setupWithViewPager(viewPager)
        val fragTitle = getString(R.string.encharge)
        view.findViewById<CustomToolbar>(R.id.tbEnchargeDetail).apply {
            addHeaderTitles(fragTitle, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        viewModel = ViewModelProvider(this).get(EnchargeAndArrayViewModel::class.java)
        // Publishes the system into the device view model's repository. RefreshListener repeats
        // this after it replaces system.
        deviceListViewModel?.repo?.systemData?.value = system
        viewModel?.let {
            it.arrays.observe(viewLifecycleOwner, Observer {
                // Fetched arrays go to the layout tab (position 1) and are rechecked against the
                // device tab (position 0). Any exception, such as from a missing view or a short
                // fragment list, is only logged.
                try {
                    (getChildFragment(1) as? ArraysFragment)?.updateArraysList(it)
                    (getChildFragment(0) as? EnchargeListFragment)?.checkAssignment(it,system)
                } catch (th: Throwable) {
                    Timber.i("Updating arrays is failed")
                }

            })
            // The loading observer gets index 0 here and index 1 for the device list's loading
            // further down.
            it.loading.observe(viewLifecycleOwner, EnchargeAndLayoutLoadingObserver(0,this))
            // After a network error, the device tab rechecks assignment against the system's own
            // batteryArrays instead of fetched arrays, but only while that tab is attached.
            it.networkError.observe(viewLifecycleOwner, Observer { msg ->
                (getChildFragment(0) as? EnchargeListFragment)?.let { enList ->
                    if(enList.isAdded)
                        enList.checkAssignment(system.batteryArrays,system)
                }
            })
        }
        // Stores the fetched devices on the system. The cast throws if the list is not an
        // ArrayList. The device tab's own list is then rebuilt from the SiteDataManager site, not
        // from these devices. If arrays have not loaded yet, assignment is checked against an
        // empty list.
        deviceListViewModel?.deviceList?.observe(viewLifecycleOwner, Observer {
            it?.let {devices ->
                system.encharges = devices as ArrayList<EnsembleDevice>
                (getChildFragment(0) as? EnchargeListFragment)?.let { encharges ->
                    val arrays = viewModel?.arrays?.value ?: arrayListOf()
                    encharges.updateAddMoreDeviceViewVisibility()
                    SiteDataManager.getInstance().site?.let { site ->
                        encharges.checkAssignment(arrays,site)
                    }
                    encharges.encharges.apply {
                        clear()
                        SiteDataManager.getInstance().site?.let { site ->
                            site.encharges?.let { addAll(it) }
                        }
                    }
                    encharges.view?.findViewById<RecyclerView>(R.id.rvEncharges)?.adapter?.notifyDataSetChanged()
                }
            }
        })
        deviceListViewModel?.loading?.observe(viewLifecycleOwner, EnchargeAndLayoutLoadingObserver(1,this))
        deviceListViewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner, Observer {
            (getChildFragment(0) as? EnchargeListFragment)?.let { inverter ->
                inverter.view?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)?.let { view ->
                    inverter.updatePullToRefresh(view)
                }
            }
            // The status ribbon is shown only when the system has at least one envoy. A null or
            // empty envoys list hides it. A null connection value counts as disconnected.
            requireView().findViewById<TextView>(R.id.tvSelroBexStatus).apply {
                visibility = if (((system?.envoys?.size
                        ?: 0) > 0)
                ) {
                    updateEnvoyStatusRibbon(requireView().findViewById<TextView>(R.id.tvSelroBexStatus), it ?: false)
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            (getChildFragment(0) as? EnchargeListFragment)?.let { fragment ->
                val isPhoneEnvoyConnected = deviceListViewModel?.isPhoneEnvoyConnected?.value ?: false

                (fragment.view?.findViewById<RecyclerView>(R.id.rvEncharges)?.adapter as? DeviceListAdapter)?.isInApMode = isPhoneEnvoyConnected
                // The adapter's isInApMode copies the current connection value, and the redraw
                // applies it to every row.
                fragment.view?.findViewById<RecyclerView>(R.id.rvEncharges)?.adapter?.notifyDataSetChanged()
            }
        })
        // The order in which pairs are added fixes the tab positions: the Encharge list at 0 and
        // arrays at 1. getChildFragment and all the observers above depend on this order.
        val fragments = arrayListOf<Pair<Fragment, String>>()
        val enchargeFrag = EnchargeListFragment().apply {
            this.system= this@EnchargeAndLayoutFragment.system
            arguments = Bundle().apply {
                putParcelable("SYSTEM",this@EnchargeAndLayoutFragment.system)
            }
        }
        val enchargestring = getString(R.string.encharge)
        val arraysFrag = StorageArraysFragment().apply {
            system = this@EnchargeAndLayoutFragment.system
            // This layout tab is created with launchArrayBuilder set to false.
            launchArrayBuilder = false
        }
        val arrstring = getString(R.string.layout_heading)
        fragments.add(Pair(enchargeFrag, enchargestring))
        fragments.add(Pair(arraysFrag, arrstring))
        val adapter = MicroInverterAndArrayAdapter(childFragmentManager,fragments)
        view.findViewById<ViewPager>(R.id.vpEnchargeAndLayout).adapter = adapter
    }

    /**
     * On any connectivity change the layout tab gets showLayoutBuilderButton and the device list
     * is fetched again.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        (getChildFragment(1) as? StorageArraysFragment)?.showLayoutBuilderButton()
        fetchDevices()
    }

    /**
     * Returns the instance held in the pager adapter's list, not a lookup in the fragment manager.
     * It is null when the adapter is unset or of another type. It throws when the view is gone or
     * the position is past the list.
     */
    fun getChildFragment(position: Int): Fragment? {
        var fragm: Fragment? = null
        requireView().findViewById<ViewPager>(R.id.vpEnchargeAndLayout).let { viewPager->
            (viewPager.adapter as? MicroInverterAndArrayAdapter)?.let {
                fragm = it.fragmList[position].first
            }
        }
        return fragm
    }


    fun fetchDevices() {
        deviceListViewModel?.getDevices(DeviceType.ENCHARGE, false)
    }

    /**
     * Runs on every visibility change, whether shown or hidden. It fetches arrays for the system's
     * id and the Encharge devices, so system must already be set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        viewModel?.fetchArrays(system.systemId)
        fetchDevices()
    }
    /**
     * Handles "REFRESH_ENCHARGE_ARRAY" broadcasts.
     */
    inner class RefreshListener : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (it.hasExtra("EN_SYSTEM")) {
                    // An "EN_SYSTEM" extra holds the system as JSON and replaces this fragment's
                    // system. Tab fragments keep the instance they were given. Without the extra,
                    // the current system is published again and devices are still fetched.
                    system = Gson().fromJson(it.getStringExtra("EN_SYSTEM"), EnSystem::class.java)
                }
            }
            deviceListViewModel?.repo?.systemData?.value = system
            fetchDevices()
        }
    }
}
