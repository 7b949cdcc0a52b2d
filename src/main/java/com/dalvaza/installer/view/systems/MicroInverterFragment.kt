/*
 * Shows a system's microinverters in a RecyclerView and manages three banners that prompt the
 * installer to add, assign or move microinverters. The fragment holds the current system and a
 * mutable inverters list. onCreate takes the system from the "SYSTEM" argument, and onViewCreated
 * picks one of two adapters: an envoy-grouped adapter when the system has an ensemble envoy and
 * more than one envoy, otherwise a flat list. onResume and checkAssignment reload the list from
 * the system. Pull-to-refresh and the array-builder round trip hand the reload to the parent
 * fragment, MainActivity or SiteDataManager.
 */
package com.dalvaza.installer.view.systems


import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Array
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Inverter
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.EnvoyWithArrayAdapter
import com.dalvaza.installer.view.adapter.MicroInverterListAdapter
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class MicroInverterFragment : EnvoyBaseFragment() {

    /**
     * Must be set before onViewCreated or onResume runs, either from arguments or by
     * checkAssignment; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var system: EnSystem
    /**
     * This same list instance is passed to MicroInverterListAdapter, so clearing and refilling it
     * changes what that adapter shows once notifyDataSetChanged is called.
     */
    val inverters = ArrayList<Inverter?>()


    /**
     * Request code 122 matches launchArrayBuilderActivity, and other codes are ignored. The site
     * is read with !!, so this throws if SiteDataManager has no site cached. The list itself is
     * not rebuilt here; onResume does that when the fragment returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from ArrayBuilderActivity
        if (requestCode == 122) {
            val site = SiteDataManager.getInstance().site!!
            system = site
            val systemId = site.systemId
            (activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A system assigned before onCreate is kept, and the argument is not read.
        if (!this::system.isInitialized) {
            if (arguments != null &&
                requireArguments().containsKey("SYSTEM")
            ) {
                // If the parcelable is missing or null, system stays uninitialized.
                requireArguments().getParcelable<EnSystem>(
                    "SYSTEM"
                )
                    ?.let { system = it }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_micro_inverter, container, false)
    }

    override fun onConnectivityChange(connected: Boolean) {}

    /**
     * Clearing first drops the entries onViewCreated already appended, so the list matches
     * system.inverters exactly. Both branches pass the same message because showHideError decides
     * on its own whether the error is visible.
     */
    override fun onResume() {
        super.onResume()
        val systemInverters = system.inverters
        if (systemInverters != null) {
            inverters.clear()
            inverters.addAll(systemInverters)
            refreshMicroinvertersList()
            showHideError(getString(R.string.no_micro_inverters_available))
        } else {
            showHideError(getString(R.string.no_micro_inverters_available))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutPullToRefresh = view.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        updatePullToRefresh(layoutPullToRefresh)
        // This appends without clearing; the onResume that follows clears and refills the list, so
        // no duplicates remain after resume.
        system.inverters?.let { inverters.addAll(it) }

        val rvMicroInverters = view.findViewById<RecyclerView>(R.id.rvMicroInverters)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        rvMicroInverters.layoutManager = layoutManager
        val parentFragment = parentFragment
        // This is true only when the parent is MicroInverterAndArrayFragment and reports AP mode;
        // both adapters receive it.
        val apModeConnected =
            parentFragment is MicroInverterAndArrayFragment && parentFragment.isApModeConnected()
        // The elvis binds tighter than the comparison, so a null envoy list counts as 0. For
        // example, an ensemble envoy with 2 envoys uses the grouped adapter, and with 1 envoy the
        // flat list.
        if (system.ensembleEnvoy != null && system.envoys?.size ?: 0 > 1) {
            val envoys = SystemUtils.getArraysAndMicrosAssignedToEnvoy(
                system,
                system.arrays,
                inverters
            )
            // The callback receives the tapped microinverter and pushes its detail fragment
            // through MainActivity.
            rvMicroInverters.adapter = EnvoyWithArrayAdapter(
                envoys, apModeConnected
            ) {
                (activity as MainActivity)
                    .addFragment(
                        MicroInverterDetailFragment.newInstance(system, it), true, true
                    )
            }
        } else {
            rvMicroInverters.adapter = MicroInverterListAdapter(
                inverters, View.OnClickListener {
                    // Rows carry their Inverter in the view tag, and a click on a view without one
                    // does nothing.
                    if (it.tag is Inverter) {
                        val micro: Inverter = it.tag as Inverter
                        (activity as MainActivity)
                            .addFragment(
                                MicroInverterDetailFragment.newInstance(system, micro),
                                true, true
                            )
                    }
                }, apModeConnected
            )
        }

        val reloadFrameLayout = view.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        // Refreshing only asks the parent's view model to fetch microinverters again. Nothing
        // happens when the parent is a different type or has no view model.
        reloadFrameLayout.setRefreshListener {
            val fragment =
                this@MicroInverterFragment.parentFragment as? MicroInverterAndArrayFragment
            if (fragment != null) {
                val viewModel = fragment.deviceListViewModel
                viewModel?.getDevices(DeviceType.MICRO_INVERTERS, true)
            }
        }
    }


    /**
     * This mirrors the adapter choice in onViewCreated. Because of the as? casts, data is assigned
     * only when the installed adapter matches the current branch, but notifyDataSetChanged runs
     * either way. Nothing happens when the view is gone.
     */
    fun refreshMicroinvertersList() {
        if (system.ensembleEnvoy != null && system.envoys?.size ?: 0 > 1) {
            val envoys = SystemUtils.getArraysAndMicrosAssignedToEnvoy(
                system,
                system.arrays,
                inverters
            )
            (view?.findViewById<RecyclerView>(R.id.rvMicroInverters)?.adapter as? EnvoyWithArrayAdapter)?.data =
                envoys
        } else {
            (view?.findViewById<RecyclerView>(R.id.rvMicroInverters)?.adapter as? MicroInverterListAdapter)?.data =
                inverters
        }
        view?.findViewById<RecyclerView>(R.id.rvMicroInverters)?.adapter?.notifyDataSetChanged()
    }

    /**
     * All three banners are hidden first, then the system and list are replaced.
     * updateAddMoreDeviceViewVisibility may then show addMoreDevice, and the assign and move
     * banners are considered only if it stayed hidden and arrays is non-null. requireView throws
     * if the fragment has no view.
     */
    fun checkAssignment(arrays: ArrayList<Array?>?, newSystem: EnSystem) {
        requireView().findViewById<View>(R.id.addMoreDevice).visibility = View.GONE
        requireView().findViewById<View>(R.id.assignDevices).visibility = View.GONE
        requireView().findViewById<View>(R.id.moveMicroInverters).visibility = View.GONE
        system = newSystem
        inverters.clear()
        system.inverters?.let { inverters.addAll(it) }
        refreshMicroinvertersList()
        val rvDeviceArray = requireView().findViewById<RecyclerView>(R.id.rvDeviceArray)
        // If rvDeviceArray is not in this layout, findViewById returns null and the step is
        // skipped.
        if (rvDeviceArray != null && rvDeviceArray.adapter != null) {
            rvDeviceArray.adapter!!.notifyDataSetChanged()
        }
        updateAddMoreDeviceViewVisibility()

        arrays?.let {
            // A set counts each serial number once even if several modules repeat it; null and
            // empty serials are skipped.
            val macs = HashSet<String>()
            for (j in it.indices) {
                val array = it[j]
                val modules = array?.modules ?: ArrayList()
                for (k in modules.indices) {
                    val module = modules[k]
                    if (module != null && module.serialNum != null && !TextUtils.isEmpty(
                            module.serialNum
                        )
                    ) {
                        macs.add(module.serialNum!!)
                    }
                }
            }


            // Only counts are compared, not serials. With 10 inverters and 7 distinct serials,
            // devices is 3. With 12 serials it is clamped to 0. With no serials, all 10 count.
            var devices: Int
            if (macs.isEmpty()) {
                devices = newSystem.inverters?.size ?: 0
            } else {
                val siteInvSize = newSystem.inverters?.size ?: 0
                devices = if (macs.size >= siteInvSize) {
                    0
                } else {
                    siteInvSize - macs.size
                }
            }

            if (requireView().findViewById<View>(R.id.addMoreDevice).visibility == View.GONE) {
                if (devices > 0) {
                    // With an ensemble envoy or at most one envoy, the move banner is shown and
                    // opens ArrayBuilderActivity. Otherwise the assign banner shows the count in
                    // plural form.
                    val shouldAssignDevices = newSystem.ensembleEnvoy != null || (newSystem.envoys?.size ?: 0) <= 1
                    if (shouldAssignDevices) {
                        requireView().findViewById<View>(R.id.moveMicroInverters).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.tvMoveMicroInverters)
                            .setOnClickListener {
                                launchArrayBuilderActivity()
                            }
                    } else {
                        requireView().findViewById<View>(R.id.assignDevices).visibility =
                            View.VISIBLE
                        (requireView().findViewById<View>(R.id.assignDevices)
                            .findViewById<View>(R.id.tvDeviceTitle) as TextView).text =
                            getString(
                                R.string.s_can_be_assigned,
                                resources.getQuantityString(
                                    R.plurals.number_of_microinverters_assigned,
                                    devices,
                                    devices
                                )
                            )
                        requireView().findViewById<View>(R.id.assignDevices)
                            ?.findViewById<TextView>(R.id.tvScanDevice)?.text = getString(
                            R.string.string_place_holder, resources.getQuantityString(
                                R.plurals.tap_here_to_assign_it_them,
                                devices,
                                devices
                            )
                        )
                        // Tapping switches the parent's ViewPager to page 1. The view found there
                        // is cast to ViewPager without a check.
                        requireView().findViewById<View>(R.id.assignDevices)
                            .setOnClickListener {
                                if (parentFragment != null) {
                                    val targetView =
                                        parentFragment as? MicroInverterAndArrayFragment
                                    if (targetView != null) {
                                        val viewPagerInverter =
                                            targetView.requireView().findViewById<View>(
                                                R.id.vpInvertersAndArrays
                                            ) as ViewPager
                                        viewPagerInverter.currentItem = 1
                                    }
                                }
                            }
                    }
                }
            }
        }

    }

    /**
     * A logged-in secondary account gets an access-denied dialog instead. Otherwise
     * ArrayBuilderActivity starts with the MICROINVERTERS flag and the current system under
     * request code 122, which onActivityResult handles.
     */
    private fun launchArrayBuilderActivity() {
        if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
            AlertDialog.Builder(context)
                .setMessage(R.string.access_denied)
                .setPositiveButton(R.string.ok, null)
                .show()
        } else if (getActivity() != null) {
            val intent = Intent(
                getActivity(),
                ArrayBuilderActivity::class.java
            )
            intent.putExtra("MICROINVERTERS", true)
            intent.putExtra("SYSTEM", system)
            startActivityForResult(
                intent,
                122
            )
        }
    }

    /**
     * The cached site from SiteDataManager is preferred over system. The banner shows while
     * expectedPcuCount exceeds the inverter count: for example, 24 expected with 20 present gives
     * 4, and tapping opens AddDeviceSerialNumbersFragment for microinverters. When the banner is
     * shown, the assign and move banners are hidden, which is why checkAssignment tests this
     * banner's visibility.
     */
    fun updateAddMoreDeviceViewVisibility() {

        val site = SiteDataManager.getInstance().site
            ?: system
        val view = this.view?.findViewById<View>(R.id.addMoreDevice)
        if (view != null) {
            view.visibility =
                if (site.expectedPcuCount > (site.inverters?.size ?: 0)) {
                    val micros = site.expectedPcuCount - (site.inverters?.size ?: 0)
                    val tvDeviceTitle: TextView? = view.findViewById(R.id.tvDeviceTitle)
                    tvDeviceTitle?.text = getString(
                        R.string.s_can_be_added,
                        resources.getQuantityString(
                            R.plurals.number_of_microinverters,
                            micros,
                            micros
                        )
                    )
                    val tvScanDevice: TextView? = view.findViewById(R.id.tvScanDevice)
                    tvScanDevice?.setOnClickListener { v: View? ->
                        val activity: Activity? = activity
                        if (activity is MainActivity) {
                            activity.addFragment(
                                AddDeviceSerialNumbersFragment.newInstance(
                                    site,
                                    DeviceType.MICRO_INVERTERS,
                                    false,
                                    true,
                                    false
                                ),
                                true, true
                            )
                        }
                    }
                    requireView().findViewById<View>(R.id.assignDevices).visibility = View.GONE
                    requireView().findViewById<View>(R.id.moveMicroInverters).visibility = View.GONE
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    /**
     * The error is shown only when the flat-list adapter holds an empty list, or when there is no
     * adapter yet. The grouped adapter always hides it. When the list is empty and errorDesc is
     * null, the view is shown with its old text.
     */
    fun showHideError(errorDesc: String?) {
        val tvError: AppCompatTextView? = view?.findViewById(R.id.tvError)
        val adapter: RecyclerView.Adapter<*>? =
            view?.findViewById<RecyclerView>(R.id.rvMicroInverters)
                ?.adapter

        if (adapter != null) {

            val microInverterListAdapter = (adapter as? MicroInverterListAdapter)
            val list: List<*>? = microInverterListAdapter?.data

            if (microInverterListAdapter != null && list != null && list.isEmpty()) {
                tvError?.visibility = View.VISIBLE
                errorDesc?.let {
                    tvError?.text = errorDesc
                } ?: return
            } else {
                tvError?.visibility = View.GONE
                return
            }
        } else {
            tvError?.visibility = View.VISIBLE
            errorDesc?.let {
                tvError?.text = errorDesc
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
