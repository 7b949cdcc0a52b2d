/*
 * Shows the Encharge devices of an EnSystem in a list, with the very low state-of-charge figure
 * and banners for adding or assigning devices. The system comes from the "SYSTEM" argument in
 * onCreate unless it was set first. onViewCreated fills the adapter's list from system.encharges,
 * and onResume and checkAssignment refill that same list and notify the adapter. The very low SOC
 * value is read from the site in SiteDataManager, then from the saved system in the database, and
 * then defaults to 5. Clicks go through ClickListener with kinds 0, 1 and 2.
 */
package com.dalvaza.installer.view.systems


import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Array
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.Module
import com.dalvaza.installer.model.data.StorageSettings
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.DeviceListAdapter
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class EnchargeListFragment : EnvoyBaseFragment() {

    /**
     * One instance is kept and refilled in place, because it is the list handed to
     * DeviceListAdapter.
     */
    var encharges = ArrayList<EnsembleDevice>()
    /**
     * Must be set before onViewCreated, by the caller or from the arguments in onCreate, or access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var system:EnSystem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_encharge_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pullToRefreshView = requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        updatePullToRefresh(pullToRefreshView)

        // Null encharges leaves the list empty.
        encharges.addAll(system.encharges ?: ArrayList())
        requireView().findViewById<RecyclerView>(R.id.rvEncharges).adapter =
            DeviceListAdapter(encharges, DeviceType.ENCHARGE, ClickListener(0, this))
        requireView().findViewById<RecyclerView>(R.id.rvEncharges).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Pull-to-refresh only does something when the parent is an EnchargeAndLayoutFragment;
        // otherwise the safe cast makes it a no-op.
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).setRefreshListener { (parentFragment as? EnchargeAndLayoutFragment)?.deviceListViewModel?.getDevices(DeviceType.ENCHARGE, true) }

        // A missing database or DAO gives null here, which the fallbacks below absorb.
        val savedSystem = DatabaseHelper.getInstance(requireContext())?.systemDao()?.fetchSystemById(system.systemId)
        var veryLowSoc = SiteDataManager.getInstance().site?.tariff?.storageSettings?.very_low_soc
        // Site has no very low SOC yet: take it from the saved system and fill in the site's storage settings
        if (veryLowSoc == null) {
            // Fallback order is the site's value, then the saved system's value, then 5.
            veryLowSoc = savedSystem?.tariff?.storageSettings?.very_low_soc ?: 5f
            // Builds new settings when the saved system has none. If the first season's first day
            // has more than one period, the first two arguments are "cost_savings" and 0;
            // otherwise they are "self-consumption" and 30. For example, 3 periods gives
            // cost_savings and 0, while a missing tariff counts as 0 periods and gives
            // self-consumption and 30. Nothing is stored if the site or its tariff is null.
            if (savedSystem?.tariff?.storageSettings == null) {
                SiteDataManager.getInstance().site?.tariff?.storageSettings =
                    StorageSettings(
                        if (savedSystem?.tariff?.seasons?.firstOrNull()?.days?.firstOrNull()?.periods?.size ?: 0 > 1)
                            "cost_savings" else "self-consumption",
                        if (savedSystem?.tariff?.seasons?.firstOrNull()?.days?.firstOrNull()?.periods?.size ?: 0 > 1)
                            0f else 30f, veryLowSoc)
            } else {
                // If the site has no settings object, this assignment does nothing.
                SiteDataManager.getInstance().site?.tariff?.storageSettings?.very_low_soc = veryLowSoc
            }
            // The system then shares the site's tariff object, so ClickListener kind 1 passes a
            // system carrying it.
            system.tariff = SiteDataManager.getInstance().site?.tariff
        }
        requireView().findViewById<ConstraintLayout>(R.id.clVeryLowSoc).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvVeryLowSoc)?.text =
            getString(R.string.very_low_soc_number, veryLowSoc.toInt().toString())
        requireView().findViewById<AppCompatTextView>(R.id.tvChange)?.setOnClickListener(ClickListener(1, this))
        requireView().findViewById<AppCompatImageView>(R.id.tvVeryLowSocHelp)?.setOnClickListener(ClickListener(2, this))
    }

    /**
     * Hides both banners, replaces the system and the list, then recomputes the add-more banner.
     */
    fun checkAssignment(parsedString: ArrayList<Array>?, system: EnSystem) {

        requireView().findViewById<View>(R.id.addMoreDevice).visibility = View.GONE
        requireView().findViewById<View>(R.id.assignDevices).visibility = View.GONE
        this.system = system
        val addedSerials = HashSet<String>()
        encharges.clear()
        encharges.addAll(this.system.encharges ?: ArrayList())
        requireView().findViewById<RecyclerView>(R.id.rvEncharges)?.adapter?.notifyDataSetChanged()
        updateAddMoreDeviceViewVisibility()
        // The assign banner is only considered when parsed arrays are given.
        parsedString?.let { arrays: ArrayList<Array> ->
            for (array in arrays) {
                // Distinct, non-empty module serials are collected; the HashSet counts duplicates
                // only once.
                for (module: Module? in array.modules ?: ArrayList()) {
                    module?.let { currentModule ->
                        currentModule.serialNum?.let { if (!android.text.TextUtils.isEmpty(it)) addedSerials.add(it) }
                    }
                }
            }

            // For example, 4 encharges and serials {A, B} leave 2 that can be assigned. With no
            // serials, every encharge counts.
            val numDevicesCanBeAssigned: Int = if (addedSerials.isNotEmpty()) ((system.encharges?.size
                ?: 0) - addedSerials.size) else system.encharges?.size ?: 0
            // The add-more banner takes precedence: the assign banner shows only while add-more
            // stays hidden.
            if (requireView().findViewById<View>(R.id.addMoreDevice).visibility == View.GONE && numDevicesCanBeAssigned > 0) {
                requireView().findViewById<View>(R.id.assignDevices).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.assignDevices).findViewById<TextView>(R.id.tvDeviceTitle).text =
                    getString(
                        R.string.layout_can_be_assigned,
                        resources.getQuantityString(R.plurals.number_of_encharges_assigned, numDevicesCanBeAssigned, numDevicesCanBeAssigned)
                    )
                requireView().findViewById<View>(R.id.assignDevices)?.let { assignDevice -> assignDevice.findViewById<TextView>(R.id.tvScanDevice)?.let { addLayoutDevice -> addLayoutDevice.text = getString(R.string.string_place_holder, resources.getQuantityString(R.plurals.tap_here_to_assign_it_them, numDevicesCanBeAssigned, numDevicesCanBeAssigned)) } }
                requireView().findViewById<View>(R.id.assignDevices).setOnClickListener {
                    // Switches the parent's ViewPager to page 1.
                    if (parentFragment != null) (parentFragment as? EnchargeAndLayoutFragment)?.let { it.requireView().findViewById<ViewPager>(R.id.vpEnchargeAndLayout).currentItem = 1 }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Null encharges keeps the previous list contents.
        system.encharges?.let {
            encharges.clear()
            encharges.addAll(it)
            view?.findViewById<RecyclerView>(R.id.rvEncharges)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the add-more banner when fewer encharges exist than expected, and hides the assign
     * banner while doing so.
     */
    fun updateAddMoreDeviceViewVisibility() {

        // Prefers the site from SiteDataManager over this fragment's system.
        val currentSystem = SiteDataManager.getInstance().site ?: system
        // Skips everything while there is no view or the layout lacks addMoreDevice.
        if (view?.findViewById<View>(R.id.addMoreDevice) != null) {
            requireView().findViewById<View>(R.id.addMoreDevice).visibility =
                if (currentSystem.getExpectedEnchargeCount() > (currentSystem.encharges?.size
                    ?: 0)
                ) {
                    // For example, 6 expected and 4 present gives "2 … can be added".
                    val expectedEnchargesCount = currentSystem.getExpectedEnchargeCount() - (currentSystem.encharges?.size
                        ?: 0)
                    requireView().findViewById<View>(R.id.addMoreDevice).findViewById<TextView>(R.id.tvDeviceTitle).text = getString(
                            R.string.s_can_be_added, resources.getQuantityString(R.plurals.number_of_encharges, expectedEnchargesCount, expectedEnchargesCount)
                        )
                    requireView().findViewById<View>(R.id.addMoreDevice).findViewById<TextView>(R.id.tvScanDevice).setOnClickListener {
                            // Opens serial entry for currentSystem only when hosted by a
                            // MainActivity.
                            if (activity is MainActivity) (activity as MainActivity).addFragment(
                                    AddDeviceSerialNumbersFragment.newInstance(
                                        currentSystem, DeviceType.ENCHARGE, false, true
                                    ), true, true
                                )
                        }
                    requireView().findViewById<View>(R.id.assignDevices).visibility =
                        View.GONE
                    // This is the value assigned to the banner's visibility in this branch.
                    View.VISIBLE
                } else View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onConnectivityChange(isConnected: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A system set before onCreate wins over the argument.
        if (!this::system.isInitialized) {
            arguments?.let { args ->
                if (args.containsKey("SYSTEM"))
                    args.getParcelable<EnSystem>("SYSTEM")?.let { system = it }
            }
        }
    }
}
