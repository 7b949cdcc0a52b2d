/*
 * Shows a site's devices screen: a list of device groups, a group for HEMS gateways and EV
 * chargers, an optional notes row, a scan control and a production-limit settings panel. In
 * onActivityCreated the fragment observes the view model's LiveData, and the companion's static
 * handlers take the fragment as a parameter to update its fields and views. For example,
 * onDeviceStatusListChanged copies a new list into deviceStatusList and rebuilds selreRoGroup
 * before posting a list refresh. launchAdvancePowerLineScan starts PLSService after several
 * checks. PLSStatusReceiver, registered through LocalBroadcastManager, turns the service's
 * broadcasts into either the AdvancedAutoScanDialog or, once dialogHidden is set, the inline
 * status row drawn by updatePlcScanStatus. newInstance must set system before onActivityCreated
 * runs, and viewModel exists only after that method.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragmentOld
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeAndLayoutFragment
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.systems.ViewStateObserver
import com.dalvaza.installer.view.systems.DeviceClickListener
import com.dalvaza.installer.view.systems.ActivityCreatedCallback
import com.dalvaza.installer.view.systems.BackNavigationClickListener
import com.dalvaza.installer.view.systems.DeviceArrayRefresher
import com.dalvaza.installer.view.systems.DeviceCountNavigationClickListener
import com.dalvaza.installer.view.systems.PowerLineScanClickListener
import com.dalvaza.installer.view.systems.TalleTiaStatusRunnable
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceAndArrayInfo
import com.dalvaza.installer.model.data.DeviceAndArrayInfo.AddNotesInfo
import com.dalvaza.installer.model.data.DeviceAndArrayInfo.EnvoyInfo
import com.dalvaza.installer.model.data.SectionType
import com.dalvaza.installer.model.data.DeviceStatus
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.hems.ui.fragment.HemsValidationFragment
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoListFragment
import view.systems.listeners.DeviceAndArrayObserver
import view.systems.listeners.DeviceAndArrayResultListener
import com.dalvaza.installer.model.data.DeviceInfo
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.view.systems.PowerScanRepo
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.utils.talletia.PLSAction
import com.dalvaza.installer.utils.talletia.PLSService
import com.dalvaza.installer.utils.talletia.PLSStatus
import com.dalvaza.installer.utils.talletia.ScanningStatus
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.DeviceAndArrayAdapter
import com.dalvaza.installer.view.custom.AdvancedAutoScanDialog
import com.dalvaza.installer.view.custom.AdvancedAutoScanDialog.DialogStatus
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.MicroInvOptionsDialog
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment
import view.systems.listeners.DeviceAndArrayClickListener
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.viewmodel.DeviceAndArrayViewModel
import com.google.gson.Gson
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The fields are public so that the companion's static handlers, which receive the fragment
 * explicitly, can read and write them.
 */
class DeviceAndArrayFragment : EnvoyBaseFragment() {
    /**
     * Assigned in onActivityCreated. Any path that reads it before then throws
     * UninitializedPropertyAccessException, because the property is lateinit.
     */
    lateinit var viewModel: DeviceAndArrayViewModel
    /**
     * Set by newInstance and replaced by onSystemChanged, onApiResponse, onSystemSiteUpdated and
     * the scan dialog's dismiss listener. While it is null, the device-list loads and most
     * navigation are skipped.
     */
    var system: EnSystem? = null
    /**
     * This same list object is handed to DeviceAndArrayAdapter in onViewCreated. Updates therefore
     * clear and refill it in place, so the adapter keeps seeing the current rows.
     */
    val deviceStatusList = ArrayList<DeviceInfo>()
    // The HEMS (SectionType.HEMS_GATEWAY) and IQ EV CHARGER (SectionType.IQ_EV_CHARGER) groups shown below the devices
    val selreRoGroup = ArrayList<DeviceAndArrayInfo>()
    /**
     * Comes from newInstance and is cleared when a completed scan reopens the result dialog in
     * updatePlcScanStatus.
     */
    var openPLSDialog = false
    var scanDuration = ""
    /**
     * Created in onActivityCreated. updatePLSStatusListener registers and unregisters this one
     * instance, so the same object must be passed to both calls.
     */
    private lateinit var plsReceiver: PLSStatusReceiver
    /**
     * When this is true, the next device list to arrive starts the scan through
     * launchAdvancePowerLineScan, and the flag is reset afterwards.
     */
    var isPLSTriggered = false
    var lastClickTime: Long = 0
    /**
     * Used only when pull-to-refresh is disabled. A null loading message then leaves the blocking
     * progress dialog up instead of dismissing it.
     */
    var stayLoading = false
    /**
     * False from the moment launchPLSInitDialog shows the scan dialog; true once its dismiss
     * listener runs. The receiver uses it to choose between reopening the dialog and updating the
     * inline row.
     */
    var dialogHidden = false

    /**
     * Refetches the gateway info for either connectivity state; the isConnected value itself is
     * not checked.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        viewModel.fetchEnvoyInfo()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_device_and_array, container, false);
    }

    /**
     * This runs after onViewCreated, so the view already exists here. The click and refresh
     * lambdas from onViewCreated reach viewModel only when they fire, after this assignment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(DeviceAndArrayFragment::class.java.simpleName, "Screen started")
        val pullToRefresh =
            requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        updatePullToRefresh(pullToRefresh)
        // The receiver holds the fragment through a WeakReference, so a registration left behind
        // does not keep a destroyed fragment in memory. The receiver checks get() before each use.
        plsReceiver = PLSStatusReceiver(WeakReference(this@DeviceAndArrayFragment))
        // ViewModelProvider(this) scopes the model to this fragment. The model survives
        // configuration changes and is cleared when the fragment is finally destroyed.
        viewModel = ViewModelProvider(this).get(DeviceAndArrayViewModel::class.java)
        // Each stream is observed with viewLifecycleOwner, so delivery stops once the view is
        // destroyed. Each is wrapped in a DeviceAndArrayObserver with its own mode number.
        viewModel.deviceStatusList.observe(viewLifecycleOwner, DeviceAndArrayObserver(this, 1))
        viewModel.systemData.observe(viewLifecycleOwner, DeviceAndArrayObserver(this, 2))
        viewModel.activationData.observe(viewLifecycleOwner, DeviceAndArrayObserver(this, 6))
        viewModel.showIEEEPopUpForIG.observe(viewLifecycleOwner, DeviceAndArrayObserver(this, 7))
        viewModel.showIEEEPopUpForIQ.observe(viewLifecycleOwner, DeviceAndArrayObserver(this, 8))
        viewModel.deviceAndArrayRepo.unexpectedError.observe(viewLifecycleOwner, DeviceAndArrayObserver(this, 9))

        // Null settings are ignored. The panel then keeps whatever onViewCreated drew from the
        // local database.
        viewModel.pelSettings.observe(viewLifecycleOwner, Observer {
            it?.apply {
                updatePELUi(this)
            }
        })
        viewModel.loading.observe(viewLifecycleOwner, DeviceAndArrayObserver(this, 3))
        // Mode 1 of ViewStateObserver is also what onPhoneConnectionChanged invokes directly.
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, ViewStateObserver(1, this))
        // The system passed through newInstance seeds the repository so observers get it before
        // any fetch completes, and its device list is asked for.
        system?.apply {
            // Writing the repository's systemData directly means this value is already present
            // when the systemData observer registered above first receives one.
            viewModel.deviceAndArrayRepo.systemData.value = this
            viewModel.getDeviceStatusList(this)
        }
        // PEL settings are fetched only when SystemUtils allows configuration for this system. A
        // null system id also skips the fetch.
        if (SystemUtils.shouldAllowPELConfiguration(requireContext(), system)) {
            system?.systemId?.apply {
                viewModel.deviceAndArrayRepo.getPELSettings(viewModel.getApplication(), this, null)

            }
        }
        // The observe call on PLSService's shared LiveData is guarded. If it throws, the exception
        // is only logged and this screen gets no scan-complete updates from it.
        try {
            PLSService.isScanComplete.observe(
                viewLifecycleOwner,
                ViewStateObserver(0, this)
            )
        } catch (e: Exception) {
            Timber.i("Exception : ${e.message}")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 221 with RESULT_OK reloads the PEL settings. Cancelled results and
        // other codes change nothing.
        if (requestCode == 221) {
            if (resultCode == Activity.RESULT_OK) {
                system?.systemId?.apply {
                    viewModel.deviceAndArrayRepo.getPELSettings(viewModel.getApplication(), this, null)

                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The vertical, non-reversed layout manager is set before the adapters are attached
        // further down.
        requireView().findViewById<RecyclerView>(R.id.rvDeviceArray)?.apply {
            layoutManager = LinearLayoutManager(
                this@DeviceAndArrayFragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )

        }

        // A pull forces a fresh request (isForceRequest = true). Without a system the pull does
        // nothing.
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
            ?.setRefreshListener(object :
                ReloadFrameLayout.OnRefreshListener {
                override fun onRefresh() {
                    system?.apply {
                        viewModel.getDeviceStatusList(this, isForceRequest = true)

                    }
                }
            })


        // Device rows report clicks through DeviceClickListener mode 0. The adapter keeps a
        // reference to deviceStatusList, which is refilled in place later.
        val deviceAdapter = DeviceAndArrayAdapter(deviceStatusList, DeviceClickListener(0, this))
        // Where site notes are allowed, the list ends with the notes row (AddNotesInfo), which opens the site's notes.
        val allowSiteNotes = PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowSiteNotes == true
        // The HEMS group's row opens the site's HEMS gateway validation; a charger of the EV group opens the site's EV chargers.
        val selreRoAdapter = EnvoyDataAdapter(selreRoGroup, { _, index, _ -> if (index == SectionType.HEMS_GATEWAY.id) openHemsValidation() else openSelreRoList() }, {}, { _, _, _ -> },
            DeviceAndArrayClickListener(this, 0), { _, _, _ -> })
        // The ConcatAdapter orders the sections as devices, then the HEMS and charger group, then
        // the notes row when allowed. The notes adapter holds a single AddNotesInfo with no
        // devices.
        requireView().findViewById<RecyclerView>(R.id.rvDeviceArray)?.adapter = if (!allowSiteNotes) ConcatAdapter(deviceAdapter, selreRoAdapter) else ConcatAdapter(
            deviceAdapter, selreRoAdapter, EnvoyDataAdapter(listOf(AddNotesInfo(DeviceType.ADD_NOTES, emptyList())), { _, _, _ -> }, {}, { _, _, _ -> },
                DeviceAndArrayClickListener(this, 0), { _, _, _ -> })
        )

        // These listeners are tied to viewLifecycleOwner, so results set under these keys after
        // the view is destroyed are not delivered to them. Each key gets its own
        // DeviceAndArrayResultListener mode.
        parentFragmentManager.setFragmentResultListener("HEMS_DEVICE_ADDITION", viewLifecycleOwner, DeviceAndArrayResultListener(this, 0))
        parentFragmentManager.setFragmentResultListener("IQ_EV_CHARGER_ADDED", viewLifecycleOwner, DeviceAndArrayResultListener(this, 1))

        // One DeviceClickListener in mode 2 is shared by the scan button, the active-scan label
        // and the completion icon. All three scan states therefore lead to the same handler.
        var clickListener = DeviceClickListener(2, this)
        requireView().findViewById<AppCompatButton>(R.id.btScanDevices)?.setOnClickListener(
            clickListener
        )
        requireView().findViewById<AppCompatTextView>(R.id.btScanActive)?.setOnClickListener(
            clickListener
        )
        requireView().findViewById<AppCompatImageView>(R.id.ivScanComplete)
            ?.setOnClickListener(clickListener)

        requireView().findViewById<AppCompatButton>(R.id.btnPELConfigure)
            ?.setOnClickListener(DeviceClickListener(1, this))

        // Starts the scan row in its idle state: the scan button is shown, the active group and
        // completion icon are hidden, and the default label is set.
        updatePlcScanStatus(
            DeviceType.AUTOSCAN, getString(
                R.string.scan_mi_qr_acb
            )
        )
        // The same title is passed to the toolbar header, the back listener and the device-count
        // listener.
        var title = getString(R.string.devices_and_array)
        (requireView().findViewById<EnToolbar?>(R.id.tbHome))?.apply {
            var toolbarClickListener =
                BackNavigationClickListener(this@DeviceAndArrayFragment, title, "")
            addHeaderTitles(title, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(toolbarClickListener)
            findViewById<TextView>(R.id.tvOne)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tvOne)?.apply {
                // uppercase() without a locale uses the invariant root locale, whereas the dialog
                // buttons further down use Locale.getDefault().
                text = getString(R.string.add_device).uppercase()
            }

            findViewById<TextView>(R.id.tvOne)?.setOnClickListener(
                DeviceCountNavigationClickListener(
                    this@DeviceAndArrayFragment, title, ""
                )
            )

        }
        // Shows the panel straight away from the settings cached in the database. A null result
        // still makes the panel visible, with the button reading Configure, before the network
        // fetch in onActivityCreated replaces it.
        if (SystemUtils.shouldAllowPELConfiguration(requireContext(), system)) {
            val pelSetting = system?.let {
                context?.let { it1 ->
                    DatabaseHelper.getInstance(it1)?.pelSettingsDao()?.let { it2 ->
                        it2.getPELSettings(it.systemId)
                    }
                }

            }
            updatePELUi(pelSetting)

        }
        // Stops here if the fragment is no longer attached, so the home tab's fragment manager is
        // not touched.
        if (!isAdded) {
            return
        }
        // Removes a DeviceCountFragment left in the home tab's child fragment manager.
        // commitAllowingStateLoss lets the removal go through even after state has been saved, and
        // any exception is only logged.
        try {
            val fragmentManager: FragmentManager =
                MainActivity.Tab.HOME.fragment.childFragmentManager
            val fragment: Fragment? =
                fragmentManager.findFragmentByTag(DeviceCountFragment::class.java.simpleName)
            fragment?.let {
                fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.right_to_left, 0, 0, R.anim.left_to_right)
                    .remove(fragment).commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            Timber.i(e)
        }

        (activity as? MainActivity)?.isRefresh?.observe(viewLifecycleOwner, DeviceAndArrayObserver(this, 0))

    }

    /**
     * Whichever request completed, the site held by SiteDataManager becomes the system and the
     * device list is read again. A null site leaves everything unchanged.
     */
    override fun onApiResponse(completedApiRequest: SiteDataManager.ApiRequest) {
        super.onApiResponse(completedApiRequest)
        SiteDataManager.getInstance().site?.apply {
            system = this
            viewModel.getDeviceStatusList(this)
        }
    }

    /**
     * The panel is made visible on every call. The button reads Edit only when enable is true;
     * null settings or false read Configure.
     */
    private fun updatePELUi(pelSettings: PELSettings?) {
        val layoutPelUi = view?.findViewById<View?>(R.id.layoutPowerProductionLimit)
        layoutPelUi?.visibility = View.VISIBLE
        val editButtonText = if (pelSettings?.enable == true) {
            getString(R.string.edit)
        } else {
            getString(R.string.configure)
        }
        view?.findViewById<AppCompatButton?>(R.id.btnPELConfigure)?.text = editButtonText
        updatePelUiInApMode()
    }

    /**
     * The configure button's enabled state follows NetworkUtility.isDeviceOnLine, and it is
     * re-evaluated each time the PEL UI is updated.
     */
    fun updatePelUiInApMode() {
        val isApMode = NetworkUtility.isDeviceOnLine(context)
        val configureButton = view?.findViewById<AppCompatButton?>(R.id.btnPELConfigure)
        configureButton?.isEnabled = isApMode
    }

    /**
     * Reloads the device list whenever the hint changes, for both true and false.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        system?.apply {
            viewModel.getDeviceStatusList(this)
        }
    }

    // The group lists the site's cached chargers padded to its expected count; none, no group.
    private fun updateSelreRoGroup() {
        // Clearing first means each device-list update rebuilds both groups from scratch, with no
        // duplicates left over.
        selreRoGroup.clear()
        // The HEMS group, as the hub counts it: the validated HEMS gateways against the ones the site's counts hold.
        val hemsCount = system?.hemsGateways?.size ?: 0
        // Worked example: 2 validated gateways and 3 counted gives 3 expected and shows 2/3,
        // INCOMPLETE. With 4 validated and 3 counted, maxOf gives 4 and shows 4/4, COMPLETE. If
        // both are 0, no HEMS group is added.
        val expectedHemsCount = maxOf(system?.hemsDeviceCount?.size ?: 0, hemsCount)
        if (expectedHemsCount > 0) {
            // HEMS_GATEWAY.id is the value the click lambda built in onViewCreated tests, to
            // choose HEMS validation over the charger list.
            selreRoGroup.add(EnvoyInfo(SectionType.HEMS_GATEWAY.id, listOf(DeviceInfo(DeviceType.HEMS, getString(R.string.hems), listOf(
                DeviceStatus(if (hemsCount == expectedHemsCount) State.COMPLETE else State.INCOMPLETE, getString(R.string.validated), "$hemsCount/$expectedHemsCount")
            ))), "", "", true, null, false))
        }
        // The charger rows come from SelreRoRepoImpl's shared instance, given the expected count,
        // which is 0 when system is null. The HEMS group is added first, so it always precedes the
        // chargers.
        val selreRoInfo = SelreRoRepoImpl.getInstance(requireContext()).getSelreRoDeviceInfoList(system?.expectedSelreRoCount ?: 0)
        if (selreRoInfo.isNotEmpty()) {
            selreRoGroup.add(EnvoyInfo(SectionType.IQ_EV_CHARGER.id, selreRoInfo, "", "", true, null, false))
        }
    }

    /**
     * The dialog is shown on the activity's supportFragmentManager with one OK button. The title
     * may be null.
     */
    private fun showMessageDialog(title: String?, message: String) {
        DialogUtils.showErrorDialog(
            title = title,
            message = message,
            positiveButtonText = getString(R.string.okay),
            buttonCount = 1,
            fragmentManager = activity?.supportFragmentManager,
        )
    }

    /**
     * Pushes the validation screen onto the HOME tab with the current system, which may be null.
     */
    private fun openHemsValidation() {
        (activity as? MainActivity)?.addFragment(HemsValidationFragment.newInstance(system), true, true, MainActivity.Tab.HOME)
    }

    private fun openSelreRoList() {
        // Nothing opens without a system, because the charger list needs its id and expected
        // charger count.
        system?.let {
            (activity as? MainActivity)?.addFragment(SelreRoListFragment.newInstance(it.systemId, it.expectedSelreRoCount), true, true, MainActivity.Tab.HOME)
        }
    }

    companion object {
        @JvmStatic
        fun onHemsDeviceAddedResult(fragment: DeviceAndArrayFragment, key: String, bundle: Bundle) {
            // Forced reload flagged with updateRvForHems. The key and bundle are not read.
            fragment.system?.let { fragment.viewModel.getDeviceStatusList(it, isForceRequest = true, updateRvForHems = true) }
        }

        @JvmStatic
        fun onSelreRoAddedResult(fragment: DeviceAndArrayFragment, key: String, bundle: Bundle) {
            // Forced reload flagged with updateSelreRoData. The key and bundle are not read.
            fragment.system?.let { fragment.viewModel.getDeviceStatusList(it, isForceRequest = true, updateSelreRoData = true) }
        }

        @JvmStatic
        fun onAddNotesClicked(fragment: DeviceAndArrayFragment, view: View?) {
            (fragment.activity as? MainActivity)?.addFragment(NotesAndAttachmentsFragment.newInstance(fragment.system), true, true)
        }

        @JvmStatic
        fun onDeviceCountClicked(fragment: DeviceAndArrayFragment, view: View) {
            // A new listener is built with an empty title and subtitle, unlike the toolbar's
            // listener, which carries the screen title.
            DeviceCountNavigationClickListener(fragment, "", "").onClick(view)
        }

        @JvmStatic
        fun onVideoLibraryClicked(fragment: DeviceAndArrayFragment, view: View?) {
            // Opens the video library filtered by the DEVICE_AND_ARRAY tag id.
            UIUtils.loadVideoLibraryFragment(fragment.activity, DefaultTagMappingEnum.DEVICE_AND_ARRAY.id)
        }

        @JvmStatic
        fun onNavigationBackClicked(fragment: DeviceAndArrayFragment, view: View?) {
            fragment.activity?.onBackPressed()
        }

        /** The home screen asks its screens to read their data again. */
        @JvmStatic
        fun onRefreshFlagChanged(fragment: DeviceAndArrayFragment, refresh: Boolean?) {
            // Null or false is ignored. The reload passes false as the second argument, unlike the
            // forced pull-to-refresh.
            if (refresh == true) {
                fragment.system?.apply {
                    fragment.viewModel.getDeviceStatusList(this, false)
                }
            }
        }

        @JvmStatic
        fun onDeviceStatusListChanged(fragment: DeviceAndArrayFragment, list: List<DeviceInfo>?) {
            with(fragment) {
                // A null list is ignored and the screen keeps its current rows.
                list?.apply {
                    deviceStatusList.clear()
                    deviceStatusList.addAll(this)
                    // The group is rebuilt in the same pass, so the HEMS and charger counts match
                    // the system of this update.
                    updateSelreRoGroup()
                    // Posting to the RecyclerView defers the refresh until after the current
                    // frame, by which point both backing lists are filled. requireView() throws if
                    // the view is gone.
                    requireView().findViewById<RecyclerView>(R.id.rvDeviceArray)
                        ?.post(DeviceArrayRefresher(ActivityCreatedCallback(fragment)))
                    if (isPLSTriggered) {
                        // The scan starts only after the new list has been applied, and the flag
                        // is reset afterwards so later updates do not start it again.
                        launchAdvancePowerLineScan()
                        isPLSTriggered = false
                    }
                }
            }
        }

        @JvmStatic
        fun onSystemChanged(fragment: DeviceAndArrayFragment, system: EnSystem?) {
            // A null system is ignored, keeping the previous one.
            system?.apply {
                fragment.system = this
            }
        }

        @JvmStatic
        fun onLoadingStateChanged(fragment: DeviceAndArrayFragment, it: String?) {
            // A non-null message means loading. With pull-to-refresh present and enabled, any
            // shared progress dialog is closed and the refresh spinner shows instead. Otherwise a
            // blocking dialog kept in Utility.progresDialog displays the message. Example: with
            // refresh disabled, "Loading" creates or reuses the dialog and sets its text; null
            // with stayLoading false dismisses it.
            with(fragment) {
                val pullToRefresh =
                    requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                // A missing pull-to-refresh layout counts the same as an enabled one.
                if (pullToRefresh == null || !pullToRefresh.isDisabled) {
                    try {
                        // Dismissing a dialog whose window is already detached can throw
                        // IllegalArgumentException, which is swallowed. The finally block clears
                        // the shared reference either way, so a stale dialog is not reused.
                        Utility.progresDialog?.apply {
                            if (isShowing) {
                                dismiss()
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                    } finally {
                        Utility.progresDialog = null
                    }
                    val pullToRefresh =
                        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                    // The spinner runs only for a non-null, non-empty message. An empty string
                    // stops it just as null does.
                    pullToRefresh?.isRefreshing = !it.isNullOrEmpty()
                } else {
                    if (it != null) {
                        val activity = getActivity()
                        val progresDialog = Utility.progresDialog
                        // A dialog that is already showing is reused, and only its text changes.
                        // Otherwise a new non-cancelable dialog is built on the host activity.
                        if (progresDialog == null || !progresDialog.isShowing) {
                            activity?.let { hostActivity ->
                                Utility.progresDialog = Dialog(hostActivity)
                            }
                            Utility.progresDialog?.apply {
                                // Non-cancelable, so back or an outside tap cannot close it while
                                // loading continues.
                                setCancelable(false)
                                setContentView(R.layout.progress_bar_layout)
                            }
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        Utility.progresDialog?.apply {
                            // The message is set on every call, so a dialog that is already open
                            // updates its text in place.
                            val messageView = findViewById<AppCompatTextView?>(R.id.tvMessage)
                            messageView?.text = it
                        }
                    } else {
                        // stayLoading keeps the blocking dialog on screen even when loading
                        // reports no message.
                        if (stayLoading) {
                            val activity = getActivity()
                            val progresDialog = Utility.progresDialog
                            if (progresDialog == null || !progresDialog.isShowing) {
                                activity?.let { hostActivity ->
                                    Utility.progresDialog = Dialog(hostActivity)
                                }
                                Utility.progresDialog?.apply {
                                    setCancelable(false)
                                    setContentView(R.layout.progress_bar_layout)
                                }
                                try {
                                    Utility.progresDialog?.show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            if (it != null) {
                                Utility.progresDialog?.apply {
                                    val messageView = findViewById<AppCompatTextView?>(R.id.tvMessage)
                                    messageView?.text = it
                                }
                            }
                        } else {
                            // Otherwise the dialog is dismissed and the shared reference is
                            // cleared, as in the enabled-refresh branch.
                            try {
                                val progresDialog = Utility.progresDialog
                                if (progresDialog != null && progresDialog.isShowing) {
                                    progresDialog.dismiss()
                                }
                            } catch (e: IllegalArgumentException) {
                            } finally {
                                Utility.progresDialog = null
                            }
                        }

                    }
                }

            }
        }

        /** A message for the user, shown in a dialog with one button. Nothing of the screen's model is observed for it. */
        @JvmStatic
        fun onDialogMessageChanged(fragment: DeviceAndArrayFragment, message: String?) {
            // A null message is ignored. The dialog has no title.
            message?.let { fragment.showMessageDialog(null, it) }
        }

        /** The gateway's phone connection: the first commit's ViewStateObserver (mode 1) serves it. */
        @JvmStatic
        fun onPhoneConnectionChanged(fragment: DeviceAndArrayFragment, connected: Boolean?) {
            // A fresh mode-1 observer handles each value, the same mode onActivityCreated uses for
            // isPhoneEnvoyConnected.
            ViewStateObserver<Boolean?>(1, fragment).onChanged(connected)
        }

        /** The site as the cloud holds it after the devices were saved (moved to another gateway): the list is read again. */
        @JvmStatic
        fun onSystemSiteUpdated(fragment: DeviceAndArrayFragment, system: EnSystem?) {
            // A null system is ignored. Otherwise it becomes the screen's system and its list is
            // reloaded with false as the second argument.
            system?.let {
                fragment.system = it
                fragment.viewModel.getDeviceStatusList(it, false)
            }
        }

        /** Integrator gateways of the site that are not IEEE compliant (no message when all are). */
        @JvmStatic
        fun onIeeeIgIncompatible(fragment: DeviceAndArrayFragment, message: String?) {
            // Shown under the warning title. A null message shows nothing.
            message?.let { fragment.showMessageDialog(fragment.getString(R.string.warning), it) }
        }

        /** IQ gateways of the site that are not IEEE compliant (no message when all are). */
        @JvmStatic
        fun onIeeeIqIncompatible(fragment: DeviceAndArrayFragment, message: String?) {
            message?.let { fragment.showMessageDialog(fragment.getString(R.string.warning), it) }
        }

        @JvmStatic
        fun onUnexpectedErrorMessage(fragment: DeviceAndArrayFragment, message: String?) {
            // Shown under the technical_error title. A null message shows nothing.
            message?.let { fragment.showMessageDialog(fragment.getString(R.string.technical_error), it) }
        }

        /**
         * The values are stored in fields. The defaults are no scan dialog and an empty scan
         * duration.
         */
        fun newInstance(
            system: EnSystem?,
            openPLSDialog: Boolean = false,
            scanDuration: String = ""
        ) = DeviceAndArrayFragment().apply {
            this.system = system
            this.openPLSDialog = openPLSDialog
            this.scanDuration = scanDuration
        }
    }

    /**
     * A null status gives the idle row, and isScanCompleted is then ignored. A non-null status
     * gives the completed row if isScanCompleted is set, otherwise the active row. Example: ("Scan
     * failed") selects the active state, whose scan_failed check turns the row back to the scan
     * button.
     */
    fun updatePLSStatusToAdapter(
        status: String?,
        isScanCompleted: Boolean = false
    ) {
        var scanStatus = DeviceType.AUTOSCAN
        status?.apply {
            scanStatus =
                if (isScanCompleted) DeviceType.AUTOSCAN_COMPLETE else DeviceType.AUTOSCAN_ACTIVE
        }

        updatePlcScanStatus(scanStatus, status)
    }

    /**
     * The filter covers eight actions: six PLSStatus names and two PLSAction names. The receiver
     * goes through LocalBroadcastManager, so only broadcasts from within this app process reach
     * it.
     */
    fun updatePLSStatusListener(isRegister: Boolean) {
        if (isRegister) {
            val filter = IntentFilter()
            filter.addAction(PLSStatus.INIT.name)
            filter.addAction(PLSStatus.SCANNING.name)
            filter.addAction(PLSStatus.SCAN_COMPLETE.name)
            filter.addAction(PLSStatus.SCAN_CLOSURE.name)
            filter.addAction(PLSStatus.SCAN_STATUS.name)
            filter.addAction(PLSStatus.SCAN_FAILED.name)
            filter.addAction(PLSAction.SCAN_TIMER.name)
            filter.addAction(PLSAction.STATUS_CODE.name)
            val manager = context?.let { LocalBroadcastManager.getInstance(it) }
            manager?.registerReceiver(plsReceiver, filter)
        } else {

            val manager = context?.let { LocalBroadcastManager.getInstance(it) }
            // LocalBroadcastManager removes every registration of the receiver here. For a
            // receiver that is not registered, the call does nothing.
            manager?.unregisterReceiver(plsReceiver)
        }

    }

    /** Told which gateway the user picked to move the devices to. */
    interface ChangeGatewayHandler {
        fun OnGatewayChanged(envoyIndex: Int)
    }

    /**
     * A nested class with no reference to the fragment other than the weak one. It can therefore
     * outlive the fragment without holding it in memory.
     */
    class PLSStatusReceiver(private val self: WeakReference<DeviceAndArrayFragment>) :
        BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Returns early when the fragment is still referenced but detached. A fragment that
            // has been collected passes this check, but the apply block below is then skipped.
            if (self.get()?.isAdded == false) return
            Timber.i("Received : ${intent?.extras}")
            self.get()?.apply {
                if (context == null || intent == null) return@apply
                // When the gateway status line shows the disconnected message, every broadcast is
                // ignored. A missing view reads as the text "null".
                val tvSelroBexStatusString =
                    view?.findViewById<TextView>(R.id.tvSelroBexStatus)?.text?.toString()
                        ?: "null"
                if (tvSelroBexStatusString.contains(getString(R.string.status_message_disconnected_from_envoy))) {
                    return@apply
                }
                when (intent.action) {
                    // The receiver is unregistered first. Only while the dialog is not hidden does
                    // it open the init dialog, using the system carried in the payload.
                    PLSStatus.INIT.name -> {
                        this.updatePLSStatusListener(false)
                        val intentData = intent.getStringExtra(PLSStatus.SCAN_STATUS.name)
                        val statusData = Gson().fromJson(
                            intentData,
                            ScanningStatus::class.java
                        )
                        if (!dialogHidden) {
                            updatePLSStatusListener(false)
                            statusData?.enSystem?.apply {
                                launchPLSInitDialog(this)
                            }
                        }
                    }

                    // Acts only when timeCounter reaches 0. The call omits isScanCompleted, so the
                    // row takes the active state with the scan_complete text rather than the
                    // completed icon.
                    PLSStatus.SCANNING.name -> {
                        val intentData = intent.getStringExtra(PLSStatus.SCAN_STATUS.name)
                        intentData?.apply {
                            val plsProcessData =
                                Gson().fromJson(
                                    intentData,
                                    ScanningStatus::class.java
                                )
                            plsProcessData?.apply {
                                if (plsProcessData.timeCounter == 0) {
                                    updatePLSStatusToAdapter(getString(R.string.scan_complete))
                                }
                            }
                        }
                    }
                    // Only handled while the dialog is hidden. The extra must be the exact name of
                    // a ScanStatusCodes constant, because valueOf accepts no other text. Only
                    // SCAN_FINALISED changes the row, to completed.
                    PLSAction.STATUS_CODE.name -> {
                        if (dialogHidden) {
                            val intentData = intent.getStringExtra(PLSAction.STATUS_CODE.name)
                            val statusCode =
                                PowerScanRepo.ScanStatusCodes.valueOf(
                                    intentData ?: ""
                                )
                            if (statusCode == PowerScanRepo.ScanStatusCodes.SCAN_FINALISED) {
                                updatePLSStatusToAdapter(getString(R.string.scan_complete), true)
                            }
                        }
                    }
                    // While the dialog is visible, it is relaunched with the fragment's own
                    // system. Otherwise the row switches to completed.
                    PLSStatus.SCAN_COMPLETE.name -> {
                        if (!dialogHidden) {
                            system?.apply {
                                launchPLSInitDialog(this)
                            }
                        } else {
                            updatePLSStatusToAdapter(getString(R.string.scan_complete), true)
                        }
                    }
                    PLSStatus.SCAN_CLOSURE.name -> {
                        // Closure needs no UI update
                    }
                    // When the dialog is hidden, the payload's serviceStatus decides the row.
                    // Example: SCANNING with timeCounter 5 and 3 remaining minutes puts the mins
                    // text for 3 into the active row. A timeCounter of 0 leaves the row unchanged.
                    PLSStatus.SCAN_STATUS.name -> {
                        val intentData = intent.getStringExtra(PLSStatus.SCAN_STATUS.name)
                        val statusData = Gson().fromJson(
                            intentData,
                            ScanningStatus::class.java
                        )


                        if (!dialogHidden) {
                            statusData?.enSystem?.apply {
                                launchPLSInitDialog(this)
                            }
                        } else {
                            when (statusData.serviceStatus) {
                                PLSStatus.SCANNING -> {
                                    statusData.apply {
                                        if (this.timeCounter > 0) {
                                            updatePLSStatusToAdapter(
                                                getString(
                                                    R.string.mins,
                                                    this.data?.newDeviceScan?.remainingMinutes
                                                )
                                            )
                                        }
                                    }

                                }
                                PLSStatus.INIT -> {
                                    statusData.enSystem?.apply {
                                        launchPLSInitDialog(this)
                                    }
                                }

                                PLSStatus.SCAN_COMPLETE -> {
                                    updatePLSStatusToAdapter(getString(R.string.scan_complete), true)
                                }
                                PLSStatus.SCAN_FAILED -> {
                                    updatePLSStatusToAdapter(getString(R.string.scan_failed))
                                }

                                else -> {
                                    // (null, true) gives the idle row, because a null status
                                    // overrides the completed flag.
                                    updatePLSStatusToAdapter(null, true)

                                }
                            }
                        }
                    }
                    // Same choice as SCAN_COMPLETE, except that the hidden case shows scan_failed,
                    // which updatePlcScanStatus turns back into the scan button.
                    PLSStatus.SCAN_FAILED.name -> {
                        Timber.i("SCAN_FAILED called..")
                        if (!dialogHidden) {
                            system?.apply {
                                launchPLSInitDialog(this)
                            }
                        } else {
                            updatePLSStatusToAdapter(getString(R.string.scan_failed))
                        }
                    }

                    // In the hidden case the timer text from the extra becomes the row's label. A
                    // missing extra gives the idle row.
                    PLSAction.SCAN_TIMER.name -> {
                        Timber.i("SCAN_TIMER called..")
                        if (!dialogHidden) {
                            system?.apply {
                                launchPLSInitDialog(this)
                            }
                        } else {
                            updatePLSStatusToAdapter(
                                intent.getStringExtra(PLSAction.SCAN_TIMER.name)
                            )
                        }
                    }
                }
            }
        }
    }

    // Opens the details of a device type, or the add-device flow when isDetails is false
    fun addDetailsFragment(
        isDetails: Boolean,
        deviceType: DeviceType,
        expectedCount: Int,
        deviceCount: Int
    ) {
        // A null system opens nothing in details mode.
        if (isDetails) {
            system?.let { enSystem ->
                val detailFragment: EnvoyBaseFragment = when {
                    // The array-and-layout screen is used only when the gated feature
                    // allowEnchargeArray is true. Missing preferences or output fall back to the
                    // old list.
                    deviceType == DeviceType.ENCHARGE -> {
                        val output =
                            PreferencesManager.getInstance(context)?.abGatedFeatures?.output
                        if (output != null && output.allowEnchargeArray) {
                            EnchargeAndLayoutFragment().apply {
                                system = enSystem
                                arguments = Bundle().apply {
                                    putParcelable("SYSTEM", enSystem)
                                }
                            }
                        } else {
                            EnchargeListFragmentOld().apply {
                                system = enSystem
                                arguments = Bundle().apply {
                                    putParcelable("SYSTEM", enSystem)
                                }
                            }
                        }
                    }
                    deviceType == DeviceType.MICRO_INVERTERS -> {
                        MicroInverterAndArrayFragment().apply {
                            system = enSystem
                            arguments = Bundle().apply {
                                putParcelable("SYSTEM", enSystem)
                            }
                        }
                    }
                    // The single-device shortcut applies only when exactly one device exists and
                    // at most one is expected. Example: deviceCount 1 with expectedCount 2 falls
                    // through to DeviceListFragment. envoys must be non-null and non-empty here
                    // because of the !! and the index.
                    deviceCount == 1 && expectedCount <= 1 && deviceType == DeviceType.ENVOY -> {
                        val envoy = enSystem.envoys!![0]
                        EnvoyDetailsFragment().apply {
                            system = enSystem
                            this.envoy = envoy
                            arguments = Bundle().apply {
                                putParcelable(DeviceType.ENVOY.value, envoy)
                                putParcelable("SYSTEM", enSystem)
                            }
                        }
                    }
                    // The Solrovo detail gets its device and system through fields, and only the
                    // device_type name through arguments.
                    deviceCount == 1 && expectedCount <= 1 && deviceType == DeviceType.SOLROVO -> {
                        val ensembleDevice = enSystem.solroVo!![0]
                        SolrovoDetailFragment().apply {
                            system = enSystem
                            this.ensembleDevice = ensembleDevice
                            type = deviceType
                            arguments = Bundle().apply {
                                putString("device_type", deviceType.name)
                            }
                        }
                    }
                    // The generator detail receives everything through fields and gets no
                    // arguments bundle.
                    deviceCount == 1 && expectedCount <= 1 && deviceType == DeviceType.GENERATOR -> {
                        GeneratorDetailsFragment().apply {
                            system = enSystem
                            generator = enSystem.generators
                            type = deviceType
                        }
                    }
                    else -> {
                        // Every other type, and any multi-device or multi-expected case, opens the
                        // generic list screen filtered by device type.
                        DeviceListFragment().apply {
                            system = enSystem
                            this.deviceType = deviceType
                            arguments = Bundle().apply {
                                putParcelable("SYSTEM", enSystem)
                                putString("device_type", deviceType.name)
                            }
                        }
                    }
                }
                // The detail screen opens only when the host is MainActivity; otherwise the built
                // fragment is dropped.
                if (activity is MainActivity) {
                    (activity as MainActivity).addFragment(detailFragment, true, true)
                }
            }
        } else if (expectedCount > 0) {
            // These three types need at least one gateway. Only an empty list blocks the flow; a
            // null envoys list passes this check.
            if (deviceType == DeviceType.SOLROVO || deviceType == DeviceType.ENCHARGE
                || deviceType == DeviceType.GENERATOR
            ) {
                val envoys = system?.envoys
                if (envoys != null && envoys.isEmpty()) {
                    val context = context
                    val errorMessage = getString(R.string.please_add_envoys)
                    if (context != null) {
                        try {
                            if (errorMessage.isNotEmpty()) {
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    return
                }
            }
            // Adding a generator opens the edit screen with a null system and a null generator.
            if (deviceType == DeviceType.GENERATOR) {
                (activity as? MainActivity)?.addFragment(
                    GeneratorEditDetailsFragment().apply {
                        system = null
                        generator = null
                    },
                    true,
                    true,
                    MainActivity.Tab.HOME
                )
            } else if (isAdded && activity is MainActivity) {
                // Other types go on to serial-number entry only while the fragment is attached to
                // MainActivity.
                addSerialNumbersFragment(deviceType)
            }
        } else {
            // An expected count of 0 or less shows a long toast built from device_county_error and
            // the device type's value, and nothing opens.
            val context = context
            val errorMessage = getString(R.string.device_county_error, deviceType.value)
            if (context != null) {
                try {
                    if (errorMessage.isNotEmpty()) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Micro inverters below the expected count get an options dialog first when online
    private fun addSerialNumbersFragment(deviceType: DeviceType) {
        // Example: 10 expected and 6 inverters cached while isPhoneEnlightenConnected is true, and
        // the popup not yet shown for this system id, opens the options dialog. With 10 of 10, or
        // offline, the flow goes straight to serial-number entry.
        if (deviceType == DeviceType.MICRO_INVERTERS) {
            val preferences = PreferencesManager.getInstance(context)
            if (preferences != null &&
                !preferences.isMicroInverterPopupForSystemShown(system?.systemId)
            ) {
                val inverterCount = system?.inverters?.size ?: 0
                if (inverterCount < (system?.expectedPcuCount ?: 0) &&
                    viewModel.isPhoneEnlightenConnected.value == true
                ) {
                    val optionsDialog = MicroInvOptionsDialog()
                    // The choice made in the dialog is handled by MicroInvOptionsListener, which
                    // receives this fragment and the device type.
                    optionsDialog.listener = MicroInvOptionsListener(this, deviceType)
                    val manager = activity?.supportFragmentManager
                    try {
                        if (!optionsDialog.isAdded) {
                            manager?.apply {
                                optionsDialog.isCancelable = false
                                optionsDialog.show(this, "Devices and Array class")
                            }
                            // executePendingTransactions commits the show at once instead of
                            // waiting for the next frame.
                            manager?.executePendingTransactions()
                        }
                    } catch (ex: Exception) {
                        Timber.e(ex.localizedMessage)
                    }
                    // Returns so that serial-number entry is not also opened; the dialog's
                    // listener takes over.
                    return
                }
            }
        }
        (activity as MainActivity).addFragment(
            AddDeviceSerialNumbersFragment.newInstance(system, deviceType, envoyIndex = 0),
            true,
            true
        )
    }


    /**
     * Checks run in order: the disconnected status text, then non-null system, context and envoys,
     * then the gateways. A null envoys list does nothing.
     */
    fun launchAdvancePowerLineScan() {
        try {

            context?.let { context ->
                val tvSelroBexStatusString =
                    view?.findViewById<TextView>(R.id.tvSelroBexStatus)?.text?.toString()
                        ?: "null"
                // A disconnected gateway ends the method after a short toast. The return inside
                // let leaves the whole method, not just the lambda.
                if (tvSelroBexStatusString.contains(getString(R.string.status_message_disconnected_from_envoy))) {
                    Timber.i("launchAdvancePowerLineScan - AP mode not connected...")
                    val errorMessage =
                        getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_scanning)
                    try {
                        if (errorMessage.isNotEmpty()) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return
                }
            }

            system?.apply systemScope@{
                context?.apply contextScope@{
                    envoys?.let { envoys ->
                        if (envoys.isNotEmpty()) {
                            // A non-null result from checkAPMode is required to go on; otherwise
                            // the gateway dialog asks the user to connect in AP mode.
                            if (EnvoyHelper.checkAPMode(
                                    this,
                                    envoys
                                ) != null
                            ) {
                                // The scan needs at least one positive expected count. Example: 0
                                // PCU, 0 ACB and 3 NSR still starts it; all three at 0 or below
                                // shows a toast.
                                if (expectedPcuCount <= 0 && expectedAcbCount <= 0 && expectedNsrCount <= 0) {
                                    val context = context
                                    val errorMessage = getString(R.string.expected_count_not_found_error)
                                    if (context != null) {
                                        try {
                                            if (errorMessage.isNotEmpty()) {
                                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG)
                                                    .show()
                                            }
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                        }
                                    }
                                } else {
                                    // The receiver is registered before the service starts, so
                                    // broadcasts sent once it runs reach this fragment. The system
                                    // travels as the EN_SYSTEM extra.
                                    updatePLSStatusListener(true)
                                    val intent = Intent(context, PLSService::class.java)
                                    intent.putExtra("EN_SYSTEM", system)
                                    activity?.startService(intent)

                                }
                            } else {
                                val errorMessage =
                                    getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_scanning)
                                showSelroBexDialog(errorMessage)
                            }

                        } else {
                            // With no gateways but some expected, a confirmation offers to add or
                            // scan for a gateway through PowerLineScanClickListener. With none
                            // expected, nothing is shown.
                            if (expectedEnvoyCount > 0) {
                                Utility.displayConfirmation(
                                    activity,
                                    getString(R.string.add_envoy_to_proceed_pls),
                                    PowerLineScanClickListener(
                                        this@systemScope,
                                        this@contextScope,
                                        this@DeviceAndArrayFragment
                                    ),
                                    null,
                                    getString(R.string.add_envoy),
                                    getString(R.string.scan_envoy).uppercase(Locale.getDefault()),
                                    getString(R.string.cancel).uppercase(Locale.getDefault())
                                )
                            }
                        }
                    }
                }

            }
        } catch (e: Exception) {
            // Any exception in the checks or the service start is only logged.
            Timber.e(e.localizedMessage)
        }
    }


    fun launchPLSInitDialog(enSystem: EnSystem?) {

        try {

            context?.let { context ->
                val tvSelroBexStatusString =
                    view?.findViewById<TextView>(R.id.tvSelroBexStatus)?.text?.toString()
                        ?: "null"
                // The return inside let leaves the whole method, so a disconnected gateway gets a
                // toast and no dialog.
                if (tvSelroBexStatusString.contains(getString(R.string.status_message_disconnected_from_envoy))) {
                    Timber.i("launchPLSInitDialog - AP mode not connected...")
                    val errorMessage =
                        getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_scanning)
                    try {
                        if (errorMessage.isNotEmpty()) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    return
                }
            }
        } catch (e: Exception) {
            Timber.e(
                e, "Could Not Launch the dialog"
            )
        }

        // The dialog needs an attached fragment, since it is shown on the activity's fragment
        // manager.
        if (!isAdded) {
            return
        }
        // Broadcasts are not received while the dialog is up; the dismiss listener registers the
        // receiver again.
        updatePLSStatusListener(false)
        val advancedAutoScanDialog = AdvancedAutoScanDialog()
        advancedAutoScanDialog.enSystem = enSystem
        val bundle = Bundle()
        bundle.putParcelable("SYSTEM", enSystem)
        advancedAutoScanDialog.arguments = bundle

        val manager = activity?.supportFragmentManager
        val tag = "Advance Auto scan dialog"
        try {
            if (!advancedAutoScanDialog.isAdded) {
                manager?.apply {
                    advancedAutoScanDialog.isCancelable = false
                    advancedAutoScanDialog.show(this, tag)
                }
                manager?.executePendingTransactions()
            }
        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }
        // While the dialog is considered visible, the receiver's broadcasts reopen it rather than
        // updating the inline row.
        dialogHidden = false

        advancedAutoScanDialog.listener =
            object : AdvancedAutoScanDialog.OnDialogDismissListener {
                override fun onDialogDismiss(
                    system: EnSystem?,
                    errorMessage: String?,
                    status: DialogStatus,
                    intentData: String?
                ) {
                    // Any dismissal marks the dialog hidden and re-registers the receiver, so
                    // later broadcasts update the inline row.
                    dialogHidden = true
                    updatePLSStatusListener(true)
                    when (status) {
                        DialogStatus.DIALOG_MINIMISED -> {
                            // When the dialog is minimised, its intentData becomes the active
                            // row's text.
                            updatePlcScanStatus(
                                DeviceType.AUTOSCAN_ACTIVE,
                                intentData
                            )
                        }
                        else -> {
                            // apply returns the non-null message, and takeIf keeps it, so the run
                            // block executes only when errorMessage is null. Example: "timeout"
                            // shows the scan_failed error dialog; null adopts the returned system
                            // and reloads its list.
                            errorMessage?.apply {
                                val newFragment = ErrorDialogFragment()
                                newFragment.mTitle = getString(R.string.scan_failed)
                                newFragment.mDescription = this@apply
                                newFragment.isCancelable = false
                                newFragment.mPositiveButton = getString(R.string.okay)
                                val transaction = activity?.supportFragmentManager
                                try {
                                    if (!newFragment.isAdded) {
                                        transaction?.apply {
                                            newFragment.isCancelable = false
                                            newFragment.show(this, "")
                                        }
                                        transaction?.executePendingTransactions()
                                    }
                                } catch (ex: Exception) {
                                    Timber.e(ex.localizedMessage)
                                }
                            }.takeIf { errorMessage != null }
                                ?: run {
                                    system?.apply {
                                        this@DeviceAndArrayFragment.system = this
                                        viewModel.getDeviceStatusList(this)

                                    }
                                }
                        }
                    }
                }
            }
    }

    /**
     * The row has three states. AUTOSCAN shows the scan button and restores the default label,
     * ignoring intentData. Other device types change nothing.
     */
    private fun updatePlcScanStatus(status: DeviceType, intentData: String?) {
        when (status) {
            DeviceType.AUTOSCAN -> {
                view?.findViewById<AppCompatButton>(R.id.btScanDevices)?.visibility =
                    View.VISIBLE
                view?.findViewById<Group>(R.id.gpScanActive)?.visibility = View.GONE
                view?.findViewById<AppCompatImageView>(R.id.ivScanComplete)?.visibility =
                    View.GONE
                view?.findViewById<AppCompatTextView?>(R.id.tvAutoScanDevices)?.apply {
                    text = this@DeviceAndArrayFragment.context?.getString(R.string.scan_mi_qr_acb)
                }
            }

            DeviceType.AUTOSCAN_ACTIVE -> {
                view?.findViewById<AppCompatTextView?>(R.id.tvAutoScanDevices)?.apply {
                    text = intentData
                }
                view?.findViewById<Group>(R.id.gpScanActive)?.visibility = View.VISIBLE
                view?.findViewById<AppCompatButton>(R.id.btScanDevices)?.visibility =
                    View.GONE
                view?.findViewById<AppCompatImageView>(R.id.ivScanComplete)?.visibility =
                    View.GONE
                // A failed scan keeps the scan_failed label but hides the active group and loader
                // and brings the scan button back.
                if (intentData == getString(R.string.scan_failed)) {
                    view?.findViewById<Group>(R.id.gpScanActive)?.visibility = View.GONE
                    view?.findViewById<ProgressBar>(R.id.ivLoader)?.visibility = View.GONE
                    view?.findViewById<AppCompatButton>(R.id.btScanDevices)?.visibility =
                        View.VISIBLE
                }
            }

            DeviceType.AUTOSCAN_COMPLETE -> {
                view?.findViewById<AppCompatTextView?>(R.id.tvAutoScanDevices)?.apply {
                    text = intentData
                }
                view?.findViewById<Group>(R.id.gpScanActive)?.visibility = View.GONE
                view?.findViewById<AppCompatImageView>(R.id.ivScanComplete)?.visibility =
                    View.VISIBLE
                view?.findViewById<ProgressBar?>(R.id.ivLoader)?.visibility =
                    View.GONE
                // The result dialog is reopened only when the service's current system is this
                // screen's system and the shared LiveData reports the scan complete.
                if (PLSService.currentSystem == this.system?.systemId) {
                    if (PLSService.isScanComplete.value == true) {
                        openPLSDialog = false
                        system?.apply {
                            launchPLSInitDialog(this)
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops broadcasts reaching a destroyed fragment. The host is then
        // asked to refresh system status once it is visible.
        updatePLSStatusListener(false)
        (activity as? MainActivity)?.refreshSystemStatusWhenVisible();
    }

    override fun onResume() {
        super.onResume()
        // Handler() is bound to the calling thread's looper, here the main thread. The runnable is
        // given this fragment and runs after Constants.TimeConstants.SECONDS_1.
        Handler().postDelayed(TalleTiaStatusRunnable(this), Constants.TimeConstants.SECONDS_1)
    }

}
