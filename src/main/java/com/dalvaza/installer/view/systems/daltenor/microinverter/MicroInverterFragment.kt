/*
 * Shows one gateway's active and retired microinverters as two collapsible lists inside a parent
 * MicroInverterAndArrayFragment, with an optional phase filter, an add-devices banner, an
 * assign/move banner and a move-devices button. Data first comes from the EnSystem given to
 * newInstance and later from SiteDataManager's site, and it is always narrowed to inverters whose
 * envoyRefId equals envoyIndex. filterMicroInverterList then pushes both lists into their adapters
 * and redraws the counts and header icons. The two lists, the phase filter and the remembered
 * expand state are fields that every reload path shares. Refreshes, moves and errors go through
 * the parent fragment and its viewModel, whose LiveData is observed from onViewCreated.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter

import com.dalvaza.installer.view.adapter.MicroInverterListAdapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMicroInverterBinding
import com.dalvaza.installer.model.data.ChangeMicroData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.MoveDevicesToEnvoy
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.device.IQ8DUtils.InverterPhase
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment
import timber.log.Timber

class MicroInverterFragment : EnvoyBaseFragment() {

    /**
     * Set in onAttach only when the host is a MainActivity and cleared in onDetach; while it is
     * null, the header icon and expand/collapse updates that depend on it are skipped.
     */
    private var attachedActivity: MainActivity? = null
    /**
     * Compared against each inverter's envoyRefId. A value of -1 marks the standalone list: the
     * title switches to the standalone label and the add-more banner stays hidden.
     */
    private var envoyIndex: Int = -1
    /**
     * Phase chosen in the bottom sheet. ALL_PHASES makes filterMicroInverterList pass the full
     * active list through unfiltered.
     */
    private var currentSelectedPhaseFilter: InverterPhase = InverterPhase.ALL_PHASES
    /**
     * Holds only this gateway's active inverters and is replaced wholesale on each reload. Under
     * ALL_PHASES the active adapter is handed this same instance.
     */
    private var inverters: ArrayList<Inverter> = arrayListOf()
    private var retiredInverters: ArrayList<Inverter> = arrayListOf()
    private lateinit var system: EnSystem
    /**
     * Three states: true or false records which list was expanded before a details page opened,
     * and null means there is nothing to restore. refreshPvsVisibilityState consumes it once.
     */
    private var isActivePvsInVisibleState: Boolean? = true
    private lateinit var binding: FragmentMicroInverterBinding
    /**
     * Assigned only in the move dialog callback; onEnvoyMoveResult reads it to name the target
     * gateway in the success message.
     */
    lateinit var selectedEnvoySN: String

    companion object {
        /**
         * MicroInverterFragment class instance
         */
        fun newInstance(
            system: EnSystem,
            envoyIndex: Int,
        ): MicroInverterFragment {
            // system and envoyIndex are set directly and also put into the arguments, so onCreate
            // can restore them after the framework recreates the fragment.
            val fragment = MicroInverterFragment()
            fragment.system = system
            fragment.envoyIndex = envoyIndex
            val args = Bundle()
            args.putParcelable("SYSTEM", system)
            args.putInt("ENVOY_INDEX", envoyIndex)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both switch handlers route to the parent, which owns the arrays view; nothing happens when
     * the parent is of another type.
     */
    private fun onArraysSwitchClick(at: View) {
        (parentFragment as? MicroInverterAndArrayFragment)?.switchToArrays()
    }

    private fun onArraysSwitchFromCountClick(at: View) {
        (parentFragment as? MicroInverterAndArrayFragment)?.switchToArrays()
    }

    /**
     * Filter microinverter by selected phases and show filtered data
     */
    private fun filterMicroInverterList() {
        // Rebuilds the active list shown for the current phase filter, then refreshes both
        // adapters, the counts, the empty-state text and the header icons in one pass.
        val filteredList: ArrayList<Inverter>
        if (currentSelectedPhaseFilter == InverterPhase.ALL_PHASES) {
            filteredList = inverters
        } else {
            filteredList = arrayListOf()
            for (inverter in inverters) {
                // When the site has more than one gateway, only IQ8D units survive a phase filter;
                // a null envoy list counts as not more than one. Example: with two gateways and
                // filter L1_L2, only IQ8D units whose phase maps to L1_L2 are kept.
                if (system.envoys?.size?.let { it > 1 } == true && !IQ8DUtils.isIQ8D(
                        context,
                        inverter
                    )
                ) {
                    continue
                }
                // The phase is compared through IQ8DUtils' mapping of the raw value, so any unit
                // that maps to a different filter value is dropped.
                if (IQ8DUtils.getMicroInverterPhase(inverter.phase) != currentSelectedPhaseFilter) {
                    continue
                }
                filteredList.add(inverter)
            }
        }

        (view?.findViewById<RecyclerView>(R.id.rvMicroInverters)?.adapter as? MicroInverterListAdapter)?.data =
            filteredList
        // The adapter assignment above is skipped while the active adapter is not yet attached.
        // The empty-state text appears only when both lists are empty.
        showHideError(attachedActivity?.getString(R.string.no_micro_inverters_available))
        // The counts use the unfiltered list sizes, so the header shows every unit of the gateway
        // even while a filter hides some. Example: with 6 active units and 2 matching L2_L3, the
        // header still shows 6.
        view?.findViewById<AppCompatTextView>(R.id.tvActiveCount)
            ?.apply {
                this.text =
                    String.format(getString(R.string.active_microinverters), inverters.size)
            }
        view?.findViewById<AppCompatTextView>(R.id.tvRetiredCount)
            ?.apply {
                this.text =
                    String.format(getString(R.string.retired_microinverters), retiredInverters.size)
            }
        (view?.findViewById<RecyclerView>(R.id.rvRetiredMicroInverters)?.adapter as? MicroInverterListAdapter)?.data =
            retiredInverters
        // Both adapters are fully redrawn because their lists may have been replaced entirely.
        view?.findViewById<RecyclerView>(R.id.rvMicroInverters)?.adapter?.notifyDataSetChanged()
        view?.findViewById<RecyclerView>(R.id.rvRetiredMicroInverters)?.adapter?.notifyDataSetChanged()

        // With no retired units the header loses its expand icon. Otherwise the icon follows the
        // list's current visibility: minus when expanded, plus when collapsed.
        if (retiredInverters.size == 0) {
            view?.findViewById<AppCompatTextView>(R.id.tvRetiredCount)
                ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null
                )
        } else {
            attachedActivity?.let {
                view?.findViewById<AppCompatTextView>(R.id.tvRetiredCount)
                    ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            it,
                            if (view?.findViewById<RecyclerView>(R.id.rvRetiredMicroInverters)
                                    ?.isVisible == true
                            ) R.drawable.ic_minus else R.drawable.ic_plus
                        ), null, null, null
                    )
            }
        }

        // An empty active list hides the move button, collapses the active section and expands the
        // retired one.
        if (inverters.size == 0) {
            view?.findViewById<Button>(R.id.tvMoveMicros)?.visibility = View.GONE
            attachedActivity?.let {
                hideActiveMicroInvertersView(it)
                showRetiredMicroInvertersView(it)
            }
            view?.findViewById<AppCompatTextView>(R.id.tvActiveCount)
                ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null
                )
        } else {
            attachedActivity?.let {
                view?.findViewById<AppCompatTextView>(R.id.tvActiveCount)
                    ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            it,
                            if (view?.findViewById<RecyclerView>(R.id.rvMicroInverters)
                                    ?.isVisible == true
                            ) R.drawable.ic_minus else R.drawable.ic_plus
                        ), null, null, null
                    )
            }
        }
    }

    /**
     * To hide Active microinverter view
     * @param context context
     */
    private fun hideActiveMicroInvertersView(context: Context) {
        // The collapsed state shows the plus icon, and the PV note is hidden together with the
        // list. This must run while the view exists, because requireView throws otherwise.
        view?.findViewById<AppCompatTextView>(R.id.tvActiveCount)
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_plus
                ), null, null, null
            )
        requireView().findViewById<AppCompatTextView>(R.id.tvNotePv).visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rvMicroInverters)?.isVisible = false
    }

    /**
     * To hide Retired microinverter view
     * @param context context
     */
    private fun hideRetiredMicroInvertersView(context: Context) {
        // Collapses only the retired list and switches its header to the plus icon; the active
        // section is left as it is.
        view?.findViewById<AppCompatTextView>(R.id.tvRetiredCount)
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_plus
                ), null, null, null
            )
        view?.findViewById<RecyclerView>(R.id.rvRetiredMicroInverters)?.isVisible = false
    }

    /**
     * Navigating to microinverter details page
     * @param system
     * @param inverter microinverter data object
     *
     */
    private fun navigateToDetailsPage(system: EnSystem, inverter: Inverter) {
        // Records whether the active list is expanded so refreshPvsVisibilityState can restore
        // that state when the screen returns. The cast to MainActivity throws under any other
        // host.
        isActivePvsInVisibleState = requireView().findViewById<RecyclerView>(
            R.id.rvMicroInverters
        ).isVisible
        (activity as MainActivity).addFragment(
            MicroInverterDetailFragment.newInstance(system, inverter),
            true,
            true
        )
    }

    /**
     * callback of move non-ensemble api calls
     * @param isSuccess non-null once the move has finished
     */
    private fun onEnvoyMoveResult(isSuccess: Boolean?) {
        // Any non-null result is treated as a finished move and shows the success dialog. Null is
        // the reset value written below and is ignored.
        if (isSuccess != null) {
            // The wording depends on whether a gateway with envoyRefId equal to envoyIndex exists.
            // With envoyIndex -1 no gateway matches, so the unassociated variant is used.
            val messageResId =
                if (system.envoys?.firstOrNull { it.envoyRefId == envoyIndex } != null) {
                    R.string.successfully_moved_non_ensemble_device
                } else {
                    R.string.successfully_moved_non_ensemble_device_from_unassociated
                }
            DialogUtils.showBasicDialog(
                context = context,
                message = String.format(
                    getString(messageResId),
                    getString(R.string.micro_inverters),
                    selectedEnvoySN
                ),
                positiveButtonText = getString(R.string.ok),
                title = null, negativeButtonText = null, positiveClickListener = null,
            )
            (parentFragment as MicroInverterAndArrayFragment).fetchDevices()
            (parentFragment as MicroInverterAndArrayFragment).viewModel?.responseData?.value =
                null
        }
    }

    /**
     * Display callback error to the user
     * @param error error object containing type of error and error message
     */
    private fun onErrorChanged(error: Error?) {
        // Error type ENVOY picks the gateway error title and any other type picks the server
        // title; null errors are ignored.
        if (error != null) {
            DialogUtils.showErrorDialog(
                getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error),
                error.message, null, getString(R.string.ok), null, null, null, R.color.dusty_orange, -1, false,
                R.drawable.ic_error, 1, false, false, null, activity?.supportFragmentManager
            )
        }
    }

    /**
     * Each header tap toggles its own list. The setActive and setRetired helpers decide when the
     * other list is collapsed.
     */
    private fun onActiveToggleClick(at: View) {
        setActiveMicroInvertersRecyclerView(context)
    }

    private fun onRetiredToggleClick(at: View) {
        setRetiredMicroInvertersRecyclerView(context)
    }

    /**
     * showing bottomSheet for selecting phases
     */
    private fun onPhaseSelectionClick(view: View) {
        showBottomSheetPhaseSelection()
    }

    /**
     * The row view's tag carries its Inverter, and rows with any other tag do nothing. Active and
     * retired rows open the same details page.
     */
    private fun onInverterTagClick(at: View) {
        at.tag.let {
            if (it is Inverter) {
                navigateToDetailsPage(system, it)
            }
        }
    }

    private fun onRetiredInverterClick(at: View) {
        at.tag.let {
            if (it is Inverter) {
                navigateToDetailsPage(system, it)
            }
        }
    }

    /**
     * Move data on tap
     */
    private fun onMoveDevicesClick(at: View) {
        // The dialog collects the target gateway and the micros to move. The callback forwards
        // them to the parent, which performs the move, and keeps the chosen serial for the success
        // dialog in onEnvoyMoveResult.
        DialogUtils.showMoveNonEnsembleDialog(
            this,
            system,
            envoyIndex,
            DeviceType.MICRO_INVERTERS,
            object : MoveDevicesToEnvoy {
                override fun onMoveDevicesToEnvoy(
                    envoyIndex: Int,
                    selectedEnvoySerialNumber: String,
                    microsList: ArrayList<ChangeMicroData>
                ) {
                    (parentFragment as? MicroInverterAndArrayFragment)?.onMoveNonEnsembleDevice(
                        envoyIndex,
                        selectedEnvoySerialNumber,
                        microsList,
                        DeviceType.MICRO_INVERTERS
                    )
                    selectedEnvoySN = selectedEnvoySerialNumber.toString()
                }
            },
            activity?.supportFragmentManager
        )
    }

    /**
     * Opens the screen to add new devices
     */
    private fun onAddDeviceClick(system: EnSystem, @Suppress("UNUSED_PARAMETER") at: View) {
        // Opens the add screen only under a MainActivity host, passing this gateway's index and a
        // flag saying the request came from this screen.
        if (activity is MainActivity) {
            (activity as MainActivity).addFragment(
                AddDeviceSerialNumbersFragment.newInstance(
                    system = system,
                    type = DeviceType.MICRO_INVERTERS,
                    envoyIndex = envoyIndex,
                    fromMicroInverterFragment = true
                ), true, true
            )
        }
    }

    /**
     * Microinverter list display conditions
     * @param context context
     */
    private fun setActiveMicroInvertersRecyclerView(context: Context?) {
        // Expanding the active list collapses the retired list when one exists. Collapsing leaves
        // the retired list untouched, so both lists can be closed at once.
        if (context == null) return
        if (requireView().findViewById<RecyclerView>(
                R.id.rvMicroInverters
            ).isVisible
        ) {
            hideActiveMicroInvertersView(context)
        } else {
            showActiveMicroInvertersView(context)
            if (retiredInverters.size > 0) {
                hideRetiredMicroInvertersView(context)
            }
        }
    }

    /**
     * retired microinverter list display conditions
     * @param context context
     */
    private fun setRetiredMicroInvertersRecyclerView(context: Context?) {
        // With a null context or an empty retired list, a tap on the retired header does nothing.
        if (context == null) return
        if (retiredInverters.size == 0) {
            return
        }
        if (view?.findViewById<RecyclerView>(R.id.rvRetiredMicroInverters)?.isVisible == true) {
            hideRetiredMicroInvertersView(context)
        } else {
            // Expanding the retired list always collapses the active list, so at most one list is
            // open after a toggle here.
            showRetiredMicroInvertersView(context)
            hideActiveMicroInvertersView(context)
        }
    }

    /**
     * To Show set active micros visibility state resume
     */
    private fun refreshPvsVisibilityState() {
        // Nothing happens when the flag is null, which is its state after a previous restore.
        val shownActiveInvertersListState = isActivePvsInVisibleState ?: return
        attachedActivity?.let {
            if (shownActiveInvertersListState) {
                showActiveMicroInvertersView(it)
                hideRetiredMicroInvertersView(it)
            } else {
                hideActiveMicroInvertersView(it)
                showRetiredMicroInvertersView(it)
            }
            // The flag is cleared only when an activity is attached, so a restore attempted while
            // detached is kept for the next call.
            isActivePvsInVisibleState = null
        }

    }

    /**
     * To show Active microinverter view
     * @param context context
     */
    private fun showActiveMicroInvertersView(context: Context) {
        view?.findViewById<AppCompatTextView>(R.id.tvActiveCount)
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_minus
                ), null, null, null
            )
        // The PV note uses one wording when NetworkUtility.isDeviceOnLine reports online, and the
        // AP-mode wording otherwise.
        requireView().findViewById<AppCompatTextView>(R.id.tvNotePv).run {
            visibility = View.VISIBLE
            if (NetworkUtility.isDeviceOnLine(context)) {
                text = Utility.getHtmlSpan(getString(R.string.note_pv_production_values_non_ap_mode))
            } else {
                text = Utility.getHtmlSpan(getString(R.string.note_pv_production_values_ap_mode))
            }
        }
        view?.findViewById<RecyclerView>(R.id.rvMicroInverters)?.isVisible = true
    }

    /**
     * Show bottomSheet for filter dropDown
     */
    private fun showBottomSheetPhaseSelection() {
        // Preselects the option whose label equals the current filter's text.
        val selectedItem = BottomOptionsSheet.OptionItem(currentSelectedPhaseFilter.text)
        DialogUtils.showBottomSheet(
            manager = childFragmentManager,
            title = getString(R.string.select_phase),
            defaultItem = selectedItem,
            options = arrayListOf(
                BottomOptionsSheet.OptionItem(getString(R.string.phase_l1_l2)),
                BottomOptionsSheet.OptionItem(getString(R.string.phase_l2_l3)),
                BottomOptionsSheet.OptionItem(getString(R.string.phase_l3_l1)),
                BottomOptionsSheet.OptionItem(getString(R.string.phase_all)),
            ),
            requestType = 20,
            listener = object :
                BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem> {
                override fun onBottomOptionsSelected(
                    requestType: Int,
                    response: BottomOptionsSheet.OptionItem?,
                    position: Int
                ) {
                    // The chosen label is matched back to a phase by string comparison. An
                    // unmatched or null response leaves the filter unchanged, but the dropdown
                    // text is still updated and the filter still reruns.
                    when (response?.option) {
                        getString(R.string.phase_l1_l2) -> currentSelectedPhaseFilter =
                            InverterPhase.L1_L2

                        getString(R.string.phase_l2_l3) -> currentSelectedPhaseFilter =
                            InverterPhase.L2_L3

                        getString(R.string.phase_l3_l1) -> currentSelectedPhaseFilter =
                            InverterPhase.L3_L1

                        getString(R.string.phase_all) -> currentSelectedPhaseFilter =
                            InverterPhase.ALL_PHASES
                    }
                    view?.findViewById<AppCompatTextView>(R.id.tvPhaseDropDown)?.apply {
                        text = response?.option
                    }
                    filterMicroInverterList()
                }
            },
            showSelection = true,
        )
    }

    /**
     * Helper function to display data or error based on availability of the data
     * @param errorMessage
     */
    private fun showHideError(errorMessage: String?) {
        // A null message leaves the error view unchanged. Otherwise the message is shown only when
        // both the active and retired lists are empty.
        if (errorMessage == null) {
            return
        }
        if (inverters.isEmpty() && retiredInverters.isEmpty()) {
            view?.findViewById<AppCompatTextView>(R.id.tvError)
                ?.apply {
                    visibility = View.VISIBLE
                    text = errorMessage
                }
        } else {
            view?.findViewById<AppCompatTextView>(R.id.tvError)
                ?.apply {
                    visibility = View.GONE
                }
        }
    }

    /**
     * To show Retired microinverter view
     * @param context context
     */
    private fun showRetiredMicroInvertersView(context: Context) {
        view?.findViewById<AppCompatTextView>(R.id.tvRetiredCount)
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_minus
                ), null, null, null
            )
        view?.findViewById<RecyclerView>(R.id.rvRetiredMicroInverters)?.isVisible = true
    }

    /**
     * Controls the visibility of the "Add More Devices" view based on whether more devices can be added
     */
    private fun updateAddMoreDeviceViewVisibility() {

        // Prefers the latest site from SiteDataManager and falls back to the fragment's own
        // system.
        val currentSystem: EnSystem = SiteDataManager.getInstance().site ?: system

        // If the banner is not in the layout, there is nothing to update.
        if (view?.findViewById<View>(R.id.addMoreDevice) == null) {
            // if addMoreDevice is not in the view, no need to proceed further
            return
        }

        // The expected count comes from the multi-gateway entry whose envoyId matches envoyIndex.
        // Without such an entry the count is 0, which keeps the banner hidden.
        val expectedInvertersCount =
            currentSystem.multiEnvoyDeviceCount?.firstOrNull { it.envoyId == envoyIndex }?.expPcuCount
                ?: 0

        Timber.i("Expected PCU counts for $envoyIndex is $expectedInvertersCount")

        val addMoreDeviceView = view?.findViewById<View?>(R.id.addMoreDevice)

        if (addMoreDeviceView != null) {
            // The banner shows only when fewer inverters are present than expected and this is not
            // the standalone list. Example: 10 expected and 7 present for this gateway make it
            // visible.
            addMoreDeviceView.visibility =
                if ((expectedInvertersCount > (currentSystem.inverters?.count { it.envoyRefId == envoyIndex }
                        ?: 0) && envoyIndex != -1)
                ) View.VISIBLE else View.GONE
        } else {
            return
        }

        if (addMoreDeviceView.isVisible) {
            // The remaining slots, here 10 - 7 = 3, are used as the plural quantity in the banner
            // title.
            val countDifference =
                expectedInvertersCount - (currentSystem.inverters?.count { it.envoyRefId == envoyIndex }
                    ?: 0)
            view?.findViewById<View?>(R.id.addMoreDevice)
                ?.findViewById<TextView?>(R.id.tvDeviceTitle)?.text =
                getString(
                    R.string.s_can_be_added,
                    resources.getQuantityString(
                        R.plurals.number_of_microinverters,
                        countDifference, countDifference
                    )
                )
            // The scan link opens the add screen with the same currentSystem that produced the
            // count.
            view?.findViewById<View>(R.id.addMoreDevice)
                ?.findViewById<TextView>(R.id.tvScanDevice)
                ?.setOnClickListener { view ->
                    onAddDeviceClick(currentSystem, view)
                }
            // While the add banner shows, the assign and move banners are hidden, so only one
            // banner appears.
            view?.findViewById<View>(R.id.assignDevices)?.visibility = View.GONE
            view?.findViewById<View>(R.id.moveMicroInverters)?.visibility = View.GONE
        }
    }

    /**
     * UI for retired microinverters
     * @param shouldShowPhaseDetails
     * @param apMode
     */
    private fun updateUIForRetiredInverters(shouldShowPhaseDetails: Boolean, apMode: Boolean) {
        // Rebuilds the retired list's layout manager and its adapter around the current
        // retiredInverters instance. Later reassignments of that field reach the adapter through
        // filterMicroInverterList.
        view?.findViewById<AppCompatTextView>(R.id.tvRetiredCount)?.apply {
            this.text =
                String.format(getString(R.string.retired_microinverters), retiredInverters.size)
        }
        view?.findViewById<RecyclerView?>(R.id.rvRetiredMicroInverters)?.layoutManager =
            LinearLayoutManager(attachedActivity, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView?>(R.id.rvRetiredMicroInverters)?.adapter =
            MicroInverterListAdapter(
                data = retiredInverters,
                onClickListener = { view ->
                    onRetiredInverterClick(view)
                }, apMode = apMode
            )

        if (retiredInverters.size == 0) {
            view?.findViewById<AppCompatTextView>(R.id.tvRetiredCount)
                ?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null
                )
        }
    }

    /**
     * Recomputes both lists and the banners from the given system, after first hiding all three
     * banners.
     */
    fun checkAssignment(arrays: ArrayList<EnArray>?, system: EnSystem) {
        view?.findViewById<View?>(R.id.addMoreDevice)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.assignDevices)?.visibility = View.GONE
        view?.findViewById<View?>(R.id.moveMicroInverters)?.visibility = View.GONE
        this.system = system
        // Retired units come from SiteDataManager's site rather than from the given system; when
        // no site is loaded the list is empty.
        retiredInverters = ArrayList(
            SiteDataManager.getInstance().site?.retiredInverters?.filter {
                it.envoyRefId == envoyIndex
            } ?: arrayListOf()
        )

        inverters = ArrayList(system.inverters?.filter { it.envoyRefId == envoyIndex }
            ?: arrayListOf())

        updateAddMoreDeviceViewVisibility()

        // The unassigned check runs only when updateAddMoreDeviceViewVisibility left the add
        // banner hidden.
        if (view?.findViewById<View?>(R.id.addMoreDevice)?.visibility == View.GONE) {
            val siteStatus = SiteDataManager.getInstance().siteStatus
            // SystemUtils derives the unassigned micros from the site status arrays and this
            // gateway's inverters, and their count drives the plural texts below.
            val unAssignMicros = SystemUtils.getUnassignedMicros(
                arrays = siteStatus?.arrays,
                inverters = ArrayList(system.inverters?.filter { it.envoyRefId == envoyIndex } ?: emptyList())
            )
            val iqMicroSize = unAssignMicros?.microInverters?.size ?: 0
            // When unassigned units exist, the assign banner gets its title and link texts, both
            // using the unit count as the plural quantity. A tap on the banner switches to the
            // arrays view.
            if (iqMicroSize > 0) {
                view?.findViewById<View>(R.id.moveMicroInverters)?.visibility =
                    View.GONE
                view?.findViewById<View>(R.id.assignDevices)?.visibility = View.GONE
                view?.findViewById<View>(R.id.assignDevices)
                    ?.findViewById<TextView>(R.id.tvDeviceTitle)?.text =
                    getString(
                        R.string.s_can_be_assigned, resources.getQuantityString(
                            R.plurals.number_of_microinverters_assigned,
                            iqMicroSize,
                            iqMicroSize
                        )
                    )

                view?.findViewById<View?>(R.id.assignDevices)
                    ?.findViewById<TextView?>(R.id.tvScanDevice)?.text = getString(
                    R.string.string_place_holder,
                    resources.getQuantityString(
                        R.plurals.tap_here_to_assign_it_them,
                        iqMicroSize,
                        iqMicroSize
                    )
                )
                view?.findViewById<View>(R.id.assignDevices)?.setOnClickListener { view ->
                    onArraysSwitchClick(view)
                }
            } else {
                // Check if multiple envoys exist
                if ((system.envoys?.size ?: 0) > 1) {
                    view?.findViewById<View>(R.id.assignDevices)?.visibility = View.GONE
                    view?.findViewById<View?>(R.id.moveMicroInverters)?.visibility =
                        View.GONE
                    // With more than one gateway, the move link is bound to switch to the arrays
                    // view. requireView throws if the view is gone.
                    requireView().findViewById<TextView>(R.id.tv_move_micro_inverters).setOnClickListener { view ->
                        onArraysSwitchFromCountClick(view)
                    }
                }
            }
        }
    }

    /**
     * After the base handling, asks the parent to refresh the microinverter data.
     */
    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        (parentFragment as? MicroInverterAndArrayFragment)?.onMicroInverterRefresh()
    }

    /**
     * Performs a full reload: it refreshes the add banner, reruns checkAssignment against the
     * site, then takes both lists from the site and redraws them. When no site is loaded, both
     * lists end up empty.
     */
    fun notifyDataUpdate() {

        updateAddMoreDeviceViewVisibility()

        SiteDataManager.getInstance().site?.let { checkAssignment(it.arrays, it) }

        inverters = if (SiteDataManager.getInstance().site?.inverters == null) {
            arrayListOf()
        } else {
            ArrayList(SiteDataManager.getInstance().site?.inverters?.filter {
                it.envoyRefId == envoyIndex
            } ?: arrayListOf())
        }
        retiredInverters = if (SiteDataManager.getInstance().site?.retiredInverters == null) {
            arrayListOf()
        } else {
            ArrayList(SiteDataManager.getInstance().site?.retiredInverters?.filter {
                it.envoyRefId == envoyIndex
            } ?: arrayListOf())
        }
        filterMicroInverterList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 122, re-reads the system from the site and asks MainActivity to refresh
        // its status screen for that system id.
        if (requestCode == 122) {
            SiteDataManager.getInstance().site?.let {
                this.system = it
                (activity as? MainActivity)?.refreshSystemStatusScreen(it.systemId)

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host other than MainActivity leaves the field null.
        this.attachedActivity = context as? MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the index from the arguments and keeps the current value when the arguments or
        // the key are absent.
        envoyIndex = arguments?.getInt("ENVOY_INDEX", envoyIndex) ?: envoyIndex
        // The system is unparcelled only when newInstance did not set it, as happens after the
        // framework recreates the fragment.
        if (!::system.isInitialized) {
            if (arguments?.containsKey("SYSTEM") == true) {
                arguments?.getParcelable<EnSystem>("SYSTEM")?.let {
                    system = it
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding only supplies the root view here; every other lookup goes through
        // findViewById.
        binding = FragmentMicroInverterBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }

    fun onLoading(loading: String?) {
        // The loading dialog is shown for any non-null text, but the pull-to-refresh spinner only
        // for non-empty text.
        DialogUtils.showDialog(activity, loading != null, loading)

        view?.findViewById<ReloadFrameLayout?>(R.id.layoutPullToRefresh)?.apply {
            this.setRefreshing(loading != null && loading.isNotEmpty())
        }
    }

    /**
     * Reapplies the base class's pull-to-refresh setup once the phone connects to the gateway.
     */
    fun onPhoneEnvoyConnected() {
        view?.findViewById<ReloadFrameLayout?>(R.id.layoutPullToRefresh)?.apply {
            updatePullToRefresh(this)
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onResume() {
        super.onResume()
        // Reloads both lists from the site on each resume. A missing site or list keeps the
        // previous contents.
        SiteDataManager.getInstance().site?.inverters?.let {
            inverters =
                ArrayList(it.filter { it.envoyRefId == envoyIndex })
            filterMicroInverterList()
        }


        SiteDataManager.getInstance().site?.retiredInverters?.let {
            retiredInverters =
                ArrayList(it.filter { it.envoyRefId == envoyIndex })
            view?.findViewById<RecyclerView?>(R.id.rvRetiredMicroInverters)?.adapter?.notifyDataSetChanged()
        }

        // Then re-evaluates the empty-state text and, when this fragment is on top, triggers the
        // parent refresh through handleVisibilityChange.
        showHideError(getString(R.string.no_micro_inverters_available))
        if (isFragmentOnTop()) {
            handleVisibilityChange()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pullToRefresh = requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        updatePullToRefresh(pullToRefresh)

        // Appends to the existing lists, which start empty for a new instance.
        system.inverters?.let {
            inverters.addAll(it.filter { it.envoyRefId == envoyIndex })
        }
        system.retiredInverters?.let { retired ->
            retiredInverters.addAll(retired.filter { it.envoyRefId == envoyIndex })
        }

        val apModeConnected =
            (parentFragment as? MicroInverterAndArrayFragment)?.isApModeConnected() ?: false

        val isIQ8DSystem =
            IQ8DUtils.shouldShowPhaseFilterAndPhases(system, attachedActivity, envoyIndex)

        // The header shows the gateway's list position plus one and, when known, its serial.
        // Example: position 0 with serial S gives the uppercased gateway label followed by "1 -
        // S".
        val envoyIndexFromEnvoy =
            SystemUtils.getListIndexFromEnvoyIndex(system, envoyIndex)

        val serialNumber = SystemUtils.getEnvoySerialNumber(system, envoyIndex).orEmpty()

        requireView().findViewById<TextView>(R.id.tvGatewayId)?.apply {
            this.text = "${
                getString(R.string.envoy).toUpCase()
            } ${envoyIndexFromEnvoy + 1}${if (serialNumber != "") " - $serialNumber" else ""}"
        }

        // For the standalone list, the standalone label replaces that title.
        if (envoyIndex == -1) {
            requireView().findViewById<TextView>(R.id.tvGatewayId)?.apply {
                this.text = getString(R.string.standalone_devices).toUpCase()
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvActiveCount)?.apply {
            this.text = String.format(getString(R.string.active_microinverters), inverters.size)
        }

        // The active adapter is attached half a second later. Until then filterMicroInverterList
        // finds no adapter and updates only the counts and headers.
        view.postDelayed({
            view.findViewById<RecyclerView?>(R.id.rvMicroInverters)?.layoutManager =
                LinearLayoutManager(attachedActivity, RecyclerView.VERTICAL, false)
            view.findViewById<RecyclerView?>(R.id.rvMicroInverters)?.adapter =
                MicroInverterListAdapter(data = inverters, onClickListener = { view ->
                    onInverterTagClick(view)
                }, apMode = apModeConnected)
        }, Constants.TimeConstants.HALF_SECOND)

        updateAddMoreDeviceViewVisibility()

        updateUIForRetiredInverters(isIQ8DSystem, apModeConnected)

        pullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                (parentFragment as? MicroInverterAndArrayFragment)?.onMicroInverterRefresh()
            }
        })

        // The phase dropdown appears only when IQ8DUtils says to show phases for this gateway. It
        // starts at the all-phases label, matching the initial filter.
        requireView().findViewById<AppCompatTextView>(R.id.tvPhaseDropDown)?.apply {
            if (isIQ8DSystem) {
                text = getString(R.string.phase_all)
                setOnClickListener { v ->
                    onPhaseSelectionClick(v)
                }
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // Initial state: the active list is expanded and the retired list collapsed.
        context?.let {
            showActiveMicroInvertersView(it)
            hideRetiredMicroInvertersView(it)
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvActiveCount)?.apply {
            setOnClickListener { view ->
                onActiveToggleClick(view)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvRetiredCount)?.apply {
            setOnClickListener { view ->
                onRetiredToggleClick(view)
            }
        }

        // Serial of the gateway this list belongs to; it is null for the standalone list or when
        // no serial is set.
        val envoySerialNumber =
            system.envoys?.firstOrNull { it.envoyRefId == envoyIndex }?.serialNumber

        // Because && binds tighter than ||, the button shows in three cases: this is a gateway
        // list, gateways exist and this gateway's serial is null or empty; or any gateway has a
        // different envoyRefId; or this is the standalone list and gateways exist. Example: a
        // single gateway with a serial, viewed as its own list, hides the button, while two
        // gateways show it.
        val showMoveMicroInvertersOption = ((envoyIndex != -1 && (system.envoys?.isNotEmpty() == true
                && envoySerialNumber.isNullOrEmpty()
                ) || (system.envoys?.count { it.envoyRefId != envoyIndex } ?: 0) > 0)
                || (envoyIndex == -1 && (system.envoys?.isNotEmpty() == true)))

        requireView().findViewById<Button>(R.id.tvMoveMicros)?.apply {
            if (showMoveMicroInvertersOption) {
                visibility = View.VISIBLE
                setOnClickListener { view -> onMoveDevicesClick(view) }
            } else {
                visibility = View.GONE
            }
        }

        (parentFragment as MicroInverterAndArrayFragment).viewModel?.responseData?.observe(
           viewLifecycleOwner
        ) { result -> onEnvoyMoveResult(result) }
        (parentFragment as MicroInverterAndArrayFragment).viewModel?.error?.observe(
          viewLifecycleOwner
        ) { error ->
            onErrorChanged(error)
        }

        (parentFragment as? MicroInverterAndArrayFragment)?.fetchDataListener = object :
            MicroInverterFetchDataListener {
            // Lets the parent trigger the same refresh that pull-to-refresh does.
            override fun fetchLatestData() {
                (parentFragment as? MicroInverterAndArrayFragment)?.onMicroInverterRefresh()
            }

        }
    }

    /**
     * Passes the AP mode flag to the active adapter, treating null as false. It then restores the
     * list expansion remembered before a details page and redraws.
     */
    fun refreshApModeStatus(apMode: Boolean?) {
        (view?.findViewById<RecyclerView?>(R.id.rvMicroInverters)?.adapter as? MicroInverterListAdapter)?.setApMode(
            apMode ?: false
        )
        refreshPvsVisibilityState()
        filterMicroInverterList()
    }

    fun updateInverterDetails() {
        // For this gateway's inverters in the system, the signal strength takes the AP-mode
        // communication value when present and falls back to the regular signal.
        system.inverters?.filter { it.envoyRefId == envoyIndex }?.forEach { inverter ->
            inverter.signalStrength = inverter.apModeData.communication ?: inverter.signal
        }

        // Like the other reloads, this one keeps only the retired units of this gateway.
        retiredInverters =
            if (SiteDataManager.getInstance().site?.retiredInverters != null) arrayListOf<Inverter>().apply {
                addAll(SiteDataManager.getInstance().site?.retiredInverters!!.filter { it.envoyRefId == envoyIndex })
            } else {
                arrayListOf()
            }
        // The active list is taken from the fragment's system, so the signal values set above are
        // the ones displayed.
        system.inverters?.let {
            inverters =
                ArrayList(it.filter { it.envoyRefId == envoyIndex })
            filterMicroInverterList()
        }
        // Re-evaluates the empty-state text after both lists have been replaced.
        showHideError(getString(R.string.no_micro_inverters_available))
    }
}
