/*
 * Shows a list of power-control setting rows for one system and sends taps on them to the matching
 * setup flow. onViewCreated restores the system from the arguments bundle, gets activity-scoped
 * view models, builds the rows, attaches the RecyclerView and starts observing LiveData. The rows
 * live in siteConfigurationItems, a list the adapter shares by reference, so each rebuild clears
 * and refills it in place and then notifies the adapter. Data is requested in
 * handleVisibilityChange, and every non-null PCS or aggregate export-limit update rebuilds the
 * rows. Taps are matched by row heading, and the main panel row also waits for a device
 * certificate check.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentPCSExportLimitingBinding
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDeviceRequest.BatteryBackupType
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.SiteConfigurationScreen
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants.EnchargeOverSubscriptionStatus
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationItemsAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * [PCSExportLimitingFragment] A simple [Fragment] subclass.
 * Use the [PCSExportLimitingFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
@AndroidEntryPoint
class PCSExportLimitingFragment : Hilt_PCSExportLimitingFragment(),  SiteConfigurationItemsAdapter.SiteConfigurationClickListener {

    /**
     * Inflated in onCreateView, which runs before onViewCreated, so every step in onViewCreated
     * can use it.
     */
    private lateinit var binding: FragmentPCSExportLimitingBinding
    /**
     * Scoped to the activity through requireActivity(), so this instance and its LiveData are
     * shared with other fragments of the same activity rather than owned by this one.
     */
    private lateinit var pcsDetailViewModel: PcsDetailViewModel
    private lateinit var baseGatewayConnectivityViewModel: BaseGatewayConnectivityViewModel
    /**
     * Filled by getBackupType and read only for logging in shouldEnableMPUAvoidance.
     */
    private var backupType: Int? = null
    /**
     * Set directly by newInstance or restored from the "SYSTEM" argument; when null, the row
     * checks get null, no envoy fetch runs and launchPcsActivation returns early.
     */
    private var system : EnSystem? = null
    /**
     * Handed to the adapter as the same instance, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private val siteConfigurationItems = ArrayList<SiteConfigurationScreen>()

    // Activation revamp feature flag
    private val activationRevampEnabled = true

    /**
     * Caches system?.backupType and maps it to a label by comparing with enum ordinals; for
     * example a value equal to BatteryBackupType.PARTIAL.ordinal gives the partial backup string,
     * while null or any other value gives an empty string.
     */
    private fun getBackupType(): String {
        backupType = system?.backupType
        return if (backupType == BatteryBackupType.FULL.ordinal) getString(R.string.whole_home_backup)
        else if (backupType == BatteryBackupType.PARTIAL.ordinal )  getString(R.string.partial_home_backup)
        else ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments copy is read only when the field is empty, so a value set by newInstance
        // wins; after the platform recreates the fragment the field starts null and the parcel is
        // used.
        if (system == null) system = arguments?.getParcelable("SYSTEM")
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        baseGatewayConnectivityViewModel = ViewModelProvider(requireActivity()).get(BaseGatewayConnectivityViewModel::class.java)
        getBackupType()
        updateNavigationBar()
        // Rows are built before setUpRecyclerView, so the adapter is still null here and the
        // notify call is skipped by the safe call; the filled list reaches the adapter when it is
        // created just after.
        updateConfigData()
        setUpRecyclerView()
        // Observers are bound to viewLifecycleOwner, so they stop with this view and are
        // registered again for each new view.
        observeSiteConfigResponseData()
        Timber.i("PCSExportLimitingFragment", "Site Configuration Screen loaded")
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment PCSExportLimitingFragment.
         */
        fun newInstance(system: EnSystem?) = PCSExportLimitingFragment().apply {
            // The field is set directly; if the fragment is recreated by the system, it is read
            // back from the bundle copy in onViewCreated.
            this.system = system
            // The "SYSTEM" key must match the key read back in onViewCreated.
            val bundle = Bundle()
            bundle.putParcelable("SYSTEM", system)
            this.arguments = bundle
        }
    }

    /**
     * Custom view methods
     *
     */

    private fun updateNavigationBar() {
        val title = getString(R.string.pcs_export_limiting)
        binding.tbPCSExport.apply {
            addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            // The third toolbar option is hidden unless the "ITK_GTM_VIDEO" gate is on for this
            // context; when it is on, the option opens the video library.
            if (!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO"))
                setOption_3_Visibility(false)
            else
                setOption_3 {
                    openVideoLibrary()
                }
            setNavigationOnClickListener {
                goBack()
            }
        }

    }

    /**
     * Display video library
     */
    private fun openVideoLibrary() {
        // A non-null result from checkAPMode blocks the library with a toast; otherwise the
        // library opens with the site configuration tag id.
        if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
            Utility.showSingleToast(activity, getString(R.string.video_not_available_in_ap_mode))
        } else {
            UIUtils.loadVideoLibraryFragment(activity, DefaultTagMappingEnum.SITE_CONFIGURATION.id)
        }
    }

    /**
     * Navigate back
     */
    private fun goBack() {
        activity?.onBackPressed()
    }

    /**
     * Null updates are ignored; any other value only triggers a rebuild, which reads the latest
     * settings from the view model rather than from this argument.
     */
    private fun onAggregatePelSettingsChanged(aggregatePelSettingsData: AggregatePelSettingsData?) {
        aggregatePelSettingsData ?: return
        updateUi()
    }

    /**
     * isActionEnabled is the adapter's isScreenEnabled flag, so a tap on a disabled row passes
     * certification but then does nothing.
     */
    private fun onPcsExportLimitingClicked(isActionEnabled: Boolean) {
        Timber.i("PCS Improvements: navigating to MPU $isActionEnabled")
        if(isActionEnabled) {
            navigateToMPU()
        }
    }

    private fun observeSiteConfigResponseData() {
        pcsDetailViewModel.apply {
            // A null status leaves the ribbon unchanged.
            isPhoneEnvoyConnected.observe(viewLifecycleOwner) {
                updateConnectionRibbon(it)
            }
            loading.observe(viewLifecycleOwner) {
                showMessageDialog(it)
            }
            pcsSetting.observe(viewLifecycleOwner) { onPcsSettingChanged(it) }
            aggregatePelSettings.observe(viewLifecycleOwner) {
                onAggregatePelSettingsChanged(it)
            }
        }

        // This observer and showMessageDialog both drive DialogUtils.showDialog, but with
        // different flag rules; see showBlankCheckedDialog.
        baseGatewayConnectivityViewModel.loading.observe(viewLifecycleOwner) {
            showBlankCheckedDialog(it)
        }

        // Null values are ignored; any other string opens a technical-error dialog with a single
        // OK button and the message as its body.
        baseGatewayConnectivityViewModel.unexpectedError.observe(
            viewLifecycleOwner
        ) { showUnexpectedError(it) }
    }

    private fun onPcsSettingChanged(data: PcsSettingData?) {
        data ?: return
        updateUi()
    }

    private fun updateConnectionRibbon(status: Boolean?) {
        status?.let {
            binding.connectionRibbonView.updateStatus(it)
        }
    }

    private fun showMessageDialog(errorMsg: String?) {
        // Any non-null string, even an empty one, sets the flag to true; only null sets it to
        // false.
        val showError = errorMsg != null
        DialogUtils.showDialog(activity, showError, errorMsg)
    }

    private fun showBlankCheckedDialog(errorMsg: String?) {
        // Null or blank text sets the flag to false; for example "  " gives false here, while
        // showMessageDialog would give true for the same text.
        val isBlankErrorMsg = !errorMsg.isNullOrBlank()
        DialogUtils.showDialog(activity, isBlankErrorMsg, errorMsg, true)
    }

    private fun showUnexpectedError(errorMsg: String?) {
        Timber.d("PCS Improvements: unexpectedError observe errorMsg : $errorMsg")
        errorMsg?.let {
            DialogUtils.showErrorDialog(
                getString(R.string.technical_error), it, null, getString(R.string.okay), null, null, null,
                R.color.dusty_orange, -1, false, R.drawable.ic_error, 1, false, false, null,
                activity?.supportFragmentManager
            )
        }
    }

    /**
     * Rebuilds the rows from the current view model values.
     */
    private fun updateUi() {
        updateConfigData()
    }

    /**
     * The system is passed to the view model before the fetch starts; the fetch still runs when
     * system is null, with a null id.
     */
    private fun requestSiteConfigData() {
        system?.let{
            pcsDetailViewModel.updateSystemData(it)
        }
        pcsDetailViewModel.fetchPcsDetail(system?.systemId)
    }

    /**
     * Rows are added in a fixed order, main panel avoidance, then battery oversubscription, then
     * aggregate export limit, each only when its SystemUtils check passes; their statuses read
     * pcsSetting.value, which can still be null before the first fetch finishes.
     */
    private fun updateConfigData() {
        // to refresh PCS list
        siteConfigurationItems?.clear()

        // The main panel row is built with isDisabled set to true, and its ribbon follows
        // shouldEnableMPUAvoidance.
        if (SystemUtils.shouldShowMPUAvoidance(context, system)) {
            Timber.i("PCS Improvements: shouldShowMPUAvoidance true")
            siteConfigurationItems?.apply {
                add(
                    SiteConfigurationScreen(
                        heading = getString(R.string.main_panel_upgrade_avoidance),
                        status = Utility.getMainPanelCompatibleStatus(context, system, pcsSetting = pcsDetailViewModel.pcsSetting.value),
                        ribbonVisibility = shouldEnableMPUAvoidance(),
                        isDisabled = true
                    )
                )
            }
        }

        if (SystemUtils.isEnchargeOverSubscriptionRequired(context, system)) {
            Timber.i("PCS Improvements: toAddEncharge true")
            val oversubscriptionStatus = Utility.getEnchargeOversubscriptionStatus(
                requireContext(),
                system,
                pcsDetailViewModel.pcsSetting.value
            )
            // The COMPATIBLE_NO_UPGRADE_NEEDED status is shown with the DISABLED text; every other
            // status shows its own text, which is a string resource id resolved below.
            val statusText = if (oversubscriptionStatus == EnchargeOverSubscriptionStatus.COMPATIBLE_NO_UPGRADE_NEEDED) {
                EnchargeOverSubscriptionStatus.DISABLED.mText
            } else oversubscriptionStatus.mText
            siteConfigurationItems?.apply {
                add(
                    SiteConfigurationScreen(
                        heading = getString(R.string.encharge_oversubscription),
                        status = getString(statusText),
                    )
                )
            }
        }

        if (SystemUtils.aggregatePelEnabled(context, system)) {
            Timber.i("PCS Improvements: aggregatePelEnabled true")
            siteConfigurationItems?.apply {
                add(
                    SiteConfigurationScreen(
                        heading = getString(R.string.aggreagte_power_export_limit),
                        status = pcsDetailViewModel.getAggregatePowerCompatibleStatus(system),
                    )
                )
            }

        }
        // A full refresh is used because the whole list was cleared and refilled.
        binding.rvPCSExport.adapter?.notifyDataSetChanged()
    }

    /**
     * Worked case: with isSystemHasSolrovo true, backupType 1 and partialBackupType 0, the result
     * is false, so the main panel row gets no ribbon.
     */
    private fun shouldEnableMPUAvoidance(): Boolean {
        Timber.i("PCS Improvements: shouldEnableMPUAvoidance backupType $backupType")
        // With an Solrovo, the row is enabled only for backupType 1 with partialBackupType 2;
        // without an Solrovo it is always enabled.
        return if(system?.isSystemHasSolrovo == true){
            system?.backupType == 1 && system?.partialBackupType == 2
        } else true
    }

    private fun setUpRecyclerView() {
        binding.rvPCSExport.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            // This fragment is passed as the click listener, so row taps arrive in onClick.
            adapter = SiteConfigurationItemsAdapter(siteConfigurationItems, this@PCSExportLimitingFragment)
        }
    }

    /**
     * The tapped item is compared with localized heading strings, so it must equal the exact
     * heading the row was built with in updateConfigData; an unmatched item does nothing.
     */
    override fun onClick(item: String, isScreenEnabled: Boolean) {
        if(item == getString(R.string.main_panel_upgrade_avoidance)){
            Timber.i("Site Configuration -> MPU Avoidance Clicked")
            // Null when system is null; the certificate check still runs with that null id.
            val systemId = system?.let { SystemHelpers.getSystemIdString(it) }
            // The click is handled only when the callback reports true; false ends the tap
            // silently.
            EnsembleCertificateVerification.checkAndHandleDeviceCertification(
                host = this, // host fragment to be passed
                systemId = systemId,
                feature = getString(R.string.pcs_export_limiting_optional), callback = {
                    if (it) {
                        Timber.i("PCS Improvements: onCertified true")
                        // On Success of certificate verification handle click
                        onPcsExportLimitingClicked(isScreenEnabled)
                    }
                })
        }
        else if(item == getString(R.string.pv_oversubscription)){
            Timber.i("Site Configuration -> PV Oversubscription Type Clicked")
            if(pcsDetailViewModel.pcsSetting.value?.pvOversubscription?.pvBreakerSize != null) {
                (activity as? MainActivity)?.addFragment(PVOverSubscriptionDetailFragment.newInstance(pcsSettingData = pcsDetailViewModel.pcsSetting.value, system = system), isAdd = false, addToBackStack = true, tab = MainActivity.Tab.HOME)
            } else {
                (activity as? MainActivity)?.addFragment(PVOversubscriptionFragment.newInstance(pcsSettingData = pcsDetailViewModel.pcsSetting.value, system = system), isAdd = false, addToBackStack = true, tab = MainActivity.Tab.HOME)
                logEvent("pv_oversubscription_selected", Bundle())
            }
        } else if(item == getString(R.string.encharge_oversubscription)){
            Timber.i("Site Configuration -> Encharge Oversubscription Type Clicked")
            // Read so the current battery oversubscription settings appear in the log before
            // branching.
            val enchargePcs = pcsDetailViewModel.pcsSetting.value?.enchargeOversubscription
            Timber.i("PCS Improvements: Navigating to encharge oversubscription $enchargePcs")
            // Activation revamp feature flag
            if (activationRevampEnabled) {
                Timber.i("PCS Improvements: Opening Encharge OversubscriptionShow Combiner port: ${system?.isSystemHasSolrovo == false}")
                launchPcsActivation(getString(R.string.encharge_oversubscription), "batteryOverSubscription")
            } else if (enchargePcs?.enchargeBreakerSize != null) {
                (activity as? MainActivity)?.addFragment(EnchargeOverSubscriptionDetailsFragment.newInstance(pcsSettingData = pcsDetailViewModel.pcsSetting.value, system = system), isAdd = false, addToBackStack = true, tab = MainActivity.Tab.HOME)
            } else {
                (activity as? MainActivity)?.addFragment(EnchargeOversubscriptionFragment.newInstance(pcsSettingData = pcsDetailViewModel.pcsSetting.value, system = system), isAdd = false, addToBackStack = true, tab = MainActivity.Tab.HOME)
                logEvent("encharge_oversubscription_selected", Bundle())
            }
        } else if(item == getString(R.string.aggreagte_power_export_limit)){
            Timber.i("Site Configuration -> Select Backup Type Clicked")
            // True only when pel is exactly true; a missing settings object or a null pel counts
            // as false.
            val pelEnabled = pcsDetailViewModel.aggregatePelSettings.value?.pelSettings?.pel == true
            Timber.i("PCS Improvements: Navigating to Aggregate Power Export limit ${pcsDetailViewModel.aggregatePelSettings.value?.pelSettings}")
            // Activation revamp feature flag
            if (activationRevampEnabled) {
                launchPcsActivation(getString(R.string.aggreagte_power_export_limit), "aggregateExport")
            } else if(pelEnabled){
                (activity as? MainActivity)?.addFragment(AggregatePowerExportDetailsFragment.newInstance(aggregatePelSettingData = pcsDetailViewModel.aggregatePelSettings.value, system = system), isAdd = false, addToBackStack = true, tab = MainActivity.Tab.HOME)
            } else {
                (activity as? MainActivity)?.addFragment(AggregatePowerExportFragment.newInstance(aggregarePelSettingData = pcsDetailViewModel.aggregatePelSettings.value, system = system), isAdd = false, addToBackStack = true, tab = MainActivity.Tab.HOME)
                logEvent("aggregate_pel_selected", Bundle())
            }
        }
    }

    /**
     * Offline, a toast is shown and nothing opens; online with no systemId, the method returns
     * without feedback.
     */
    private fun launchPcsActivation(screenName: String, pcsType: String) {
        Timber.d("PCS Improvements: launching activation screenName: $screenName pcsType: $pcsType")
        if (NetworkUtility.isDeviceOnLine(context)) {
            val systemId = system?.systemId ?: return
            lifecycleScope.launch {
                // If the fragment has lost its context when the coroutine runs, the coroutine ends
                // without fetching.
                baseGatewayConnectivityViewModel.fetchEnlmTokenForHemsProvisioning(context ?: return@launch)
                // The token is read from enlmTokenHems.value after the fetch call returns; if that
                // value is null, no screen is opened.
                baseGatewayConnectivityViewModel.enlmTokenHems.value?.let {
                    Utility.openPcsActivationScreen(
                        activity = activity,
                        loginResponse = it,
                        systemId = systemId,
                        pcsType = pcsType,
                        screenName = screenName
                    )
                }
            }
        } else {
            Timber.d("PCS Improvements: launching Activation url device Offline")
            Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
        }
    }

    private fun navigateToMPU() {
        // Logged so the stored main panel compatibility is visible before the branch below.
        val mainPanelCompatibility = pcsDetailViewModel.pcsSetting.value?.mainPanelCompatibility
        Timber.i("PCS Improvements: navigateToMPU with $mainPanelCompatibility")
        if (activationRevampEnabled) {
            val isOverSubscription = system?.let {
                system?.isSystemHasSolrovo == false &&
                        it.hasIQ8Pvs(context)
            } ?: false
            Timber.i("PCS Improvements: Opening MPU Avoidance is PV OverSubscription: $isOverSubscription")
            val title = getString(R.string.main_panel_upgrade_avoidance)
            launchPcsActivation(title,"mpu")
        } else if ((mainPanelCompatibility?.mainLoadPanelBuster != null) || (mainPanelCompatibility?.maxBackFeed != null) || (mainPanelCompatibility?.isEnabledInEnlighten != null)) {
            Timber.i("PCS Improvements: Moving to details screen")
            (activity as? MainActivity)?.addFragment(MainPanelCompatibilityDetailsFragment.newInstance(pcsSettingData = pcsDetailViewModel.pcsSetting.value, system = system), isAdd = false, addToBackStack = true, tab = MainActivity.Tab.HOME)
        } else {
            Timber.i("PCS Improvements: Moving to Add screen")
            (activity as? MainActivity)?.addFragment(MainPanelCompatibilityFragment.newInstance(pcsSettingData = pcsDetailViewModel.pcsSetting.value, system = system), isAdd = false, addToBackStack = true, tab = MainActivity.Tab.HOME)
            logEvent("pcs_export_limiting_selected", Bundle())
        }
    }

    /**
     *
     * Fragment Lifecycle methods
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // root.
        binding = FragmentPCSExportLimitingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Timber.i("On Resume called for SiteConfigurationFragment")
        // Data is refreshed on resume only when isFragmentOnTop() is true.
        if(isFragmentOnTop()) {
            handleVisibilityChange()
        }
    }

    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        Timber.i("On Resume called for SiteConfigurationFragment")

        // Envoy data is fetched only when a system is known, while requestSiteConfigData runs in
        // either case.
        system?.let {
            pcsDetailViewModel.fetchEnvoyData()
        }
        requestSiteConfigData()
    }

    override fun onDestroy() {
        super.onDestroy()
        (activity as? MainActivity)?.refreshSystemStatusWhenVisible()
    }

    /**
     * Any change, connect or disconnect and whatever the tag, refetches envoy data.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        pcsDetailViewModel.fetchEnvoyData()
    }

}
