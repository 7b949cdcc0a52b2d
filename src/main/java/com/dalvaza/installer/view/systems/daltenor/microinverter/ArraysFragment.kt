/*
 * Lists a system's arrays together with their microinverters and lets the user pick which envoy
 * each array is provisioned to, using a bottom sheet. The view model's arrays LiveData feeds
 * updateArraysList, which may first auto-assign arrays when the system has a single envoy, and
 * then setAdapterData groups the arrays with their inverters and fills the RecyclerViews. Fetches
 * are started from onResume, pull-to-refresh, a tap on the error text and connectivity changes.
 * The system and flag fields are set by newInstance, and system is replaced from SiteDataManager
 * after the array builder returns. When isMoveMicros is set, the screen shows a
 * move-microinverters toolbar and instructions.
 */
package com.dalvaza.installer.view.systems.daltenor.microinverter


import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ArrayAndMicrosInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.device.IQ8Utils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity

import timber.log.Timber

/**
 * Acts as its own BottomOptionsSheet listener, so the envoy picked in onSelectEnvoyClick comes
 * back through onBottomOptionsSelected.
 */
class ArraysFragment : EnvoyBaseFragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn> {

    /**
     * Created in onViewCreated, so any call made through it before then is skipped by the safe
     * calls.
     */
    private var viewModel: MicroInverterAndArrayViewModel? = null
    /**
     * The array whose row was tapped. It is set in onSelectEnvoyClick before the sheet opens and
     * is read when the selection comes back.
     */
    private var currentArray: EnArray? = null
    /**
     * Every arrays emission overwrites its arrays list, so later steps such as
     * onBottomOptionsSelected work on the latest fetched arrays.
     */
    private var system: EnSystem? = null
    /**
     * When true, onViewCreated opens ArrayBuilderActivity at once, after the observers are
     * registered.
     */
    private var launchArrayBuilder = false
    /**
     * Passed to every fetchArrays call, and it switches on the move-microinverters toolbar, the
     * instructions and the connection-driven button refresh.
     */
    private var isMoveMicros: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_arrays, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutPullToRefresh = requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        updatePullToRefresh(layoutPullToRefresh)
        updateUiForMoveMicros()
        viewModel = ViewModelProvider(this).get(MicroInverterAndArrayViewModel::class.java)
        Timber.i("SiteDataManager inverters size: ${SiteDataManager.getInstance().site?.inverters?.size}")
        Timber.i("system inverters size: ${system?.inverters?.size}")
        // Hands the system to the view model before any observer is attached.
        viewModel?.updateSystemData(system)
        updateUiForMoveMicros()
        showArrayBuilderButton()

        // Tapping the error text retries the fetch for the current system.
        requireView().findViewById<AppCompatTextView>(R.id.tvError).setOnClickListener {
            val system = system
            if (system != null) {
                val systemId = system.systemId
                viewModel?.fetchArrays(systemId,isMoveMicros)
            }
        }
        // Each emission is stored on system before rendering, so the envoy-selection path rebuilds
        // the lists from the same data.
        viewModel?.arrays?.observe(viewLifecycleOwner, Observer {
            system?.arrays = it
            updateArraysList(it)
        })
        // One flag drives both the blocking dialog and the pull-to-refresh spinner, so they start
        // and stop together.
        viewModel?.isLoading?.observe(viewLifecycleOwner, Observer {
            if (it) {
                DialogUtils.showDialog(activity, true)
            } else {
                DialogUtils.showDialog(activity, false)
            }
            requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)?.isRefreshing = it
        })
        // Connection changes only re-check the array builder button in move-micros mode.
        viewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner, Observer {
            if(isMoveMicros){
                showArrayBuilderButton()
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.clArrayBuilder).setOnClickListener {
            launchArrayBuilderActivity()
        }
        // When offline, the cached system.arrays are rendered directly, because no fetch result
        // will arrive to trigger the observer.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            updateArraysList(system?.arrays)
        }
        if(launchArrayBuilder){
            launchArrayBuilderActivity()
        }
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                .setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
                    override fun onRefresh() {
                        val system = system
                        if (system != null) {
                            val systemId = system.systemId
                            viewModel?.fetchArrays(systemId,isMoveMicros)
                        }
                    }
                })

    }

    /**
     * Does nothing unless isMoveMicros is set; otherwise the toolbar and instructions keep their
     * layout defaults.
     */
    private fun updateUiForMoveMicros() {
        if (isMoveMicros) {
            updateNavigationBar(getString(R.string.move_microinverters))
            requireView().findViewById<View>(R.id.moveMicrosInstructionLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Null input is ignored. With exactly one envoy and no IQ8 association conflict, each array
     * without a provisioned envoy is given that envoy's serial. If any array was changed,
     * assignArray is called for every array that has an id. Example: arrays A (no envoy) and B
     * ("123") with a single envoy "999": A becomes "999", tempList holds A, and assignArray runs
     * for both A and B with true as its last argument.
     */
    fun updateArraysList(arrays: ArrayList<EnArray>?) {
        if(arrays != null){
            if (system?.envoys?.size == 1 && !IQ8Utils.checkIQ8ArrayAssociationInCompatible(system, arrays, requireContext())) {
                val tempList = ArrayList<EnArray>()
                system?.envoys?.first()?.let { envoy ->
                    arrays.forEach {
                        if (it.provisionedEnvoy == null) {
                            it.provisionedEnvoy = envoy.serialNumber
                            tempList.add(it)
                        }
                    }
                }
                if (tempList.isNotEmpty()) {
                    for (it in arrays) {
                        it.id?.toInt()?.let { arrayId ->
                            system?.run {
                                viewModel?.assignArray(systemId, arrayId, it.provisionedEnvoy ?: "", it, true)
                            }
                        }
                    }

                }
            }
            // Rendering happens whether or not auto-assignment ran; it uses the arrays as just
            // modified in memory.
            setAdapterData(arrays)
            (activity as? MainActivity)?.isRefresh()?.value = true
            showArrayBuilderButton()
        }
    }

    /**
     * SystemUtils.getArraysAndMicros pairs each array with its microinverters. If system.inverters
     * is null, both lists get null data. The main list receives the full grouped list, while the
     * assigned filter is only logged.
     */
    private fun setAdapterData(arrays: List<EnArray>?) {
        Timber.i("system inverters size: ${system?.inverters?.size}")
        val assignedAndUnAssignedArrays = system?.inverters?.let { inverter ->
            SystemUtils.getArraysAndMicros(arrays, inverter)
        }
        val assignedArrays = assignedAndUnAssignedArrays?.filter { !it.array?.provisionedEnvoy.isNullOrEmpty() }
        Timber.i("assignedArrays: ${ServerHelper.gson.toJson(assignedArrays)}")
        val rvArrays = requireView().findViewById<RecyclerView>(R.id.rvArrays)
        // Adapters are created once. Later calls swap the data and redraw everything.
        if (rvArrays.adapter == null) {
            rvArrays.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rvArrays.adapter = ArraysListWithMicroInvertersAdapter(assignedAndUnAssignedArrays, View.OnClickListener { onSelectEnvoyClick(it) })
        } else {
            (rvArrays.adapter as? ArraysListWithMicroInvertersAdapter)?.setData(assignedAndUnAssignedArrays)
            rvArrays.adapter?.notifyDataSetChanged()
        }
        val unassignedArrays = assignedAndUnAssignedArrays?.filter { it.array?.provisionedEnvoy.isNullOrEmpty() }
        Timber.i("unAssignedArrays: ${ServerHelper.gson.toJson(unassignedArrays)}")
        // Both branches hide the unassigned section. Its adapter and count text are still
        // refreshed whenever unassigned arrays exist.
        if (unassignedArrays.isNullOrEmpty()) {
            setUnassignedVisibility(View.GONE)

        } else {
            setUnassignedVisibility(View.GONE)
            val rvUnassignedArrays = requireView().findViewById<RecyclerView>(R.id.rvUnassignedArrays)
            if (rvUnassignedArrays.adapter == null) {
                rvUnassignedArrays.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                rvUnassignedArrays.adapter = ArraysListWithMicroInvertersAdapter(unassignedArrays, View.OnClickListener { onSelectEnvoyClick(it) })
            } else {
                (rvUnassignedArrays.adapter as? ArraysListWithMicroInvertersAdapter)?.setData(unassignedArrays)
                rvUnassignedArrays.adapter?.notifyDataSetChanged()
            }
            // Counts microinverters across all unassigned arrays. For example, arrays holding 3
            // and 4 micros give 7 for the plural string.
            val microsCount = unassignedArrays.flatMap { it.microInverters }.size
            val quantityString = resources.getQuantityString(R.plurals.n_microinverters, microsCount, microsCount)
            requireView().findViewById<TextView>(R.id.tvNoOfInverters).text = quantityString
        }
        // The empty check uses the raw arrays passed in, not the grouped list.
        showHideError(getString(R.string.no_arrays_available_tap_to_retry), arrays)
    }

    private fun setUnassignedVisibility(visibility: Int) {
        requireView().findViewById<RecyclerView>(R.id.rvUnassignedArrays).visibility = visibility
        requireView().findViewById<TextView>(R.id.tvUnassignedLabel).visibility = visibility
        requireView().findViewById<TextView>(R.id.tvNoOfInverters).visibility = visibility
    }

    // Shows the error text in place of the label when there are no arrays, unless the move-micros instructions are visible.
    private fun showHideError(message: String?, arrays: List<EnArray>?) {
        val tvLabel = requireView().findViewById<AppCompatTextView>(R.id.tvLabel)
        // The label is made visible first, so that a previous error state is undone before the
        // checks below.
        tvLabel?.visibility = View.VISIBLE
        if (requireView().findViewById<View>(R.id.moveMicrosInstructionLayout).visibility == View.VISIBLE) {
            requireView().findViewById<AppCompatTextView>(R.id.tvError)?.visibility = View.GONE
        } else {
            val tvError = requireView().findViewById<AppCompatTextView>(R.id.tvError)
            if (arrays.isNullOrEmpty()) {
                tvError?.visibility = View.VISIBLE
                tvLabel?.visibility = View.GONE
                if (message != null) {
                    tvError?.text = message
                }
            } else {
                tvError?.visibility = View.GONE
            }
        }
    }

    /**
     * The IQ8D check runs first and its message is shown and logged. The IQ8 check runs second.
     * Only when both pass is the array updated locally, redrawn, and sent to assignArray with
     * false. The code after this block runs whatever the outcome: it copies currentArray's envoy
     * onto the matching system.arrays entry and re-renders.
     */
    override fun onBottomOptionsSelected(requestType: Int, option: EnvoySn?, position: Int) {
        currentArray?.let { array ->
            val message = IQ8DUtils.checkArrayHasIQ8DIncompatible(context, system, option?.serialNumber, currentArray)
            if (message != null) {
                DialogUtils.showBasicYesNoDialog(context, false, 0, null, 0, null, message, null, getString(R.string.ok), null, null, null, null, null, null)
                ActivationLogUtils.logPopupEvent(R.drawable.ic_error, context, null, message)
            } else if (IQ8Utils.checkArrayHasIQ8Incompatible(system, option?.serialNumber, currentArray, requireContext())) {
                DialogUtils.showBasicYesNoDialog(context, false, 0, null, 0, null, getString(R.string.iq8_series_array_association_error), null, getString(R.string.ok), null, null, null, null, null, null)
            } else {
                array.provisionedEnvoy = option?.serialNumber
                requireView().findViewById<RecyclerView>(R.id.rvArrays).adapter?.notifyDataSetChanged()
                array.id?.toInt()?.let { arrayId ->
                    system?.run {
                        viewModel?.assignArray(systemId, arrayId, array.provisionedEnvoy ?: "", array, false)
                    }
                }
            }
        }

        // Matches by id, because currentArray may not be the same object held in system.arrays.
        val updatedArray = system?.arrays?.firstOrNull { it.id == currentArray?.id }
        if (updatedArray != null) {
            updatedArray.provisionedEnvoy = currentArray?.provisionedEnvoy
        }
        setAdapterData(system?.arrays)
    }

    /**
     * The tapped row carries its EnArray in the view tag. When offline, a connection error dialog
     * is shown instead. The sheet lists one EnvoySn per system envoy and preselects the array's
     * current envoy, or an empty serial when it has none.
     */
    private fun onSelectEnvoyClick(view: View) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            val array = (view.tag as? EnArray)
            if (array != null) {
                if (system?.envoys != null) {
                    val envoys = ArrayList<EnvoySn>()
                    system?.envoys?.forEach {
                        envoys.add(EnvoySn(it.serialNumber))
                    }
                    if (envoys.isNotEmpty()) {
                        currentArray = array
                        val id = getString(R.string.choose_envoy)
                        // Passes request type 100 and this fragment as the listener;
                        // onBottomOptionsSelected does not check the request type.
                        fragmentManager?.let { fragmentManager ->
                            DialogUtils.showBottomSheet(fragmentManager, id,
                                    EnvoySn(currentArray?.provisionedEnvoy
                                            ?: ""), envoys, 100, this)
                        }
                    } else {
                        Utility.showToast(context, getString(R.string.no_envoys_found))
                    }
                }
            }
        } else {
            Timber.i("Not connected to internet.. show network error alert..")
            showNetworkErrorAlert()
        }
    }

    private fun showNetworkErrorAlert() {
        DialogUtils.showBasicYesNoDialog(context, false, 0, null, 0, null,
                context?.getString(R.string.connection_error), null, context?.getString(R.string.ok), null, null, null, null, null, null)
    }

    /**
     * Secondary accounts get an access-denied dialog and no launch. Request code 122 is the code
     * onActivityResult matches.
     */
    private fun launchArrayBuilderActivity() {
        if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
            DialogUtils.showAccessDeniedDialog(context)
            return
        }
        activity?.run {
            val intent = Intent(activity, ArrayBuilderActivity::class.java)
            intent.putExtra("MICROINVERTERS", true)
            intent.putExtra("SYSTEM", system)
            this@ArraysFragment.startActivityForResult(intent, 122)
        }
    }

    /**
     * On return from the array builder, with any result code, the system is reloaded from
     * SiteDataManager and MainActivity is asked to refresh the status screen for it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 122) {
            system = SiteDataManager.getInstance().site
            system?.let {
                (activity as? MainActivity)?.refreshSystemStatusScreen(it.systemId, true)
            }
        }
    }

    /**
     * Online shows the builder button and hides the helper text, and offline does the reverse. It
     * does nothing when the fragment has no view.
     */
    fun showArrayBuilderButton() {
        view?.findViewById<ConstraintLayout>(R.id.clArrayBuilder)?.apply {
            if (NetworkUtility.isDeviceOnLine(this@ArraysFragment.context)) {
                requireView().findViewById<AppCompatTextView>(R.id.tvCreateArrayHelperText).visibility = View.GONE
                visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvCreateArrayHelperText).visibility = View.VISIBLE
                visibility = View.GONE
            }
        }
    }

    /**
     * Makes the move-micros toolbar visible and sets its titles. Its back icon delegates to the
     * activity's back handling.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        requireView().findViewById<EnToolbar>(R.id.tbMoveMicroInverters).visibility = View.VISIBLE
        requireView().findViewById<EnToolbar>(R.id.tbMoveMicroInverters).apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Fetches using the SiteDataManager site's id rather than the system field. Nothing is fetched
     * if no site is loaded.
     */
    override fun onResume() {
        super.onResume()
        val system = SiteDataManager.getInstance()?.site
        if (system != null) {
            val systemId = system.systemId
            viewModel?.fetchArrays(systemId,isMoveMicros)
        }
    }

    /**
     * The button re-check is delayed by Constants.TimeConstants.SECONDS_2, while the refetch
     * starts immediately.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        Handler().postDelayed({
            showArrayBuilderButton()
        }, Constants.TimeConstants.SECONDS_2)
        val system = system
        if (system != null) {
            val systemId = system.systemId
            viewModel?.fetchArrays(systemId,isMoveMicros)
        }
    }

    companion object {

        /**
         * Both flags default to false. The values are set directly on the new instance rather than
         * through a Bundle.
         */
        fun newInstance(system: EnSystem?, launchArrayBuilder: Boolean = false, isMoveMicros: Boolean = false) = ArraysFragment().apply {
            this.system = system
            this.launchArrayBuilder = launchArrayBuilder
            this.isMoveMicros = isMoveMicros
        }
    }
}
