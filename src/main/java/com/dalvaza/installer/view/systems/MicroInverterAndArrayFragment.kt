/*
 * Shows one energy system's micro inverters and arrays as two pager tabs and keeps both tabs in
 * step with view model data. onViewCreated wires observers on two view models, then installs the
 * pager adapter whose fragment list getChildFragment indexes by the TAB constants. Device-list,
 * connectivity and array updates each reach into the tab fragments to reassign, refill and redraw
 * their lists. The shared system is set before the view is built, either by the caller or from the
 * "SYSTEM" argument. A local broadcast that is registered only while the fragment is resumed can
 * replace the system and trigger a new device fetch.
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
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Inverter
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.EnvoyWithArrayAdapter
import com.dalvaza.installer.view.adapter.MicroInverterAndArrayAdapter
import com.dalvaza.installer.view.adapter.MicroInverterListAdapter
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.viewmodel.DeviceListViewModel
import com.dalvaza.installer.viewmodel.MicroInverterAndArrayViewModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import timber.log.Timber

class MicroInverterAndArrayFragment: EnvoyBaseFragment() {
    /**
     * Must be assigned before onViewCreated runs, because it is read there without a check;
     * onCreate fills it from the "SYSTEM" argument only when the caller has not already set it.
     */
    lateinit var system: EnSystem
    private lateinit var viewModel: MicroInverterAndArrayViewModel
    private var deviceListViewModel: DeviceListViewModel? = null
    private var refreshListener: RefreshListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so it lives as long as this fragment does, not as long as the
        // hosting activity.
        deviceListViewModel = ViewModelProviders.of(this).get(DeviceListViewModel::class.java)
        view.findViewById<TabLayout>(R.id.tabInvertersAndArrays).setupWithViewPager(
            view.findViewById(
                R.id.vpInvertersAndArrays
            ))
        view.findViewById<CustomToolbar>(R.id.tbMicroInverters).apply {
            addHeaderTitles(getString(R.string.micro_inverter_and_arrays), null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        viewModel = ViewModelProvider(this).get(MicroInverterAndArrayViewModel::class.java)
        // Publishes the current system into the repository's LiveData, so the device list works
        // against the same system this fragment shows.
        deviceListViewModel?.repo?.systemData?.value = system

        // Array updates go to both tabs: the arrays tab redraws its list and the micro inverter
        // tab rechecks its assignments. Any exception is only logged, so a half-built tab cannot
        // crash the screen.
        viewModel.arrays.observe(viewLifecycleOwner,  {
            try {
                getChildFragment(TAB_DIGITAL_TWIN)?.run {
                    when(this) {
                        is ArraysFragment -> this.updateArraysList(it)
                    }
                }
                getChildFragment(TAB_MICROINVERTERS)?.run {
                    when(this) {
                        is MicroInverterFragment -> this.checkAssignment(it, system)
                    }
                }
            } catch (t: Throwable) {
                Timber.i("Updating arrays is failed")
            }
        })
        // This observer gets 0 and the device-list loading observer gets 1, so one observer class
        // can handle both sources.
        viewModel.loading.observe(viewLifecycleOwner,  MicroInverterAndArrayLoadingObserver(0, this))

        // On a network error, redo the micro inverter assignment from the current system arrays
        viewModel.networkError.observe(viewLifecycleOwner,  {
            getChildFragment(TAB_MICROINVERTERS)?.let {
                when(it) {
                    is MicroInverterFragment -> {
                        // Skips the update when the tab fragment is no longer attached, because it
                        // calls getString and touches its views.
                        if (it.isAdded) {
                            it.checkAssignment(system.arrays, system)
                            it.system.inverters?.let { inverters ->
                                it.inverters.clear()
                                it.inverters.addAll(inverters)
                                it.refreshMicroinvertersList()
                            }
                            it.showHideError(it.getString(R.string.no_micro_inverters_available))
                        }
                    }
                }
            }
        })

        deviceListViewModel?.deviceList?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The new device list replaces the system's inverters, but the tab below is
                // refilled from the SiteDataManager site instead. If that site is null, the tab's
                // list is left empty after the clear.
                system.inverters = it as ArrayList<Inverter>
                (getChildFragment(TAB_MICROINVERTERS) as? MicroInverterFragment)?.let {
                    it.updateAddMoreDeviceViewVisibility()
                    SiteDataManager.getInstance().site?.let { enSystem ->
                        it.checkAssignment(enSystem.arrays, enSystem)
                    }
                    // Clearing before adding keeps repeated updates from stacking duplicate
                    // entries.
                    it.inverters.clear()
                    SiteDataManager.getInstance().site?.inverters?.let { inverters ->
                        it.inverters.addAll(inverters)
                    }
                    it.refreshMicroinvertersList()
                }
            }
        })
        deviceListViewModel?.loading?.observe(viewLifecycleOwner, MicroInverterAndArrayLoadingObserver(1, this))
        // Runs on every connectivity change and refreshes the pull-to-refresh state, the status
        // ribbon and the list adapter's AP-mode flag and data.
        deviceListViewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner,  {
            getChildFragment(TAB_MICROINVERTERS)?.let {
                when (it) {
                    is MicroInverterFragment -> {
                        if (it.view?.findViewById<ReloadFrameLayout?>(R.id.layoutPullToRefresh) != null)
                            it.updatePullToRefresh(it.view?.findViewById(R.id.layoutPullToRefresh)!!)
                    }
                }
            }

            // The ribbon is shown only when at least one envoy exists; for example, null envoys
            // count as 0, which gives GONE.
            requireView().findViewById<TextView>(R.id.tvSelroBexStatus).visibility = if((system.envoys?.size ?: 0) > 0) {
                requireView().findViewById<TextView>(R.id.tvSelroBexStatus).updateEnvoyStatusRibbon(it == true)
                View.VISIBLE
            }else {
                View.GONE
            }
            getChildFragment(TAB_MICROINVERTERS)?.let {
                when (it) {
                    is MicroInverterFragment -> {
                        val apMode = isApModeConnected()
                        // With an ensemble envoy and two or more envoys, the list is grouped by
                        // envoy through EnvoyWithArrayAdapter; otherwise it is a flat inverter
                        // list. Each safe cast quietly does nothing if the RecyclerView holds the
                        // other adapter type.
                        if (it.system.ensembleEnvoy != null && (it.system.envoys?.size ?: 0) > 1) {
                            val arrayListEnvoyMicro = SystemUtils.getArraysAndMicrosAssignedToEnvoy(it.system, it.system.arrays, it.inverters)
                            (it.view?.findViewById<RecyclerView?>(R.id.rvMicroInverters)?.adapter as? EnvoyWithArrayAdapter)?.apMode = apMode
                            (it.view?.findViewById<RecyclerView?>(R.id.rvMicroInverters)?.adapter as? EnvoyWithArrayAdapter)?.data = arrayListEnvoyMicro

                        } else {
                            (it.view?.findViewById<RecyclerView?>(R.id.rvMicroInverters)?.adapter as? MicroInverterListAdapter)?.apMode = apMode
                            (it.view?.findViewById<RecyclerView?>(R.id.rvMicroInverters)?.adapter as? MicroInverterListAdapter)?.data = it.inverters
                        }
                        it.view?.findViewById<RecyclerView?>(R.id.rvMicroInverters)?.adapter?.notifyDataSetChanged()
                    }
                }
            }
        })

        (view.findViewById<ViewPager>(R.id.vpInvertersAndArrays)).adapter = MicroInverterAndArrayAdapter(
            childFragmentManager, listOf(
                Pair(MicroInverterFragment().apply {
                    // The micro inverter tab gets the system both as a field and as a parcelable
                    // argument; the arrays tab only gets the field.
                    this.system = this@MicroInverterAndArrayFragment.system
                    arguments = Bundle().apply {
                        putParcelable("SYSTEM", system)
                    }
                }, getString(R.string.micro_inverters)),
                Pair(ArraysFragment().apply {
                    this.system = this@MicroInverterAndArrayFragment.system
                    isMoveMicros = false
                    launchArrayBuilder = false
                }, getString(R.string.array))
            ))

    }

    override fun onConnectivityChange(isPhoneEnvoyConnected: Boolean) {
        // The arrays tab handles the connectivity change first, and then the micro inverter list
        // is fetched again.
        getChildFragment(TAB_DIGITAL_TWIN)?.run {
            when(this) {
                is ArraysFragment -> this.onConnectivityChange(isPhoneEnvoyConnected)
            }
        }
        fetchDevices()
    }

    fun fetchDevices() {
            deviceListViewModel?.getDevices(DeviceType.MICRO_INVERTERS, false)
    }

    fun isApModeConnected():Boolean {
        // True only when the LiveData holds a Boolean equal to true; a null or unset value gives
        // false.
        return deviceListViewModel?.isPhoneEnvoyConnected?.value is Boolean && (deviceListViewModel?.isPhoneEnvoyConnected?.value as Boolean)
    }

    fun getChildFragment(position: Int): Fragment? {
        // Looks the fragment up in the pager adapter's own list by tab index, not through the
        // fragment manager. requireView throws if it is called while no view exists.
        return ((requireView().findViewById<ViewPager>(R.id.vpInvertersAndArrays)?.adapter) as? MicroInverterAndArrayAdapter)?.fragmList?.get(position)?.first
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once here, so onResume and onPause register and unregister the same receiver
        // instance.
        refreshListener = RefreshListener()
        if(!::system.isInitialized) {
            arguments?.let {
                if(it.containsKey("SYSTEM")) {
                    val bundleBusketSystem = it.getParcelable<EnSystem>("SYSTEM")
                    bundleBusketSystem?.let {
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
    ): View? {
        return inflater.inflate(R.layout.fragment_micro_inverter_and_array, container, false)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Fetches devices on every visibility-hint change, whether the hint is true or false.
        fetchDevices()
    }

    /**
     * A broadcast can carry a JSON "EN_SYSTEM" extra that replaces the system. The system is
     * republished and devices are fetched again even when that extra is missing.
     */
    inner class RefreshListener : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (it.hasExtra("EN_SYSTEM")) {
                    system = Gson().fromJson(it.getStringExtra("EN_SYSTEM"), EnSystem::class.java)
                }}
            deviceListViewModel?.repo?.systemData?.value = system
            fetchDevices()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshListener?.let {
            context?.let { context ->
                LocalBroadcastManager.getInstance(
                    context
                ).registerReceiver(
                        it, IntentFilter(
                        "REFRESH_MI_ARRAY"
                    )
                )
            }
        }
    }

    override fun onPause() {
        // Unregistering here means "REFRESH_MI_ARRAY" broadcasts sent while the fragment is paused
        // are not received.
        super.onPause()
        refreshListener?.let {
            context?.let { context ->
                LocalBroadcastManager.getInstance(
                    context
                ).unregisterReceiver(
                        it
                    )
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The pager list is built microinverters first and arrays second, so these indices must
         * match that order.
         */
        const val TAB_DIGITAL_TWIN = 1
        const val TAB_MICROINVERTERS = 0

    }
}
