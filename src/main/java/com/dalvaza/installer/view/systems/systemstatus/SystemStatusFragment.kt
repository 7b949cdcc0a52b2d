/*
 * Shows the status screen of one system: a list of status rows fed by SystemStatusViewModel, a
 * toolbar with the system's name and address, a location hint and a banner for the PLS scan.
 * onActivityCreated observes the view model's live data, and many of those observers are helper
 * classes told apart by a number. A local refresh broadcast, PLS broadcasts and connectivity
 * changes all lead back to fetchSystemStatus. That method reads the system from the local
 * database, may push a changed functional validation time, may sync, and then asks the view model
 * to reload. Provisioning starts in startProvisionScreen, which compares the gateway firmware with
 * what the system's features need. Site state shared with other screens lives on SiteDataManager
 * and is cleared in onDestroy.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.google.gson.Gson
import javax.inject.Inject
import dagger.hilt.android.AndroidEntryPoint
import com.dalvaza.installer.databinding.FragmentSystemStatusBinding
import com.dalvaza.installer.view.systems.SystemStatusDownloadDialogListener

import com.dalvaza.installer.view.systems.DismissScreenListener

import com.dalvaza.installer.view.systems.MSeriesOverrideListener
import com.dalvaza.installer.view.systems.NavigationBarMapListener
import com.dalvaza.installer.view.systems.NavigationBarRefreshListener
import com.dalvaza.installer.view.systems.ProvisionScreenClickListener
import com.dalvaza.installer.view.systems.StartProvisionListener
import com.dalvaza.installer.view.systems.SystemStatusAccessMailAlertListener
import com.dalvaza.installer.view.systems.SystemStatusClickListener
import com.dalvaza.installer.view.systems.SystemStatusRefreshObserver
import com.dalvaza.installer.view.systems.WifiEthernetConnectionStatusListener

import com.dalvaza.installer.view.systems.ConnectionObserver
import com.dalvaza.installer.view.systems.DownloadCompleteReceiver
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment
import com.dalvaza.installer.view.systems.ErrorPositiveClickListener
import com.dalvaza.installer.view.systems.StatusRefreshTask
import com.dalvaza.installer.view.systems.SystemPowerOnSequenceStepsFragment
import com.dalvaza.installer.view.systems.SystemStatusMessageObserver
import com.dalvaza.installer.view.systems.SystemStatusObserver

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.ShowAs
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.ObteRenUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.listeners.FragmentNavigationListener
import com.dalvaza.installer.utils.IQ7GHelper
import com.dalvaza.installer.utils.device.IQ8DDeleteEnvoyListener
import com.dalvaza.installer.utils.device.IQ8DDialogListener
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.device.IQ8InCompatibleListner
import com.dalvaza.installer.utils.device.IQ8Utils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.ServiceSelectionListener
import com.dalvaza.installer.utils.SystemAccessEmailUIListener
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.talletia.PLSAction
import com.dalvaza.installer.utils.talletia.PLSService
import com.dalvaza.installer.utils.talletia.PLSStatus
import com.dalvaza.installer.utils.talletia.ScanningStatus
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.SystemStatusAdapter
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment
import com.dalvaza.installer.view.systems.validation.ValidationFragment
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.cases.AddCaseFragment
import com.dalvaza.installer.view.support.ServiceFragment
import com.dalvaza.installer.view.support.systemrecovery.SystemRecoveryFragment
import com.google.android.material.snackbar.Snackbar

import java.lang.ref.WeakReference
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber


/**
 * The fragment is its own CoroutineScope backed by MainScope, so every launch here runs on the
 * main thread unless it switches with withContext. onDestroy cancels that scope, which drops
 * pending fetches and navigation posted through launch. The FragmentNavigationListener callback is
 * what carries the guided workflow on into validation.
 */
@AndroidEntryPoint
class SystemStatusFragment : Hilt_SystemStatusFragment(), CoroutineScope by MainScope(), FragmentNavigationListener {

    @Inject
    lateinit var gson: Gson

    /**
     * Null means a new site with no id yet: fetchSystemStatus then shows the new-site steps
     * instead of loading, and setUserVisibleHint hides the toolbar options. newInstance sets it,
     * and refreshScreen replaces it.
     */
    var systemId: Long? = null
    /**
     * The system handed to newInstance. It is a separate value from viewModel.systemData, and
     * nothing in this class replaces it after newInstance. It supplies the stage given to the
     * adapter, the requested-profile check, the functional validation time sync, the owner for the
     * access email and the PLS system comparison.
     */
    var activation: EnSystem? = null

    var lastClickTime: Long = 0

    /**
     * Created in onActivityCreated and registered in onResume, so onResume must not run before
     * onActivityCreated or the lateinit access throws. It reaches the fragment only through a
     * WeakReference.
     */
    lateinit var plsReceiver: PLSStatusReceiver

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created in onActivityCreated.
     * Any method that reads it, such as fetchSystemStatus or updatePLSBanner, needs that to have
     * happened first.
     */
    lateinit var viewModel: SystemStatusViewModel

    /**
     * Only its root is used, as the fragment's view; every other view is looked up by id with
     * findViewById.
     */
    lateinit var binding: FragmentSystemStatusBinding

    /**
     * Stops the systemData observer from fetching Entrez tokens again on every emission.
     * fetchSystemStatus resets it only on its sync path.
     */
    var isRefreshedEntrezToken = false
    var showAlertForTariff = false

    private fun getEnvoyToken(envoyPos: Int, enSystem: EnSystem, envoyCount: Int) {
        // The view model walks every envoy and integrator gateway of the system in turn.
        viewModel.fetchEntrezTokens(enSystem)
    }

    /**
     * Wires the view model, the PLS service and pull-to-refresh to the screen. It runs after
     * onViewCreated, so requireView is valid here. The adapter built there already holds
     * systemStatus, which the first observer below refills.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ReloadFrameLayout>(R.id.layout_pull_to_refresh).let { updatePullToRefresh(it) }
        Timber.i(SystemStatusFragment::class.java.simpleName, "Screen started")
        // The receiver holds the fragment weakly, so a registered receiver does not keep a
        // destroyed fragment alive.
        plsReceiver = PLSStatusReceiver(WeakReference(this@SystemStatusFragment))
        viewModel = ViewModelProvider(this).get(SystemStatusViewModel::class.java)
        // On each status list: the device list screen gets the current system (if it exists), the
        // rows are replaced, and then two prompts are considered. The first is the grid profile
        // prompt, once per fragment instance. The second is the AC battery phase prompt.
        viewModel.systemStatus.observe(viewLifecycleOwner) {
            it?.let {
                val system = viewModel.systemData.value
                if (system != null) refreshDevicesScreen(system)
                // The list is cleared and refilled in place rather than reassigned;
                // notifyDataSetChanged then redraws the recycler.
                systemStatus.clear()
                systemStatus.addAll(it)
                requireView().findViewById<RecyclerView>(R.id.rv_status_list)?.adapter?.notifyDataSetChanged()
                // gridAlert is set before activation is checked. So only the first status update
                // after creation can raise the profile prompt, even if activation is null at that
                // moment.
                if (!gridAlert) {
                    gridAlert = true
                    if (activation != null && activation!!.requestedProfile == null) {
                        // The non-Ensemble profile is stored in preferences as JSON. When nothing
                        // is stored, the prompt shows an empty profile name.
                        val zalleRio = PreferencesManager.getInstance(context)?.nonEnsembleZalleRio?.let { ServerHelper.gson.fromJson(it, GridProfilesResponse.ZalleRio::class.java) }
                        val mProfileName = zalleRio?.name ?: ""
                        // The first listener opens the edit screen with showGridPopup false, and
                        // the second opens it with the default true. The last one does nothing.
                        Utility.displayConfirmation(
                            activity,
                            getString(R.string.grid_profile_not_set_warning, mProfileName),
                            { _, _ -> launchEditSystemScreenToSetOtherZalleRio(false) },
                            { _, _ -> launchEditSystemScreenToSetOtherZalleRio() },
                            null,
                            getString(R.string.default_profile),
                            getString(R.string.other_),
                            getString(R.string.cancel),
                            { _, _ -> }
                        )
                    }
                }

                // The cast is unchecked. The phase prompt is only considered while this screen is
                // the active fragment of the current tab.
                val activity = activity as MainActivity
                if ((activity.activeTab.fragment.activeFragment is SystemStatusFragment)) {
                    // Phase selection popup is only shown outside Ensemble regions
                    if (activation?.isEnsembleRegion(context) == false) {
                        // isAnyMeterEnabled also clears the state of any unconfigured production
                        // or consumption meter it finds, so calling it has a side effect.
                        if (isAnyMeterEnabled()) {
                            // Two flags gate the prompt. phaseDialogDisplayed holds for this
                            // fragment instance, and SiteDataManager.showPhaseSelectionDialog is
                            // shared with other screens.
                            if (!phaseDialogDisplayed) {
                                val site = SiteDataManager.getInstance().site
                                val batteries = site?.batteries
                                // The first battery with selectedPhase 0 ends the observer for
                                // this update, whether or not the dialog was shown. For example,
                                // phases 2, 0, 1 stop at the second battery, and the third is
                                // never looked at.
                                batteries?.forEach {
                                    if (it.selectedPhase == 0) {
                                        if (SiteDataManager.getInstance().showPhaseSelectionDialog) {

                                            // The confirm button opens the device and array screen
                                            // for the site. The other button does nothing.
                                            Utility.displayConfirmation(
                                                activity,
                                                getString(R.string.please_select_phases_for_ac_batteries_to_complete_system_commissioning_please_go_to_ac_batteries_under_devices_and_array_to_choose_the_phase),
                                                { _, _ -> activity.addFragment(DeviceAndArrayFragment.newInstance(site), true, true) },
                                                { _, _ -> },
                                                getString(R.string.select_phase),
                                                getString(R.string.select_phase).uppercase(java.util.Locale.getDefault()), getString(R.string.cancel).uppercase(java.util.Locale.getDefault()),
                                                null,
                                                null,
                                                false
                                            )
                                            // Both flags are cleared after one prompt, so neither
                                            // this screen nor any other that reads the shared flag
                                            // asks again.
                                            SiteDataManager.getInstance().showPhaseSelectionDialog = false
                                            phaseDialogDisplayed = true
                                        }
                                        return@observe
                                    } else {
                                        return@forEach
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // On each system: the toolbar shows its name (or the unknown string) and its first street
        // line, and the map option is shown. Gateway tokens are fetched once when the A/B gated
        // Entrez support is on and the system has at least one envoy.
        viewModel.systemData.observe(viewLifecycleOwner) {
            val system = it
            if (system != null) {
                requireView().findViewById<EnToolbar>(R.id.tb_system_status).addHeaderTitles(
                    it.systemName ?: getString(R.string.unknown),
                    it.address?.street1
                )
                // onViewCreated hides this option. It becomes visible only once a system has
                // arrived.
                requireView().findViewById<EnToolbar>(R.id.tb_system_status)?.setOption_1_Visibility(true)
                val abGatedFeatures = PreferencesManager.getInstance(context)?.abGatedFeatures
                if (abGatedFeatures?.output?.allowEntrezSupport == true) {
                    val envoyCount = system.envoys?.size ?: 0
                    // The Entrez tokens of the envoys are fetched one after another. The flag
                    // keeps it to one pass until a sync resets it in fetchSystemStatus.
                    if (envoyCount > 0 && !isRefreshedEntrezToken) {
                        isRefreshedEntrezToken = true
                        getEnvoyToken(0, system, envoyCount)
                    }
                }
            } else {
                // A null system hides the status list.
                requireView().findViewById<RecyclerView>(R.id.rv_status_list).visibility = View.GONE
            }
        }
        // The same observer classes are reused with a number per source. Across this method,
        // SystemStatusObserver gets 0 to 8 and SystemStatusMessageObserver gets 0 to 3, each
        // number once; ConnectionObserver gets 0 for Wi-Fi and 1 for Ethernet.
        viewModel.profileDownloadStarted.observe(viewLifecycleOwner, SystemStatusObserver(7, this@SystemStatusFragment))
        viewModel.showAlertForTariff.observe(viewLifecycleOwner, SystemStatusObserver(8, this@SystemStatusFragment))
        viewModel.wifiConnection.observe(viewLifecycleOwner, ConnectionObserver(0, this@SystemStatusFragment))
        viewModel.ethernetConnection.observe(viewLifecycleOwner, ConnectionObserver(1, this@SystemStatusFragment))
        viewModel.loading.observe(viewLifecycleOwner, SystemStatusMessageObserver(3, this@SystemStatusFragment))
        // The network error snackbar appears only while SiteDataManager holds no envoy info. Its
        // retry reloads with the defaults of fetchSystemStatus: no sync, and forceLoad on.
        viewModel.networkError.observe(viewLifecycleOwner) {
            if (it != null) {
                if (SiteDataManager.getInstance().envoyInfo == null) {
                    Snackbar.make(requireView().findViewById(R.id.rv_status_list), it, Snackbar.LENGTH_LONG).setAction(getString(R.string.retry)) {
                        fetchSystemStatus()
                    }.show()
                    Timber.i("${javaClass.simpleName}", "network error $it")
                }
            }
        }
        viewModel.error.observe(viewLifecycleOwner) {
            if (it != null) showError(it)
        }
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, SystemStatusObserver(2, this@SystemStatusFragment))
        viewModel.areDevicesAdded.observe(viewLifecycleOwner, SystemStatusObserver(3, this@SystemStatusFragment))
        viewModel.systemDeleted.observe(viewLifecycleOwner, SystemStatusObserver(4, this@SystemStatusFragment))

        // Each cellular modem and comms kit status is logged and then checked against the gateway
        // by invalidateWirelessKitResponse.
        viewModel.cellularModemAndCommsKitConnectivity.observe(viewLifecycleOwner) {
            it?.let {
                invalidateWirelessKitResponse(it)
            }
        }

        // Pulling down reloads without syncing.
        requireView().findViewById<ReloadFrameLayout>(R.id.layout_pull_to_refresh)
            .refreshListener = (object : ReloadFrameLayout.OnRefreshListener {
                override fun onRefresh() {
                    fetchSystemStatus()
                }
            })
        viewModel.unProvisionedDeviceStatusForUI.observe(viewLifecycleOwner, SystemStatusMessageObserver(0, this))
        viewModel.systemAccessEmailResponse.observe(viewLifecycleOwner, SystemStatusMessageObserver(1, this))
        // Each emitted message is shown in a dialog that cannot be cancelled. Its OK button goes
        // to SystemStatusDownloadDialogListener together with that message.
        viewModel.mSeriesParameterDownloadStatus.observe(viewLifecycleOwner) {
            AlertDialog.Builder(requireActivity())
                .setMessage(it)
                .setPositiveButton(android.R.string.ok, SystemStatusDownloadDialogListener(this@SystemStatusFragment, it))
                .setCancelable(false)
                .show()
        }
        viewModel.mSeriesParameterDownloadLoading.observe(viewLifecycleOwner, SystemStatusMessageObserver(2, this))
        // Tapping the location hint opens the system location settings.
        requireView().findViewById<AppCompatTextView>(R.id.view_location_disabled)
            .setOnClickListener { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
        // An exception while observing the PLS service's live data is only logged, so the
        // observers after it are still set up.
        try {
            PLSService.isScanComplete.observe(viewLifecycleOwner, SystemStatusObserver(0, this@SystemStatusFragment))
            PLSService.isScanProgress.observe(viewLifecycleOwner, SystemStatusObserver(1, this@SystemStatusFragment))
        } catch (exception: Exception) {
            Timber.i("Exception : ${exception.message}")
        }
        viewModel.isFirmwareUpdateInProgress.observe(viewLifecycleOwner, SystemStatusObserver(5, this@SystemStatusFragment))
        viewModel.isSolrovoManualOverrideEnabled.observe(viewLifecycleOwner, SystemStatusObserver(6, this@SystemStatusFragment))

        // Sets the hint for the current GPS and Wi-Fi state; later changes arrive through
        // gpsSwitchStateReceiver and the connectivity callback.
        updateLocationHintVisibility()

    }

    /**
     * Reacts only while this screen is on top of the active tab. It syncs, then reads the gateway
     * status, and the read is guarded by location permission and GPS on newer releases.
     */
    override fun onConnectivityChange(isOnline: Boolean) {

        val activity = activity as? MainActivity
        if (activity?.activeTab?.fragment?.isFragmentOnTop(this) != true) return
        fetchSystemStatus(true)
        // Below O_MR1 the gateway status is read without a location check. From O_MR1 on it waits
        // for the permission result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) viewModel.getEnvoyStatus() else PermissionUtility.checkLocationPermissions(this,
            object : PermissionUtility.PermissionStatusListener {
                override fun onPermissionStatusUpdated(isLocationPermissionGiven: Boolean, isLocationTurnedOn: Boolean) {
                    // GPS state is read here from LocationManager; the isLocationTurnedOn argument
                    // is not used for the decision.
                    val manager = getContext()?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                    val gpsStatus = manager?.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    if (isLocationPermissionGiven && gpsStatus == true) {
                        viewModel.getEnvoyStatus()
                        updateLocationHintVisibility()
                    } else {
                        // The toast needs an attached context and a non-empty message. Anything it
                        // throws is printed and the hint still updates.
                        val currentContext = getContext()
                        val message = getString(R.string.location_unavailable)
                        if (currentContext != null) {
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(currentContext, message, Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                        updateLocationHintVisibility()
                    }
                }
            })
        // Runs at once, before the permission result arrives. The listener updates the hint again
        // when it answers.
        updateLocationHintVisibility()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentSystemStatusBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Registers the refresh broadcast, builds the status list with its row and service listeners,
     * and sets up the PLS details link and the toolbar. The map option stays hidden until a system
     * arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvSelroBexStatus).visibility = View.GONE
        // Registered here, but unregistered in onDestroy rather than in onDestroyView.
        context?.let {
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(broadCastReceiver, IntentFilter("REFRESH_SYSTEM_STATUS_SCREEN"))
        }
        view.findViewById<RecyclerView>(R.id.rv_status_list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter receives systemId and activation's stage as they are at this moment. A later
        // refreshScreen does not pass the new id to it.
        view.findViewById<RecyclerView>(R.id.rv_status_list).adapter = SystemStatusAdapter(
            systemId,
            systemStatus,
            activation?.stage,
            SystemStatusClickListener(this),
            object : ServiceSelectionListener {
                // A secondary account is refused for every option. Otherwise 0 opens returns and
                // replacements, 1 opens a new support case, and 2 opens system recovery; any other
                // value does nothing.
                override fun onServiceOptionSelected(option: Int) {
                    if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
                        AlertDialog.Builder(context).setMessage(R.string.access_denied)
                            .setPositiveButton(R.string.ok, null).show()
                    } else if (option == 0) {
                        // Copied into a local so the null check holds for the call below.
                        val currentSystemId = systemId
                        if (currentSystemId != null) {
                            Timber.i("Service - Return and Replacement selected - system ID : $systemId")
                            val mainActivity = activity as MainActivity
                            val system = viewModel.systemData.value
                            mainActivity.addFragment(ServiceFragment.newInstance(currentSystemId, system), true, true)
                        } else {
                            Utility.showMessage(context, getString(R.string.unable_to_start_service))
                        }
                    } else if (option == 1) {
                        if (systemId != null) {
                            AnalyticsUtil.getInstance().logEvent(context, "Support_Create_New_Case", null)
                            val bundle = Bundle()
                            // The case screen gets the id under SITE_ID and the name under
                            // SITE_Name. The name is "NA" when activation or its name is null.
                            bundle.putLong("SITE_ID", systemId ?: 0L)
                            bundle.putString("SITE_Name", activation?.systemName ?: "NA")
                            val addCaseFragment = AddCaseFragment()
                            addCaseFragment.arguments = bundle
                            (activity as MainActivity).addFragment(addCaseFragment, true, true)
                            Timber.i("Service -Create new case selected - system ID : $systemId")
                        } else {
                            Utility.showMessage(context, getString(R.string.unable_to_start_service))
                        }
                    } else if (option == 2) {
                        (activity as MainActivity).addFragment(SystemRecoveryFragment.newInstance(viewModel.systemData.value), true, true)
                    }
                }
            },
            object : SystemAccessEmailUIListener {
                // Needs the phone to be online and activation to have an owner. Otherwise a
                // network snackbar is shown or nothing happens.
                override fun onSystemAccessEmailSelected() {
                    if (NetworkUtility.isDeviceOnLine(context)) {
                        activation?.owner?.let {
                            try {
                                val builder = AlertDialog.Builder(context)
                                val site = SiteDataManager.getInstance().site
                                // Without a site in SiteDataManager, both name parts stay empty
                                // and the message shows only a space.
                                var fName = ""
                                var lName = ""
                                if (site != null) {
                                    fName = site.owner?.firstName.toString()
                                    lName = site.owner?.lastName.toString()
                                }
                                val message = getString(R.string.msg_user_access_email_alert, "$fName $lName")
                                // From Android N the message is parsed as HTML with
                                // FROM_HTML_MODE_LEGACY; older releases use the one-argument
                                // fromHtml.
                                builder.setMessage(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                                    else Html.fromHtml(message)
                                )
                                    .setPositiveButton(R.string.yes, SystemStatusAccessMailAlertListener(this@SystemStatusFragment))
                                    .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                                builder.create().show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        Snackbar.make(view, getString(R.string.network_unavailable), Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        )
        // Captures the banner's minutes text before updatePLSBanner clears it. The text is handed
        // to the device list, which opens with true as its second argument.
        view.findViewById<TextView>(R.id.tvPLSDetails).setOnClickListener {
            val system = viewModel.systemData.value
            val minutesLeftView = this@SystemStatusFragment.view?.findViewById<TextView>(R.id.tvPLSMinutesLeft)
            // The minutes text is empty when the banner view is missing.
            val minutesLeft = if (minutesLeftView != null && minutesLeftView.text != null) {
                this@SystemStatusFragment.view?.findViewById<TextView>(R.id.tvPLSMinutesLeft)?.text.toString()
            } else {
                ""
            }
            updatePLSBanner(null)
            if (activity is MainActivity) {
                (activity as MainActivity).addFragment(DeviceAndArrayFragment.newInstance(system, true, minutesLeft), true, true)
            }
        }
        // A placeholder title. The systemData observer replaces it with the system's name and
        // street.
        val title = getString(R.string.new_system)
        view.findViewById<EnToolbar>(R.id.tb_system_status).apply {
            addHeaderTitles(title, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
            // The map and sync toolbar options are built with empty strings. Their listeners
            // receive this fragment to act on.
            setOption_1(R.drawable.ic_directions_dark, NavigationBarMapListener(this, this@SystemStatusFragment, "", ""))
            setOption_2(R.drawable.ic_sync_dark, NavigationBarRefreshListener(this@SystemStatusFragment, "", ""))
        }
        view.findViewById<EnToolbar>(R.id.tb_system_status)?.setOption_1_Visibility(false)
    }

    /**
     * Cancelling the MainScope stops launched fetches and posted navigation. The shared site,
     * activation, statuses, summaries, storage and battery config on SiteDataManager are cleared,
     * and the gateway is disconnected, so screens that read SiteDataManager afterwards find no
     * site.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel()
        // Reset here so the tariff alert in showTarifInfoAlert cannot appear after this screen is
        // gone.
        Constants.canShowTariffAlert = false
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(broadCastReceiver) }
        SiteDataManager.getInstance().apply {
            site = null
            activation = null
            siteStatus = null
            deviceStatus = null
            inverterSummary = null
            envoySummery.clear()
            disconnectEnvoy()
            apiRequestCallList.clear()
            storageConfig = null
            apiRequestCallList.clear()
            previousBatteryConfig = null
            showManualOverrideInstructions = false
        }
    }

    /**
     * The PLS receiver (local) and the location mode receiver (on the activity) are registered
     * here and unregistered in onPause, so each resume registers them once.
     */
    override fun onResume() {
        super.onResume()
        registerLocalReceiver()
        updateLocationHintVisibility()
        // MODE_CHANGED_ACTION is a system broadcast, so this receiver goes on the activity rather
        // than on LocalBroadcastManager.
        val gpsSwitchStateFilter = IntentFilter(LocationManager.MODE_CHANGED_ACTION)
        activity?.registerReceiver(gpsSwitchStateReceiver, gpsSwitchStateFilter)
    }

    override fun onPause() {
        super.onPause()
        try {
            // The download receiver may never have been registered here; an exception thrown
            // while unregistering it is caught on its own, so the unregisters after it still run.
            try {
                activity?.unregisterReceiver(downloadCompleteReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An exception here is caught by the outer handler, and in that case
            // unregisterPelReceiver below does not run.
            activity?.unregisterReceiver(gpsSwitchStateReceiver)
            unregisterPelReceiver()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses requireView and viewModel, so it expects the view and view model to exist when the hint
     * changes.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateLocationHintVisibility()
        Timber.i("setUserVisibleHint : PLSService.currentSystem - ${PLSService.currentSystem}")
        // The banner is cleared unless the PLS service is scanning this system.
        if (PLSService.currentSystem == null || (PLSService.currentSystem != activation?.systemId)) {
            updatePLSBanner(null)
        }
        // A new site without an id shows no toolbar options.
        if (systemId != null) {
            requireView().findViewById<EnToolbar>(R.id.tb_system_status).setOptionsVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<EnToolbar>(R.id.tb_system_status).setOptionsVisibility(View.GONE)
        }
        // Two refresh tasks: number 0 runs after the view's next layout pass, and number 1 after
        // Constants.TimeConstants.SECONDS_1 on the main looper.
        view?.post(StatusRefreshTask(0, this))
        Handler(Looper.getMainLooper()).postDelayed(StatusRefreshTask(1, this), Constants.TimeConstants.SECONDS_1)
        // The power-on steps open at most once, and only for an Ensemble system with Solrovo. The
        // shared flag is cleared before the screen is added.
        val showManualOverrideInstructions = SiteDataManager.getInstance().showManualOverrideInstructions
        if (showManualOverrideInstructions) {
            if (viewModel.systemData.value?.isEnsembleSystem(context) == true && viewModel.systemData.value?.isSystemHasSolrovo(context) == true) {
                DalvazaEventManager.getInstance(context)?.logEvent(
                    "displayed_disabling_manual_override_system_startup_message", DalvazaEventParam(displayedDisablingManualOverrideSystemStartupMessage = true)
                )
                SiteDataManager.getInstance().showManualOverrideInstructions = false
                context?.let {
                    (activity as? MainActivity)?.let { mainActivity ->
                        mainActivity.addFragment(SystemPowerOnSequenceStepsFragment(), true, true)
                    }
                }
            }
        }
        // The status is reloaded only when a production or consumption meter is enabled and
        // configured.
        showTarifInfoAlert()
        if (isAnyMeterEnabled()) fetchSystemStatus()



    }

    /**
     * A production meter decides first. When it is missing or not enabled and configured, the
     * first net or total consumption meter decides. Example: production present but disabled, net
     * consumption enabled and configured, gives true; no meters at all gives false. Any meter it
     * reads that is not configured has its state cleared.
     */
    fun isAnyMeterEnabled(): Boolean {
        val dorveRa = SiteDataManager.getInstance().meter?.firstOrNull { it.measurementType == MeterMeasurementType.PRODUCTION.value }
        dorveRa?.let {
            if (it.isConfigured() == false) {
                it.clearState()
            }
        }
        if (dorveRa == null || dorveRa?.isEnabledAndConfigured == false) {
            val consumptionMeter = SiteDataManager.getInstance().meter?.firstOrNull { it.measurementType == MeterMeasurementType.NET_CONSUMPTION.value 
                    || it.measurementType == MeterMeasurementType.TOTAL_CONSUMPTION.value }
            consumptionMeter?.let {
                if (it.isConfigured() == false) {
                    it.clearState()
                }
            }
            return consumptionMeter?.isEnabledAndConfigured == true
        }
        return true
    }

    /**
     * Shows the tariff message only when the system has Encharge batteries and
     * Constants.canShowTariffAlert is set. The flag is cleared either way, so the alert appears at
     * most once until something sets it again.
     */
    fun showTarifInfoAlert() {
        val encharges = viewModel.systemData.value?.encharges
        if (encharges?.isNotEmpty() == true && Constants.canShowTariffAlert) {
            Utility.displayConfirmation(
                activity,
                getString(R.string.tariff_info_message),
                null,
                null, null, getString(R.string.ok_got_it), null, null, null, true
            )
        }
        Constants.canShowTariffAlert = false
    }

    /**
     * Provisioning goes on only through the training certificate check, and StartProvisionListener
     * receives its result. Outside MainActivity nothing happens.
     */
    fun startProvision() {
        if (activity !is MainActivity) return
        EnsembleCertificateVerification.verifyTrainingCertificate(this, viewModel.systemData.value, StartProvisionListener(this))
    }

    /**
     * Looks up the device list by its class's simple name in the HOME tab's child fragment
     * manager. Nothing happens when it is absent, and exceptions are printed.
     */
    internal fun refreshDevicesScreen(system: EnSystem) {
        try {
            val fragment = MainActivity.Tab.HOME.fragment.childFragmentManager.findFragmentByTag(DeviceAndArrayFragment::class.java.simpleName)
                ?: return
            val deviceList = fragment as DeviceAndArrayFragment
            deviceList.update(system)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * TOAST errors show a message, and DIALOG errors show a non-cancellable dialog titled as a
     * gateway or server error. Any other kind returns before the refresh observer is attached.
     */
    private fun showError(error: Error) {

        when (error.show) {
            ShowAs.TOAST -> {
                Utility.showMessage(context, error.message)
            }
            ShowAs.DIALOG -> {
                val errorDialog = ErrorDialogFragment()
                errorDialog.mTitle = getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                errorDialog.mDescription = error.message
                errorDialog.isCancelable = false
                errorDialog.mPositiveButton = getString(R.string.okay)
                errorDialog.positiveClickListener = ErrorPositiveClickListener(this)

                val manager = activity?.supportFragmentManager
                try {
                    // The dialog is shown only if it is not already added.
                    // executePendingTransactions puts it on screen at once instead of on the next
                    // frame.
                    if (!errorDialog.isAdded) {
                        manager?.run {
                            errorDialog.isCancelable = false
                            errorDialog.show(manager, "")
                        }
                        manager?.executePendingTransactions()
                    }
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
            }
            else -> return
        }

        (activity as? MainActivity)?.isRefresh?.observe(viewLifecycleOwner, SystemStatusRefreshObserver(this))
    }

    /**
     * Opens the system edit screen with activation under "systemData". SHOW_GRID_POPUP tells that
     * screen whether to open its grid profile popup.
     */
    private fun launchEditSystemScreenToSetOtherZalleRio(showGridPopup: Boolean = true) {
        (activity as? MainActivity)?.let { mainActivity ->
            val system = activation
            val editSystemDetailsFragment = EditSystemDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable("systemData", system)
            bundle.putBoolean("SHOW_GRID_POPUP", showGridPopup)
            editSystemDetailsFragment.arguments = bundle
            mainActivity.addFragment(editSystemDetailsFragment, true, true)
        }
    }

    /**
     * The meter screen receives an empty completion callback.
     */
    internal fun navigateToMeterConfigScreen() {
        val mainActivity = activity as MainActivity
        val system = viewModel.systemData.value
        // Opened outside the validation flow, so there is nothing to continue when it ends.
        mainActivity.addFragment(MeterSelectionFragment(system) { }, true, true)
    }

    /**
     * With shouldUpdate, the M-series firmware request is launched for the current gateway serial,
     * and a success dialog follows whose text depends on whether the phone is online. Without a
     * serial nothing happens. With shouldUpdate false, the user is told commissioning cannot be
     * completed.
     */
    internal fun sendMSeriesUpdateAndShowConfirmation(shouldUpdate: Boolean) {
        if (shouldUpdate) {
            viewModel.currentEnvoySerialNumber.value?.let { serialNumber ->
                launch { viewModel.sendUpdateMseriesFirmware(serialNumber) }
                val fragmentActivity = activity
                val message = if (NetworkUtility.isDeviceOnLine(context)) {
                    resources.getString(R.string.firmware_update_request_sent)
                } else {
                    resources.getString(R.string.mseries_firmware_update_offline_message)
                }
                if (fragmentActivity != null) {
                    val confirmationDialog = ErrorDialogFragment()
                    confirmationDialog.mDescription = message
                    confirmationDialog.mPositiveButton = fragmentActivity.resources.getString(R.string.ok)
                    confirmationDialog.isCancelable = false
                    confirmationDialog.mErrorIcon = R.drawable.ic_success_icon_green
                    confirmationDialog.positiveClickListener = null
                    confirmationDialog.mPositiveButtonColor = R.color.dusty_orange
                    confirmationDialog.show(fragmentActivity.supportFragmentManager, SystemUtils::class.java.simpleName)
                }
            }
        } else {
            Utility.showCenteredDialog(
                activity,
                resources.getString(R.string.commissioning_cannot_be_completed),
                null, null, null,
                resources.getString(R.string.ok),
                null,
                true
            )
        }
    }

    /**
     * Recommends an Envoy firmware upgrade when the installed version is below the one
     * required by the system's features; otherwise continues with provisioning.
     */
    internal fun startProvisionScreen() {
        // A null version makes every comparison below use -1, so an unknown firmware counts as
        // older than every threshold.
        val version = viewModel.currentEnvoyFirmwareVersion.value?.let { Version(it) }
        val enlightenEnvoyFirmwareVersions = PreferencesManager.getInstance(context)?.getEnlightenEnvoyFirmwareVersions()
        val pcsDetail = context?.let {
            DatabaseHelper.getInstance(it)?.pcsSettingDao()?.getPcsDetail(viewModel.systemData.value?.systemId.toString())
        }
        val isMainPanelCompatibilityEnabled = pcsDetail?.mainPanelCompatibility?.enabled == true
        val isPcsEnabled = pcsDetail?.enchargeOversubscription?.enabled == true || pcsDetail?.pvOversubscription?.enabled == true
        // Dry contacts start from activation and are replaced by the database's stored contacts
        // whenever a context and system id exist, even if the database returns null.
        var dryContacts = activation?.obteRen
        context?.let {
            val databaseHelper = DatabaseHelper.getInstance(it)
            activation?.systemId?.let { activationSystemId ->
                dryContacts = databaseHelper?.dryContactdao()?.fetchObteRenDetails(activationSystemId.toString())?.contacts
            }
        }
        val isObteRenEnabled = ObteRenUtils.isObteRenEnabled(dryContacts)
        val isIQ8PVSystem = viewModel.systemData.value?.isIQ8PVSystem == true
        val pelSettings = context?.let { ctx ->
            viewModel.systemData.value?.systemId?.let { currentSystemId ->
                DatabaseHelper.getInstance(ctx)?.pelSettingsDao()?.getPELSettings(currentSystemId)
            }
        }
        // PEL counts only when the system's PEL percentage for PV is on and stored PEL settings
        // exist with enable set.
        val isPELEnabled = viewModel.systemData.value?.isPELPercentForPVEnabled(context) == true && pelSettings != null && pelSettings.enable
        val partNumber = viewModel.envoyInfo.value?.device?.partNumber ?: ""
        // find takes the first match in the part number. For example, "800-00654-r08" gives
        // "800-00654", which is then looked up in Constants.MSeriesEnvoy.ENVOYS; an empty part
        // number gives no match and a null lookup.
        val matcher = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(partNumber)
        val isMSeriesEnvoy = Constants.MSeriesEnvoy.ENVOYS.contains(if (matcher.find()) matcher.group(0) else null)
        // Counts as Encharge-only only if the category says so and at least one Encharge is
        // present.
        val isEnchargeOnlySystem = viewModel.systemData.value?.getSystemCategory(context) == SystemCategory.ENCHARGE_ONLY
                && (viewModel.systemData.value?.encharges?.size ?: 0) > 0

        // The first branch that matches wins, with the version names from preferences or the
        // literal fallback. Example: PCS on, firmware 6.2.0 and Solrovo present give the 7.0
        // version. Firmware 7.1.0 with a generator and Solrovo passes the 7.0 and 6.1 checks, and
        // as an Ensemble system it also passes 6.0, so nothing is recommended.
        val recommendedVersion: String? = when {
            (isPcsEnabled || isIQ8PVSystem)
                    && (version?.compareTo(Version("7.0.0")) ?: -1) < 0
                    && viewModel.systemData.value?.isSystemHasSolrovo(context) == true ->
                enlightenEnvoyFirmwareVersions?.ensemble_7_0?.versionName ?: "7.0.0"
            (PreferencesManager.getInstance(context)!!.microsLocalDataQRCodeScan(viewModel.systemData.value!!).first
                    || IQ7GHelper.iQ7GMicrosStatus(context, viewModel.systemData.value, viewModel.currentEnvoySerialNumber.value).first
                    || isEnchargeOnlySystem)
                    && (version?.compareTo(Version("7.0.0")) ?: -1) < 0 ->
                enlightenEnvoyFirmwareVersions?.ensemble_7_0?.versionName ?: "7.0.0"
            (isMSeriesEnvoy || isObteRenEnabled || isMainPanelCompatibilityEnabled
                    || viewModel.systemData.value?.isGeneratorPresent(context) == true)
                    && (version?.compareTo(Version("6.1.0")) ?: -1) < 0
                    && viewModel.systemData.value?.isSystemHasSolrovo(context) == true ->
                enlightenEnvoyFirmwareVersions?.ensemble_6_1?.versionName ?: "6.1.0"
            // A PEL-enabled M-series gateway below 5.0.56 is steered to the 6.1 version as well.
            isPELEnabled && isMSeriesEnvoy && (version?.compareTo(Version("5.0.56")) ?: -1) < 0 ->
                enlightenEnvoyFirmwareVersions?.ensemble_6_1?.versionName ?: "6.1.0"
            viewModel.systemData.value?.isEnsembleSystem(context) == true
                    && (version?.compareTo(Version("6.0.0")) ?: -1) < 0 ->
                enlightenEnvoyFirmwareVersions?.ensemble?.versionName ?: "6.0.0"
            else -> null
        }

        // With a recommendation, provisioning waits on the dialog: "yes, update" goes to
        // ProvisionScreenClickListener, and cancel ends the flow here.
        if (recommendedVersion != null) {
            AlertDialog.Builder(context)
                .setTitle(getString(R.string.envoy_firmware_upgrade))
                .setMessage(getString(R.string.ensemble_upgrade_recommended, recommendedVersion))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes_update, ProvisionScreenClickListener(this))
                .show()
        } else if (isIQ8PVSystem) {
            // IQ8 PV systems go on only when SystemUtils does not restrict their provisioning.
            if (!SystemUtils.shouldRestrictIQ8PVProvision(context, viewModel.systemData.value)) {
                checkConnectivityAndStartProvision()
            }
        } else if (viewModel.systemData.value?.isEnsembleSystem(context) == true) {
            val fragmentActivity = requireActivity()
            if (isMSeriesEnvoy) {
                // An Ensemble system with an M-series gateway needs the local override parameter
                // file. Without it, the user is offered a download through MSeriesOverrideListener
                // instead of provisioning.
                if (!FileUtils.existsFile(fragmentActivity, "", "Mseries_override_params.json")) {
                    Utility.displayConfirmation(
                        requireActivity(),
                        getString(R.string.m_series_grid_profile_missing),
                        MSeriesOverrideListener(this, fragmentActivity),
                        { _, _ -> },
                        null,
                        getString(R.string.download),
                        getString(R.string.cancel)
                    )
                } else {
                    checkConnectivityAndStartProvision()
                }
            } else {
                checkConnectivityAndStartProvision()
            }
        } else {
            checkConnectivityAndStartProvision()
        }
    }


    companion object {
        /**
         * Sets the fields directly on the new instance instead of through fragment arguments.
         */
        fun newInstance(systemId: Long?, activation: EnSystem?): SystemStatusFragment {
            val fragment = SystemStatusFragment()
            fragment.systemId = systemId
            fragment.activation = activation
            return fragment
        }
    }

    /**
     * Offline, the system is reloaded from local storage, and the network snackbar is skipped
     * while the phone is on the gateway's access point. Its retry calls this method again.
     */
    internal fun synchronizeIfRequired(enSystem: EnSystem, fetchSystemInfo: Boolean) {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            // Refresh the system information from local storage
            viewModel.fetchSystemInfo(enSystem.systemId, forceCall = true)
            view?.let {
                context?.let { ctx ->
                    if (EnvoyHelper.isConnectedViaAPMode(ctx)) return
                }

                Snackbar.make(it, getString(R.string.network_unavailable), Snackbar.LENGTH_LONG).setAction(getString(R.string.retry)) {
                    synchronizeIfRequired(enSystem, fetchSystemInfo)
                }.show()
            }
        } else {
            // Update the local system information from the server during system sync operation
            viewModel.refreshSystemLocally(enSystem)

            // A sync starts at once unless the system is not syncing, fetchSystemInfo is true and
            // it was created offline. Example: createdOffline true, synchronizing false,
            // fetchSystemInfo true asks for consent first.
            if (enSystem.synchronizing || !fetchSystemInfo || enSystem.createdOffline != true) {
                val message = getString(R.string.synchronizing)
                Utility.showMessage(context, message)
                launchSync(enSystem, fetchSystemInfo)
                Timber.i("Secondary sync")

            } else {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.system_not_synchronized)
                    .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.synchronize) { _, _ ->
                        // Proceed with secondary sync after user consent
                        launchSync(enSystem, fetchSystemInfo)
                    }.setCancelable(false).show()
            }
        }
    }

    /** Pushes what was changed on the phone (off the main thread: the push waits on each call), then fetches. */
    internal fun launchSync(enSystem: EnSystem, fetchSystemInfo: Boolean) {
        // Nothing runs without a context. The push runs on Dispatchers.IO with
        // SystemStatusSyncListener, and fetchSystemInfo is called back on the main thread only
        // after syncSystem returns.
        context?.let {
            launch {
                withContext(Dispatchers.IO) { syncSystem(it, enSystem, SystemStatusSyncListener(this@SystemStatusFragment, it, enSystem, fetchSystemInfo)) }
                viewModel.fetchSystemInfo(enSystem.systemId, isFragmentOnTop(), fetchSystemInfo)
            }
        }
    }

    /**
     * Reads on Dispatchers.IO. The result is null when the fragment has no context or the system
     * is not stored.
     */
    internal suspend fun getSystemLocally(systemId: Long): EnSystem? = withContext(Dispatchers.IO) {
        context?.let { viewModel.getSystemLocally(systemId, DatabaseHelper.getInstance(it)) }
    }

    /**
     * Without a database helper, the system is treated as not needing a sync.
     */
    private suspend fun checkDbStatus(databaseHelper: DatabaseHelper?, enSystem: EnSystem): Boolean = withContext(Dispatchers.IO) {
        databaseHelper?.let { enSystem.shouldBeSynchronized(it) } == true
    }

    /***
     * Fetch system status for the current systemId, syncing with the server when requested.
     */
    fun fetchSystemStatus(shouldSync: Boolean = false, forceLoad: Boolean = true) {
        // Order of work: resolve the stored system, push a changed functional validation time when
        // online, then either reload (no sync) or sync when the local data needs it and this
        // screen is on top.
        launch {
            // Without a system id (a new site) the new site's steps are shown. An id that is not
            // stored locally falls back to a server fetch, but only when forceLoad is set.
            val currentSystemId = systemId ?: return@launch viewModel.systemStatusRepo.updateSystemStatus()
            val enSystem = getSystemLocally(currentSystemId)
            if (enSystem == null) {
                if (forceLoad) viewModel.fetchSystemInfo(currentSystemId, forceLoad)
                return@launch
            }
            val currentContext = context
            val currentActivation = activation
            if (currentContext != null && NetworkUtility.isDeviceOnLine(currentContext) && currentActivation != null) {
                val systemsId = currentActivation.systemId.toString()
                // Example: the stored LIVE_STATUS_FT is 20 and activation holds 10. activation
                // takes 20 and is pushed. With equal values or nothing stored, nothing is pushed.
                val currentCompleteTime = currentActivation.functionalValidationCompletedTime
                val lastCompleteTime = PreferencesManager.getInstance(currentContext)?.getSiteDetailsFromPreferencesInteger(systemsId, "LIVE_STATUS_FT")
                val needToUpdate = if (lastCompleteTime != null && lastCompleteTime != currentCompleteTime) true else false

                if (needToUpdate) {
                    // Take over the locally stored completion time before syncing it to Enlighten.
                    val fTCompleteTime = PreferencesManager.getInstance(currentContext)?.getSiteDetailsFromPreferencesInteger(currentActivation.systemId.toString(), "LIVE_STATUS_FT")
                    fTCompleteTime?.let {
                        currentActivation.functionalValidationCompletedTime = it
                    }
                    Timber.i("Functional Testing completed date sync to enlighten.")
                    viewModel.systemStatusRepo.updateFTCompleteStatusEnlighten(viewModel.getApplication(), currentActivation)
                } else {
                    Timber.i("Functional Testing completed date is upto-date with enlighten..")
                }
            }

            if (!shouldSync) {
                if (forceLoad) {
                    // Outside MainActivity the screen is treated as on top.
                    val isOnTop = (activity as? MainActivity)?.activeTab?.fragment?.isFragmentOnTop(this@SystemStatusFragment) ?: true
                    viewModel.fetchSystemInfo(currentSystemId, isOnTop, forceLoad)
                }
                return@launch
            }

            // Cleared so the next systemData emission fetches the gateway tokens again.
            isRefreshedEntrezToken = false
            // When the application is not ITKApplication there is no helper, so checkDbStatus
            // returns false and only a reload follows.
            val databaseHelper = (activity?.application as? ITKApplication)?.databaseHelper
            val requiresSync = checkDbStatus(databaseHelper, enSystem)
            if (requiresSync) {
                // When the local system data needs syncing, synchronize if the system screen is visible to the user.
                if (isFragmentOnTop()) {
                    synchronizeIfRequired(enSystem, true)
                } else {
                    if (forceLoad) viewModel.fetchSystemInfo(currentSystemId, forceCall = forceLoad)
                }
            } else {
                //Refresh the system information from server.
                if (forceLoad) viewModel.fetchSystemInfo(currentSystemId, forceCall = forceLoad)
            }
        }
    }

    /**
     * The banner is hidden whenever the phone is not connected to the gateway, whatever the value.
     * Otherwise a value shows it in brackets (for example "12:30" becomes "(12:30)"), and null
     * clears and hides it.
     */
    fun updatePLSBanner(timerValue: String?) {

        if (!(viewModel.isPhoneEnvoyConnected.value == true)) {
            view?.findViewById<Group>(R.id.pls_banner)?.visibility = View.GONE
            return
        }

        if (timerValue != null) {
            view?.findViewById<Group>(R.id.pls_banner)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tvPLSMinutesLeft)?.text = "($timerValue)"

        } else {
            view?.findViewById<TextView>(R.id.tvPLSMinutesLeft)?.text = ""
            view?.findViewById<Group>(R.id.pls_banner)?.visibility = View.GONE
        }
    }

    /**
     * A REFRESH_SYSTEM_STATUS_SCREEN broadcast marks the data for refresh and starts a reload with
     * sync.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            shouldRefreshSystemData = true
            fetchSystemStatus(true)
        }


    }
    /**
     * The rows shown by the status list. The systemStatus observer refills this same list.
     */
    var systemStatus: ArrayList<SystemStatus> = ArrayList()


    /**
     * Only enableGuidedWorkFlow is read. launch moves the navigation onto the main thread and
     * drops it once the scope is cancelled.
     */
    override fun fragmentBackbuttonClicked(previousFragment: Fragment?, enableGuidedWorkFlow: Boolean, rerouteToSettings: Boolean) {
        // Provisioning left in the guided workflow (told from a timer thread): validation goes on from the next step.
        if (enableGuidedWorkFlow) launch { navigateToValidation(true) }
    }

    /** Opens validation; its end comes back in [onValidationFragmentEndCallback]. */
    internal fun navigateToValidation(isGuidedWorkFlowEnabled: Boolean) {
        (activity as? MainActivity)?.addFragment(ValidationFragment.newInstance(viewModel.systemData.value, isGuidedWorkFlowEnabled, NavigateToValidationFragmentCallback(this)), true, true)
    }

    /** Opens the post-commissioning steps; their end comes back in [onIxroLiaComplete]. */
    internal fun navigateToIxroLia(isGuidedWorkFlowEnabled: Boolean) {
        (activity as? MainActivity)?.addFragment(IxroLiaFragment.newInstance(viewModel.systemData.value, isGuidedWorkFlowEnabled, ixroLiaCallback()), true, true)
    }

    /**
     * Validation closed itself (told from a timer thread): in the guided workflow the post-commissioning steps
     * follow, otherwise the status is reloaded.
     */
    fun onValidationFragmentEndCallback(isGuidedWorkFlowEnabled: Boolean) {
        launch { if (isGuidedWorkFlowEnabled) navigateToIxroLia(true) else fetchSystemStatus() }
    }

    /** The post-commissioning steps ended: the status is reloaded. */
    fun onIxroLiaComplete(isCompleted: Boolean) {
        // isCompleted is not read; the status reloads either way.
        fetchSystemStatus()
    }

    /***
     * Verifies the cellular information while showing a progress dialog.
     */
    fun fetchWirelessInfo() {
        // Reuses the shared Utility.progresDialog: a new one is created only when none is showing.
        // If the activity is gone, any existing dialog is reconfigured instead. The message is set
        // even on a dialog that was already showing.
        val fragmentActivity = activity
        val message = getString(R.string.verifying)
        if (Utility.progresDialog == null || Utility.progresDialog?.isShowing != true) {
            if (fragmentActivity != null) {
                Utility.progresDialog = Dialog(fragmentActivity)
            }
            Utility.progresDialog?.setCancelable(false)
            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
            try {
                Utility.progresDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val txtView = Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
        txtView?.text = message
        viewModel.verifyCommunicationsInfo()

    }

    // The gateway connectivity list's IQ Gateway row (IqGatewayConnectivityClick) opens the gateway's connectivity.
    fun onClickIqGatewayConnectivity() {
        (activity as? MainActivity)?.addFragment(SelroBexFragment.newInstance(viewModel.systemData.value), addToBackStack = true, animate = true)
    }

    // Its continue (IqGatewayProvisioningClick) goes on to provisioning.
    fun onClickIqGatewayProvisioning() = startProvisionScreen()

    /**
     * The wireless check runs first only when the developer setting enables it and the system is
     * Ensemble. Otherwise provisioning starts directly.
     */
    fun checkConnectivityAndStartProvision() {
        val isCellularModemCheckEnabled = DevPreferencesManager.getInstance(context)?.enableCellularModemCheck

        if (isCellularModemCheckEnabled == true
            && viewModel.systemData.value?.isEnsembleSystem(context) == true
            ) {
            fetchWirelessInfo()
        } else {
            startProvision()
        }
    }

    /**
     * Logs the comms kit status and verifies it against the Envoy before proceeding further.
     */
    private fun invalidateWirelessKitResponse(commsKitResponse: EnvoyCommunicationDeviceConnectivityStatus) {

        // Logging failures are caught so the gateway check below still runs.
        try {
            DalvazaEventManager.getInstance(context)?.logEvents(
                arrayListOf(
                    Pair("cell_modem_connectivity", DalvazaEventParam(cellModemConnectivity = commsKitResponse.cellularModem)),
                    Pair("comms_kit_detected", DalvazaEventParam(commsKitDetected = commsKitResponse.commsKit))
                )
            )
        } catch (e: Exception) {
            Timber.i("exception : ${e.message}")

        }

        val fragmentActivity = activity
        val message = getString(R.string.verifying)
        // The same shared progress dialog as in fetchWirelessInfo. If that dialog is still
        // showing, it is kept and only its text is replaced.
        if (Utility.progresDialog == null || Utility.progresDialog?.isShowing != true) {
            if (fragmentActivity != null) {
                Utility.progresDialog = Dialog(fragmentActivity)
            }
            Utility.progresDialog?.setCancelable(false)
            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
            try {
                Utility.progresDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val txtView = Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
        txtView?.text = message
        // WifiEthernetConnectionStatusListener receives the gateway status together with this
        // comms kit response.
        viewModel.systemStatusRepo.getEnvoyStatus(viewModel.getApplication(), WifiEthernetConnectionStatusListener(this, commsKitResponse))

    }


    fun updateLocationHintVisibility() {
        // Without a location service, the GPS counts as off.
        val showIfGPSOff = {
            val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            manager?.isProviderEnabled(LocationManager.GPS_PROVIDER) != true

        }
        // Because of &&, Wi-Fi is checked only when GPS is off. With no view, nothing changes.
        val showIfOnSiteWiFi = {
            NetworkUtility.isDeviceConnectedViaWifi(context)
        }


        // Show the hint only when GPS is off while connected to Wi-Fi.
        view?.findViewById<AppCompatTextView>(R.id.view_location_disabled)?.visibility =
            if ((showIfGPSOff.invoke() && showIfOnSiteWiFi.invoke())) View.VISIBLE
            else View.GONE

    }


    private val gpsSwitchStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateLocationHintVisibility()
        }
    }


    /**
     * The weak reference lets a registered receiver outlive the fragment without holding it. A
     * cleared reference passes the first check, since null is not false, and is stopped at the
     * next step.
     */
    class PLSStatusReceiver(val self: WeakReference<SystemStatusFragment>?) : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                if (self?.get()?.isAdded == false || self?.get()?.isFragmentOnTop() == false) {
                    Timber.i("Fragment is not added or fragment is not on top")
                    return
                }

                Timber.i("Received : ${intent?.extras}")
                val mSystemStatusFragment = self?.get() ?: return
                if (context == null || intent == null) return
                val status = intent.action ?: return

                // Only SCAN_STATUS carries a JSON extra under its own name. It is parsed into
                // ScanningStatus with ServerHelper.gson.
                val statusResult = if (status == PLSStatus.SCAN_STATUS.name) {
                    ServerHelper.gson.fromJson(intent.getStringExtra(PLSStatus.SCAN_STATUS.name), ScanningStatus::class.java)
                } else null

                // SCANNING and SCAN_CLOSURE actions change nothing. STATUS_CODE and SCAN_COMPLETE
                // both show "scan complete", and SCAN_TIMER shows its extra as the banner text.
                // Actions without a branch, such as INIT, change nothing.
                when {
                    status == PLSStatus.SCANNING.name -> return
                    status == PLSAction.STATUS_CODE.name -> mSystemStatusFragment.updatePLSBanner(mSystemStatusFragment.getString(R.string.scan_complete))
                    status == PLSStatus.SCAN_COMPLETE.name -> mSystemStatusFragment.updatePLSBanner(mSystemStatusFragment.getString(R.string.scan_complete))
                    status == PLSStatus.SCAN_CLOSURE.name -> return
                    status == PLSStatus.SCAN_STATUS.name -> statusResult?.let {
                        when (it.serviceStatus) {

                            // The counter decides: above 0 while a scan is in progress shows the
                            // remaining minutes, 0 hides the banner, and a negative value leaves
                            // it as it is.
                            PLSStatus.SCANNING -> {
                                // Update the timer value on ui only during new device scanning only.
                                if (it.timeCounter > 0 && PLSService.isScanProgress.value == true) {
                                    mSystemStatusFragment.updatePLSBanner(mSystemStatusFragment.getString(R.string.mins, it.data?.newDeviceScan?.remainingMinutes))
                                } else if (it.timeCounter == 0) {
                                    mSystemStatusFragment.updatePLSBanner(null)
                                }
                            }
                            // INIT shows minutes only under the same condition. Otherwise it
                            // leaves the banner as it is.
                            PLSStatus.INIT -> {
                                if (it.timeCounter > 0 && PLSService.isScanProgress.value == true) mSystemStatusFragment.updatePLSBanner(mSystemStatusFragment.getString(R.string.mins, it.data?.newDeviceScan?.remainingMinutes))
                            }
                            PLSStatus.SCAN_COMPLETE -> mSystemStatusFragment.updatePLSBanner(mSystemStatusFragment.getString(R.string.scan_complete))
                            PLSStatus.SCAN_FAILED -> mSystemStatusFragment.updatePLSBanner(mSystemStatusFragment.getString(R.string.scan_failed))
                            else -> mSystemStatusFragment.updatePLSBanner(null)
                        }
                    }
                    status == PLSStatus.SCAN_FAILED.name -> mSystemStatusFragment.updatePLSBanner(mSystemStatusFragment.getString(R.string.scan_failed))
                    status == PLSAction.SCAN_TIMER.name -> mSystemStatusFragment.updatePLSBanner(intent.getStringExtra(PLSAction.SCAN_TIMER.name))
                }
            } catch (e: Exception) {
                // Any failure while handling a broadcast is dropped, and the screen keeps its
                // previous banner.
                e.localizedMessage
            }
        }
    }

    /**
     * Limits the grid profile prompt to the first status update of this fragment instance.
     */
    var gridAlert = false
    /**
     * Marks that the status should be reloaded. The refresh broadcast and
     * refreshSystemStatusWhenVisible set it.
     */
    var shouldRefreshSystemData = true
    /**
     * Limits the AC battery phase prompt to once per fragment instance.
     */
    var phaseDialogDisplayed = false
    var mainPanelUpgradeAvoidanceDialog: AlertDialog? = null

    /**
     * Unregistered in onPause in its own try, since it may not be registered then.
     */
    internal val downloadCompleteReceiver = DownloadCompleteReceiver(this)

    /**
     * Called on every onResume and balanced by unregisterPelReceiver in onPause. The flag is set
     * only when a context exists.
     */
    fun registerLocalReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(PLSStatus.INIT.name)
        intentFilter.addAction(PLSStatus.SCANNING.name)
        intentFilter.addAction(PLSStatus.SCAN_COMPLETE.name)
        intentFilter.addAction(PLSStatus.SCAN_CLOSURE.name)
        intentFilter.addAction(PLSStatus.SCAN_STATUS.name)
        intentFilter.addAction(PLSStatus.SCAN_FAILED.name)
        intentFilter.addAction(PLSAction.SCAN_TIMER.name)

        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION)

        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(plsReceiver, intentFilter)
            isPelReceiverRegistered = true
        }
    }

    var isPelReceiverRegistered = false

    fun unregisterPelReceiver() {
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(plsReceiver)
            isPelReceiverRegistered = false
        }
    }

    /**
     * Returns whether the caller should still go back; this screen handles its own exit on every
     * path (home tab or confirmation), so it returns false.
     */
    fun checkSafeExit(): Boolean {
        // Without a PLS system, the app goes to the Systems tab and false is returned, because let
        // runs on the null result too. A scan counts as active only for this system, over the
        // gateway's access point, while a scan is in progress.
        val currentSystemId = PLSService.currentSystem ?: return (activity as? MainActivity)?.gotoSystemsTab().let { false }
        val isScanComplete = currentSystemId == activation?.systemId && EnvoyHelper.isConnectedViaAPMode(requireContext()) && PLSService.isScanProgress.value == true

        when {
            isScanComplete -> {
                // While that scan is active, the user must confirm leaving, and
                // DismissScreenListener handles the yes.
                Utility.displayConfirmation(
                    activity,
                    getString(R.string.power_line_scan_is_active_sure_to_quit),
                    DismissScreenListener, null, null, getString(R.string.yes), getString(R.string.no)
                )

            }
            else -> {
                (activity as? MainActivity)?.gotoSystemsTab()
            }
        }
        return false
    }

    /** The status is reloaded with the system details the next time this screen becomes visible. */
    fun refreshSystemStatusWhenVisible() {
        shouldRefreshSystemData = true
    }

    /** Reloads the status of system [activationFlow], syncing first when [forceSyncFromArray]. */
    fun refreshScreen(activationFlow: Long, forceSyncFromArray: Boolean) {
        // The new id replaces systemId before the reload, so the screen switches to that system.
        systemId = activationFlow
        fetchSystemStatus(forceSyncFromArray)
    }

    fun refreshScreenForBackupType() {
        fetchSystemStatus()
    }

    fun refreshSystemStatusForReplacement() {
        fetchSystemStatus()
    }

    /** Syncs this system when it needs it; see [SyncOnReceiveAction]. */
    fun syncSystem() {
        val context = context ?: return
        // Nothing happens without a context. The action runs in this fragment's main scope.
        launch { SyncOnReceiveAction(this@SystemStatusFragment, context).invoke() }
    }

    /** Posts the steps that follow a sync on the main thread. */
    internal val handler = Handler(Looper.getMainLooper())

    /** Whether a push of this site is running (the toolbar shows its loader meanwhile). */
    internal var isSyncInProgress = false

    /**
     * After a sync: the prompt for an ensemble gateway replacement. This version holds neither its
     * screen nor its text, so nothing is shown.
     */
    internal val ensembleEnvoyReplacementDialogRunnable = Runnable { Timber.i("No ensemble gateway replacement prompt") }

    /** The cloud refused IQ8 microinverters of this site: its dialog leads to the site's devices. */
    internal fun handleIQ8Error(errorCode: Int, invalidSerialNumbers: List<String>, system: EnSystem) {
        // Every action in the dialog opens this system's devices.
        Timber.i("IQ8 sync error $errorCode for $invalidSerialNumbers")
        IQ8Utils.handleIQ8Error(this, object : IQ8InCompatibleListner {
            override fun addEnvoyClicked() = openDevices(system)
        }, errorCode)
    }

    /** The cloud refused IQ8D microinverters of this site: its dialog leads to the site's devices. */
    internal fun handleIQ8DError(serverError: PCUSyncErrorResponse, system: EnSystem, invalidSerialNumbers: List<String>) {
        val context = context ?: return
        Timber.i("IQ8D sync error ${serverError.errorCode} for $invalidSerialNumbers")
        // A missing server message becomes an empty string. Dismissing does nothing, and both
        // delete choices open the device list.
        IQ8DUtils.handleIQ8DError(context, this, null, serverError.message ?: "", serverError.errorCode,
            listener = object : IQ8DDialogListener {
                override fun dialogDismissed() = Unit
                override fun deleteIncompatabileIQ8DMicrosClicked() = openDevices(system)
            },
            envoyListener = object : IQ8DDeleteEnvoyListener {
                override fun deleteEnvoyClicked() = openDevices(system)
            },
            envoyCreatedOffline = system.createdOffline)
    }

    private fun openDevices(system: EnSystem) {
        (activity as? MainActivity)?.addFragment(DeviceAndArrayFragment.newInstance(system), true, true)
    }

    /**
     * Runs the checks before provisioning from [value] on; they end on the provisioning screen.
     */
    fun startProvisioningFlow(value: PreProvisionValidationFlowHelper.PreProvisioningStep?) {
        // Nothing starts without a context. The view model is cast to the SelroBex base type, the
        // grid profile view model is shared through the activity, and the firmware version is
        // parsed with the core Version class.
        val context = context ?: return
        PreProvisionValidationFlowHelper(
            WeakReference(this),
            context.applicationContext,
            viewModel as SelroBexBaseViewModel<SelroBexBaseRepo>,
            ViewModelProvider(requireActivity())[ZalleRioSharedViewModel::class.java],
            false,
            false,
            viewModel.currentEnvoyFirmwareVersion.value?.let { com.dalvaza.installer.core.data.envoy.Version(it) },
            false,
            ProvisionType.All,
            this
        ).start(value)
    }
}

/** Hands the refreshed [system] to the device list and reloads its rows. */
private fun DeviceAndArrayFragment.update(system: EnSystem) {
    // The system is set before the list is requested, so the device status list is built from the
    // new system.
    this.system = system
    viewModel.getDeviceStatusList(system)
}
