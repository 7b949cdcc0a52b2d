/*
 * Shows one system's encharge devices in a RecyclerView and lets a pull-to-refresh gesture ask the
 * parent `EnchargeAndLayoutFragment` to reload. The `encharges` list feeds the
 * `DeviceListAdapter`. `onViewCreated`, `onResume`, `checkAssignment` and `notifyDataUpdate`
 * refill it from a system or the site and then call `notifyDataSetChanged`. `checkAssignment` and
 * `notifyDataUpdate` take the layout arrays and decide whether to show the "add more" prompt or
 * the "assign" prompt. The system comes from `newInstance`, or from the arguments bundle after
 * recreation, and must be set before any view callback runs.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.tariffandstorage.StorageSettings
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Module
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAddedInEmeaRegion
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceListAdapter
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

class EnchargeListFragment : EnvoyBaseFragment() {

    companion object {
        /**
         * Sets the fields for immediate use and also parcels the system under "SYSTEM" so
         * `onCreate` can restore it. `envoyIndex` goes only into the field, not into the
         * arguments.
         */
        fun newInstance(system: EnSystem, envoyIndex: Int) = EnchargeListFragment().apply {
            this.system = system
            this.envoyIndex = envoyIndex
            val args = Bundle()
            args.putParcelable("SYSTEM", system)
            arguments = args
        }
    }

    /**
     * Lateinit, so every lifecycle method that reads it depends on `newInstance` or `onCreate`
     * having assigned it first.
     */
    private lateinit var system: EnSystem
    /**
     * Stays -1 unless `newInstance` set it. It is passed on unchanged to
     * `AddDeviceSerialNumbersFragment`.
     */
    private var envoyIndex: Int = -1
    /**
     * The list is kept as one instance and refilled in place with clear/addAll, followed by
     * `notifyDataSetChanged` on the RecyclerView's adapter.
     */
    private val encharges = ArrayList<EnsembleDevice>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only restores when the field is unset, which happens after the fragment is recreated:
        // the fields start fresh, but the arguments bundle is kept.
        if (!::system.isInitialized && arguments?.containsKey("SYSTEM") == true) {
            arguments?.apply {
                getParcelable<EnSystem>("SYSTEM")?.let {
                    system = it
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_encharge_list, container, false)
    }

    /**
     * The refresh indicator is on for any non-empty text, and off for null or empty text.
     */
    fun onLoading(loading: String?) {
        view?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)?.setRefreshing(
            loading?.isNotEmpty() == true
        )
    }

    override fun onResume() {
        super.onResume()
        // Re-copies the system's encharges so edits made on screens pushed on top appear on
        // return. If `encharges` is null, the list is left as it was.
        if (system.encharges != null) {
            encharges.clear()
            encharges.addAll(system.encharges!!)
            view?.findViewById<RecyclerView>(R.id.rvEncharges)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The button index `i` is not used.
     */
    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * The connection flag is not read. Only the inherited `updatePullToRefresh` is applied to the
     * layout.
     */
    fun onPhoneEnvoyConnected(isConnected: Boolean?) {
        view?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)?.apply {
            updatePullToRefresh(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).apply {
            updatePullToRefresh(this)
        }
        // The list is filled here without clearing first. `onResume` and `checkAssignment` clear
        // before refilling.
        if (system.encharges != null) {
            encharges.addAll(system.encharges!!)
        }
        requireView().findViewById<RecyclerView>(R.id.rvEncharges).apply {
            // The third argument is computed once, when the view is created. It uses the connected
            // envoy serial from preferences, or null when `PreferencesManager.getInstance` returns
            // null.
            adapter = DeviceListAdapter(
                encharges,
                DeviceType.ENCHARGE,
                system.isSystemHasNonDalvazaPvAddedInEmeaRegion(
                    this@EnchargeListFragment.context,
                    PreferencesManager.getInstance(this@EnchargeListFragment.context)
                        ?.connectedEnvoySerialNumber,
                    null
                ),
                View.OnClickListener { onEnchargeClick(it) }
            )
            layoutManager = LinearLayoutManager(this@EnchargeListFragment.context, RecyclerView.VERTICAL, false)
        }
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
            .setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
                // Pulling does nothing if the parent is not an `EnchargeAndLayoutFragment`.
                override fun onRefresh() {
                    (parentFragment as? EnchargeAndLayoutFragment)?.onEnchargeRefresh()
                }
            })
        // The tariff default below is picked from and written onto the site's tariff, so the
        // stored record itself is never changed here.
        var systemRef =
            DatabaseHelper.getInstance(requireContext()).systemDao()?.fetchSystemById(system.systemId)
        // Give the site tariff default storage settings when the stored system has none
        if (systemRef?.tariff?.storageSettings == null) {
            // For a time-of-use tariff, the defaults are "cost_savings" with 0 reserve. Otherwise
            // they are "self-consumption" with 30 reserve. Nothing is set when there is no site or
            // the site has no tariff.
            SiteDataManager.getInstance().site?.tariff?.let {
                val defaultBatteryReserve = if (
                    TariffUtility.isTimeOfUse(it)
                ) 0F else 30F
                val defaultMode = if (
                    TariffUtility.isTimeOfUse(it)
                ) "cost_savings" else "self-consumption"
                it.storageSettings = StorageSettings(defaultMode, defaultBatteryReserve)
            }
        }
        // The system now shares the site's tariff object, including any defaults just written. It
        // becomes null when there is no site.
        system.tariff = SiteDataManager.getInstance().site?.tariff
        // The very-low-SOC block and the limit-power row start hidden. The help icon's click
        // listener is still attached.
        requireView().findViewById<ConstraintLayout>(R.id.clVeryLowSoc).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.tvVeryLowSocHelp)
            ?.setOnClickListener(View.OnClickListener { onVeryLowSocHelpClick(it) })
        requireView().findViewById<View>(R.id.llLimitPowerOutput).visibility = View.GONE
        (parentFragment as? EnchargeAndLayoutFragment)?.deviceListViewModel?.let {
            it.limitPowerPhaseError.observe(viewLifecycleOwner, Observer { disable -> onLimitPowerPhaseError(disable) })
            it.error.observe(viewLifecycleOwner, Observer { error -> onErrorChanged(error) })
        }
    }

    /**
     * A null error, such as one that has been cleared, shows nothing.
     */
    private fun onErrorChanged(error: com.dalvaza.installer.model.data.Error?) {
        error?.let {
            showError(it)
        }
    }

    /**
     * The dialog can't be dismissed by back or an outside tap. Its positive listener has an empty
     * body. The tag passed to `launchDialog` is empty.
     */
    private fun showError(error: com.dalvaza.installer.model.data.Error) {
        val errorDialogFragment = ErrorDialogFragment()
        errorDialogFragment.mTitle = getString(R.string.server_error)
        errorDialogFragment.mDescription = error.message
        errorDialogFragment.isCancelable = false
        errorDialogFragment.mPositiveButton = getString(R.string.ok)
        errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
        errorDialogFragment.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
            override fun onPositiveButtonClicked() {
            }
        }

        DialogUtils.launchDialog(
            errorDialogFragment,
            activity?.supportFragmentManager, ""
        )
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    /**
     * Uses the site when one is loaded and falls back to this fragment's system. For example, with
     * `expEnchargeCount` 4 and 1 encharge, count is 3, so the prompt reads that 3 can be added and
     * the assign prompt is hidden. With 4 or more encharges, the row is hidden.
     */
    private fun updateAddMoreDeviceViewVisibility() {
        val site = SiteDataManager.getInstance().site ?: system
        view?.findViewById<View>(R.id.addMoreDevice)?.apply {
            if (site.expEnchargeCount > (site.encharges?.size ?: 0)) {
                val count = site.expEnchargeCount - (site.encharges?.size ?: 0)
                view?.findViewById<View>(R.id.addMoreDevice)
                    ?.findViewById<TextView>(R.id.tvDeviceTitle)?.apply {
                        text = getString(
                            R.string.s_can_be_added,
                            this@EnchargeListFragment.resources.getQuantityString(R.plurals.number_of_encharges, count, count)
                        )
                    }
                view?.findViewById<View>(R.id.addMoreDevice)
                    ?.findViewById<TextView>(R.id.tvScanDevice)?.apply {
                        setOnClickListener(View.OnClickListener {
                            onAddMoreDeviceClick(site)
                        })
                    }
                requireView().findViewById<View>(R.id.assignDevices).visibility = View.GONE
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * The parameter shadows the field, so the site or system chosen in
     * `updateAddMoreDeviceViewVisibility` is the one passed on. Nothing happens if the activity is
     * not a `MainActivity`.
     */
    private fun onAddMoreDeviceClick(system: EnSystem) {
        (activity as? MainActivity)?.addFragment(
            AddDeviceSerialNumbersFragment.newInstance(
                system,
                DeviceType.ENCHARGE,
                envoyIndex = envoyIndex
            ),
            true, true
        )
    }

    /**
     * Both prompts are hidden first, and the list is rebuilt from the given system. After that,
     * only the add-more row can reappear. A null array list stops here, before the assign check.
     */
    fun checkAssignment(
        it: ArrayList<EnArray>?,
        system: EnSystem
    ) {
        view?.findViewById<View>(R.id.addMoreDevice)?.visibility = View.GONE
        view?.findViewById<View>(R.id.assignDevices)?.visibility = View.GONE
        this.system = system
        encharges.clear()
        if (this.system.encharges != null) {
            encharges.addAll(this.system.encharges!!)
        }
        view?.findViewById<RecyclerView>(R.id.rvEncharges)?.adapter?.notifyDataSetChanged()
        updateAddMoreDeviceViewVisibility()
        if (it == null) return
        var count = 0
        // Collects distinct non-empty module serial numbers from all arrays. The set removes
        // repeats, so a module listed twice counts once.
        val enchargeSerials = HashSet<String>()
        for (array in it) {
            for (module in (array.modules ?: ArrayList<Module>())) {
                module.serialNum?.let {
                    if (it.isNotEmpty()) {
                        enchargeSerials.add(it)
                    }
                }
            }
        }
        // Number of encharges still to be assigned in the layout
        if (enchargeSerials.isNotEmpty()) {
            // The serials are only counted, not matched to encharge serials. For example, 5
            // encharges and 2 placed serials leave 3 to assign. Placing 5 or more serials gives 0,
            // and placing none gives all 5.
            count = system.encharges?.size ?: 0
            if (enchargeSerials.size < count) {
                count -= enchargeSerials.size
            } else {
                count = 0
            }
        } else {
            count = system.encharges?.size ?: 0
        }
        // The assign prompt appears only when the add-more row is hidden, meaning no expected
        // devices are missing, and at least one encharge is unplaced.
        if (view?.findViewById<View>(R.id.addMoreDevice)?.visibility == View.GONE && count > 0) {
            requireView().findViewById<View>(R.id.assignDevices).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.assignDevices).findViewById<TextView>(R.id.tvDeviceTitle).apply {
                text = getString(
                    R.string.layout_can_be_assigned,
                    this@EnchargeListFragment.resources.getQuantityString(R.plurals.number_of_encharges_assigned, count, count)
                )
            }
            requireView().findViewById<View>(R.id.assignDevices)
                ?.findViewById<TextView>(R.id.tvScanDevice)?.apply {
                    text = getString(R.string.string_place_holder, this@EnchargeListFragment.resources.getQuantityString(R.plurals.tap_here_to_assign_it_them, count, count))
                }
            // The whole assign block is clickable and asks the parent to switch to the arrays
            // view.
            requireView().findViewById<View>(R.id.assignDevices).setOnClickListener(
                View.OnClickListener { onAssignClick(it) }
            )
        }
    }

    /**
     * The visibility update runs again inside `checkAssignment`, which also refills the list from
     * the site. The list is then rebuilt from the site's encharges once more. If there is no site,
     * `checkAssignment` is skipped and the list ends up empty.
     */
    fun notifyDataUpdate(arrays: ArrayList<EnArray>) {
        updateAddMoreDeviceViewVisibility()
        SiteDataManager.getInstance().site?.let {
            checkAssignment(arrays, it)
        }
        encharges.clear()
        SiteDataManager.getInstance().site?.encharges?.let {
            encharges.addAll(it)
        }
        view?.findViewById<RecyclerView>(R.id.rvEncharges)?.adapter?.notifyDataSetChanged()
    }

    /**
     * The hard casts require the clicked row's tag to be an `EnsembleDevice` and the activity to
     * be a `MainActivity`. Otherwise a ClassCastException is thrown.
     */
    private fun onEnchargeClick(view: View) {
        (activity as MainActivity).addFragment(EnchargeDetailFragment
            .newInstance(view.tag as EnsembleDevice, system, DeviceType.ENCHARGE),
            true, true)
    }

    private fun onAssignClick(view: View?) {
        (parentFragment as? EnchargeAndLayoutFragment)?.switchToArrays()
    }

    /**
     * Shows the help text with a single OK button, which closes the dialog through
     * `dismissDialog`.
     */
    private fun onVeryLowSocHelpClick(view: View?) {
        DialogUtils.displayConfirmation(
            requireActivity(),
            getString(R.string.very_low_soc_help),
            DialogInterface.OnClickListener { di, i -> dismissDialog(di, i) },
            null,
            null,
            getString(R.string.ok),
            null,
            null,
            null,
            true,
            false
        )
    }

    /**
     * A null mode counts as false. Every row is rebound so it reflects the new mode. The mode is
     * only set when the adapter is a `DeviceListAdapter`.
     */
    fun refreshApModeStatus(apMode: Boolean?) {
        view?.findViewById<RecyclerView>(R.id.rvEncharges)?.apply {
            (this.adapter as? DeviceListAdapter<*>)?.setInApMode(
                apMode ?: false
            )
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * On a true error for an EMEA system, the checkbox is flipped from its current state rather
     * than set to a fixed value. False, null or a non-EMEA system leaves it unchanged.
     */
    private fun onLimitPowerPhaseError(disable: Boolean?) {
        if (disable == true && system.isEmeaSystem(context)) {
            requireView().findViewById<View>(R.id.llLimitPowerOutput)
                .findViewById<AppCompatCheckBox>(R.id.checkBox).isChecked =
                !requireView().findViewById<View>(R.id.llLimitPowerOutput)
                    .findViewById<AppCompatCheckBox>(R.id.checkBox).isChecked
        }
    }
}
