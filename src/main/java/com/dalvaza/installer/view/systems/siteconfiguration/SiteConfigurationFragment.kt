/*
 * Shows one system's site configuration as a list of rows, each a label with a status text, and
 * sends each row tap to the matching sub-screen or web activation page. updateConfigData rebuilds
 * the shared siteConfigurationItems list from feature checks and from values cached in two
 * activity-scoped view models. It then tells the adapter, which holds that same list, to redraw.
 * onViewCreated must run before most other methods, since it sets the view models, the
 * import-limit label and the adapter. LiveData updates, resume, visibility changes and results
 * from child screens refresh the data and lead back into updateConfigData.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSiteConfigurationBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.NamePlateRating
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.SiteConfigurationScreen
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.getSystemIdString
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.UIUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.AddLoadControlListner
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.videolibrary.model.DefaultTagMappingEnum
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioKnowMoreFragment
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
import com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenConfigurationFragment
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PCSExportLimitingFragment
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PcsDetailViewModel

import kotlinx.coroutines.launch

import timber.log.Timber
import siteconfig.SiteConfigurationObserver
import siteconfig.SiteConfigurationClickListener

class SiteConfigurationFragment : BaseFragment(),
    SiteConfigurationItemsAdapter.SiteConfigurationClickListener {
    /**
     * Backs the recycler adapter directly. updateConfigData clears and refills it in place, so the
     * adapter sees a change only after the notifyDataSetChanged call that ends that method.
     */
    private val siteConfigurationItems: ArrayList<SiteConfigurationScreen> = ArrayList()
    /**
     * getBackupType overwrites this from the system each time the rows are built, so it mirrors
     * system.backupType rather than holding its own state.
     */
    private var backupType: Int? = null
    /**
     * newInstance sets this, and onCreate restores it from the "SYSTEM" argument when it is null.
     * Several methods change fields of this object in place, such as backupType, obteRen, quaviLio
     * and the first solroVo entry.
     */
    private var system: EnSystem? = null
    private lateinit var binding: FragmentSiteConfigurationBinding
    /**
     * The label of the import-limit row, chosen once in onViewCreated by country. onClick compares
     * taps against it, so it must be set before any row can be tapped.
     */
    private lateinit var siteMaximumImportLimitText: String
    /**
     * Only getObteRenStatusStatus writes this, so it reflects the last rebuild of the rows.
     * onAuxContactConfigurationClicked reads it to decide whether to warn before navigating.
     */
    private var obteRenOverridenByHomeOwner = false
    /**
     * Taken from the activity's ViewModelProvider in onViewCreated, so it is shared with any
     * fragment of the same activity that asks for it. It is lateinit, so using it before
     * onViewCreated throws.
     */
    private lateinit var pcsDetailViewModel: PcsDetailViewModel
    /**
     * Same activity scope. It supplies the token for the web activation pages and reports loading
     * and unexpected errors.
     */
    private lateinit var baseGatewayConnectivityViewModel: BaseGatewayConnectivityViewModel

    /**
     * The stored value is compared with enum ordinals, so reordering BatteryBackupType would
     * change which label shows. A null system or type falls to -1, which no ordinal equals, and
     * gives an empty string.
     */
    private fun getBackupType(): String? {
        backupType = system?.backupType
        val backupTypeValue = backupType ?: -1
        return when {
            backupTypeValue == EnsembleDeviceRequest.BatteryBackupType.FULL.ordinal -> {
                getString(R.string.whole_home_backup)
            }

            backupTypeValue == EnsembleDeviceRequest.BatteryBackupType.PARTIAL.ordinal -> {
                getString(R.string.partial_home_backup)
            }

            else -> {
                ""
            }
        }
    }



    /**
     * The status of the DER row depends only on the site held by SiteDataManager, not on the
     * fragment's system.
     */
    private fun getDerConfigurationStatus(): String? {
        return if (DerUtils.isDerConfigured(context, SiteDataManager.getInstance().site)) {
            getString(R.string.configured)
        } else {
            getString(R.string.not_configured)
        }
    }

    /**
     * This has a side effect: it updates obteRenOverridenByHomeOwner, which
     * onAuxContactConfigurationClicked reads later. A stored DB record replaces the list taken
     * from SiteDataManager. If there is a context and a system but no record, the list from
     * SiteDataManager is kept and the flag becomes false.
     */
    private fun getObteRenStatusStatus(): String? {
        // The manager's list is copied onto the system first, so the system keeps that list even
        // when a database record later decides the status.
        system?.obteRen = SiteDataManager.getInstance().obteRen
        var obteRenList = system?.obteRen
        //fetching dry contact details from dry contact DB if available
        context?.let {
            system?.let { siteSystem ->
                val systemId = siteSystem.systemId
                // This database read runs on the calling thread and looks the record up by the
                // system id as text.
                val obteRenResponse = DatabaseHelper.getInstance(it).dryContactdao().fetchObteRenDetails(
                    systemId.toString()
                )
                if (obteRenResponse != null) {
                    obteRenList = obteRenResponse.contacts
                }
                obteRenOverridenByHomeOwner = obteRenResponse?.modifiedByHomeOwner == true
            }
        }
        return if (ObteRenUtils.isObteRenEnabled(obteRenList)) {
            getString(R.string.configured)
        } else {
            getString(R.string.not_configured)
        }
    }

    /**
     * Offline, only a toast is shown. Online, it returns at once when the system has no id.
     * Otherwise it fetches a token in the lifecycle scope and reads enlmTokenHems.value after
     * fetchEnlmTokenForHemsProvisioning returns. If that value is still null, no page opens and no
     * message is shown.
     */
    private fun launchActivationRevampPage(screenName: String, pageType: String) {
        Timber.d("PCS Improvements: launching activation screenName: $screenName pageType: $pageType")

        if (NetworkUtility.isDeviceOnLine(context)) {
            val systemId = system?.systemId?: return
            lifecycleScope.launch {
                // Ends the coroutine without any effect if the fragment no longer has a context
                // when it runs.
                baseGatewayConnectivityViewModel.fetchEnlmTokenForHemsProvisioning(context?:return@launch )
                val enlmToken = baseGatewayConnectivityViewModel.enlmTokenHems.value
                enlmToken?.let { loginResponse->

                    Utility.openPcsActivationScreen(activity,loginResponse, systemId, pageType, screenName)
                }
            }

        } else {
            Timber.d("PCS Improvements: launching Activation url device Offline")
            Utility.showToast(
                context,
                getString(R.string.this_feature_requires_internet_connectivity)
            )
        }
    }

    /**
     * Needs the host activity to be MainActivity, because the plain cast throws otherwise.
     */
    private fun moveToObteRenFragment() {
        (activity as MainActivity).addFragment(
            ObteRenConfigurationFragment.newInstance(system),
            false,
            true,
            MainActivity.Tab.HOME
        )
    }

    /**
     * Each observer gets this fragment and its own index from 0 to 7. They are bound to
     * viewLifecycleOwner, so they stop when the view is destroyed, and a new view registers its
     * own set.
     */
    private fun observeSiteConfigResponseData() {
        pcsDetailViewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner, SiteConfigurationObserver(this, 0))
        pcsDetailViewModel.loading.observe(viewLifecycleOwner, SiteConfigurationObserver(this, 1))
        pcsDetailViewModel.pcsSetting.observe(viewLifecycleOwner, SiteConfigurationObserver(this, 2))
        pcsDetailViewModel.maximumImportLimiting.observe(viewLifecycleOwner, SiteConfigurationObserver(this, 3))
        pcsDetailViewModel.obteRenData.observe(viewLifecycleOwner, SiteConfigurationObserver(this, 4))
        pcsDetailViewModel.quaviLioUpdated.observe(viewLifecycleOwner, SiteConfigurationObserver(this, 5))
        baseGatewayConnectivityViewModel.loading.observe(viewLifecycleOwner, SiteConfigurationObserver(this, 6))
        baseGatewayConnectivityViewModel.unexpectedError.observe(viewLifecycleOwner, SiteConfigurationObserver(this, 7))
    }
    /**
     * A null status is ignored and leaves the ribbon as it was.
     */
    fun onConnectionStatusChanged(isConnected : Boolean?){
        isConnected?.let {
            binding.connectionRibbonView.updateStatus(it)
        }
    }

    fun onErrorDialogMessage(errorMessage : String?){
        // Only a non-blank message counts as something to show. Compare onObteRenMessage, where
        // any non-null message, even a blank one, counts.
        val showInstallerToken = errorMessage?.isNotBlank() == true
        DialogUtils.showDialog(activity, showInstallerToken, errorMessage,true)
    }

    /**
     * A null message shows nothing. Any other message, even a blank one, opens a one-button
     * technical error dialog. With no activity, the fragment manager passed is null.
     */
    fun onUnexpectedError(errorMsg: String?) {
        Timber.d("PCS Improvements: unexpectedError observe errorMsg : $errorMsg")
        errorMsg?.let {
            DialogUtils.showErrorDialog(
                title = getString(R.string.technical_error),
                message = it,
                positiveButtonText = getString(R.string.okay),
                buttonCount = 1,
                fragmentManager = activity?.supportFragmentManager,
            )
        }

    }

    fun onObteRenMessage(errorMessage : String?){
        // A null message is still passed to showDialog, with false as the flag.
        val showInstallerToken = errorMessage != null
        DialogUtils.showDialog(activity, showInstallerToken, errorMessage)
    }

    /**
     * The setting itself is not read. Any non-null update rebuilds every row, and the PCS status
     * is then read back from pcsSetting.value.
     */
    fun onPcsSettingChanged(pcsSetting : PcsSettingData?){
        pcsSetting?.let {
            updateUi()
        }
    }
    /**
     * The argument is not read. The rebuild takes the status from maximumImportLimiting.value
     * instead.
     */
    fun onMaximumImportLimitChanged(maximumImportLimiting : NamePlateRating?){
        maximumImportLimiting?.let {
            updateUi()
        }
    }
    /**
     * The list content is never read. Only a non-null value triggers a rebuild.
     */
    fun onSiteConfigListChanged(supportingDataList : ArrayList<*>?){
        supportingDataList?.let {
            updateUi()
        }
    }

    /**
     * A false value is ignored, so the cached quaviLio is only replaced after an update is
     * reported.
     */
    fun onQuaviLioUpdated(quaviLioUpdated: Boolean){
        if (quaviLioUpdated){
            // The value is copied from the site held by SiteDataManager. No rebuild follows, so
            // the rows change only on the next updateConfigData.
            system?.quaviLio = SiteDataManager.getInstance().site?.quaviLio
        }
    }
    /**
     * Reached from onClick only after certificate verification succeeds. When the homeowner flag
     * is set, navigation waits for the OK button. The dialog is cancelable, so dismissing it
     * leaves the user on this screen.
     */
    private fun onAuxContactConfigurationClicked() {
        if (obteRenOverridenByHomeOwner) {
            DialogUtils.displayConfirmation(
                activity,
                getString(R.string.dry_contact_overriden_by_homeowner),
                DialogInterface.OnClickListener { dialog, whichButton ->
                    onObteRenConfirmed(dialog, whichButton)
                },
                null,
                positiveText = getString(R.string.ok),
                cancelable = true
            )
        } else {
            moveToObteRenFragment()
        }
    }

   /**
    * Both arguments are unused; it only navigates.
    */
   private fun onObteRenConfirmed(dialog: DialogInterface, whichButton: Int) {
        moveToObteRenFragment()
    }

    /**
     * System data goes to the view model first, then the fetches run in this order. fetchPcsDetail
     * runs even with a null system and gets a null id. requireContext throws if the fragment is
     * detached.
     */
    private fun requestSiteConfigData() {
        system?.let {
            pcsDetailViewModel.updateSystemData(it)
        }
        pcsDetailViewModel.fetchPcsDetail(system?.systemId)
        if (ObteRenUtils.isObteRenAllowed(requireContext())){
            pcsDetailViewModel.fetchObteRenConfigData(system?.systemId)
        }
    }

    /**
     * setHasFixedSize tells the RecyclerView that item changes will not resize it. The adapter
     * gets the same list that updateConfigData refills, so replacing that list with a copy would
     * leave the adapter showing stale rows.
     */
    private fun setUpRecyclerView() {
        val siteConfigRecycler = binding.rvSiteConfiguration
        siteConfigRecycler.layoutManager = LinearLayoutManager(siteConfigRecycler.context)
        siteConfigRecycler.setHasFixedSize(true)
        siteConfigRecycler.adapter = SiteConfigurationItemsAdapter(siteConfigurationItems, this@SiteConfigurationFragment)
    }

    /**
     * The third toolbar option is hidden unless the ITK_GTM_VIDEO gate is on. When the gate is on,
     * that option gets a click listener with index 0, and the navigation icon gets index 1.
     */
    private fun updateNavigationBar() {

        binding.tbSiteConfiguration.addHeaderTitles(getString(R.string.site_configuration))
        binding.tbSiteConfiguration.setNavigationIcon(R.drawable.ic_back)
        if(!AbGatingManager.isAbGatedFor(requireContext(), "ITK_GTM_VIDEO")){
            binding.tbSiteConfiguration.setOption_3_Visibility(false)
        } else{
            binding.tbSiteConfiguration.setOption_3(SiteConfigurationClickListener(this, 0))
        }
        binding.tbSiteConfiguration.setNavigationOnClickListener(SiteConfigurationClickListener(this, 1))
    }


    /**
     * Runs the base class handling, then requests site data again on each visibility change.
     */
    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        requestSiteConfigData()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 101 with RESULT_OK and data is handled. A missing "SITE_CONFIG" extra
        // gives 0. The first solroVo entry and the system both get the new backup type, and then
        // the rows are rebuilt.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            val backupType = data.getIntExtra("SITE_CONFIG", 0)
            system?.solroVo?.getOrNull(0)?.backupType = backupType
            system?.backupType = backupType
            updateConfigData()
        }
    }

    /**
     * Rows are matched by label text, so a label changed in updateConfigData must also change
     * here. The import-limit row is matched against siteMaximumImportLimitText because its label
     * depends on the country. A label that matches no branch is ignored.
     */
    override fun onClick(item: String, isScreenEnabled: Boolean) {
        if (item == getString(R.string.select_backup_type)) {
            Timber.i("Site Configuration -> Select Backup Type Clicked")
            (activity as? MainActivity)?.addFragment(BackupTypeFragment.newInstance(system), false, true, MainActivity.Tab.HOME)
            logEvent("select_backup_type_selected", Bundle())
        } else if (item == getString(R.string.pcs_export_limiting)) {
            Timber.i("Site Configuration -> PCS Export Limiting Clicked")
            // PCS export limiting opens only when the device is online; offline, a toast is shown.
            if (NetworkUtility.isDeviceOnLine(context)) {
                Timber.i("PCS Improvements: PCS Export Limiting Clicked")
                (activity as? MainActivity)?.addFragment(PCSExportLimitingFragment.newInstance(system), false, true, MainActivity.Tab.HOME)
            } else {
                Timber.i("PCS Improvements: PCS Export Limiting Clicked No Internet")
                Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
            }
        } else if (item == getString(R.string.dry_contact_configuration)) {
            Timber.i("Site Configuration -> Dry Contact Configuration Clicked")

            // The paywall dialog shows only when three things hold: the ITK_LC_Paywall gate is on,
            // no QuaviLio is counted as present with a successful purchase, and the row is not
            // enabled. Otherwise the certificate check runs.
            if (AbGatingManager.isAbGatedFor(context, "ITK_LC_Paywall")
                && loadControlNotKitAvailable() && !isScreenEnabled) {
                // Either choice pushes a new screen for the same system on the home tab, through a
                // plain cast to MainActivity.
                DialogUtils.showAddQuaviLioDialog(this@SiteConfigurationFragment,object : AddLoadControlListner {
                    override fun goToDeviceAndArrayClicked() {
                        (activity as MainActivity)
                            .addFragment(DeviceAndArrayFragment.newInstance(system),
                            false, true, MainActivity.Tab.HOME)
                    }

                    override fun knowMoreClicked() {
                        (activity as MainActivity)
                            .addFragment(QuaviLioKnowMoreFragment.newInstance(system),
                            false, true, MainActivity.Tab.HOME)
                    }
                })
            } else {
                // A false verification result does nothing here, so the user stays on this screen.
                EnsembleCertificateVerification.checkAndHandleDeviceCertification(
                    this@SiteConfigurationFragment,
                    system?.getSystemIdString(),
                    getString(R.string.dry_contact_configuration)
                ) { isCertVerified: Boolean ->
                    if (isCertVerified) {
                        onAuxContactConfigurationClicked()
                    }
                }
            }
        }
       else if (item == getString(R.string.der_configuration)) {
            Timber.i("Site Configuration -> Der Configuration Clicked")
            (activity as? MainActivity)?.addFragment(DerConfigurationFragment.newInstance(system), false, true, MainActivity.Tab.HOME)
        } else if (item == siteMaximumImportLimitText) {
            Timber.i("Site Configuration -> Maximum Import Limiting Clicked")
            if (NetworkUtility.isDeviceOnLine(context)) {
                Timber.i("PCS Improvements: Maximum Import Limiting Clicked")
                // Opens the web activation page with page type "emea" and this row's label as the
                // screen name.
                launchActivationRevampPage(siteMaximumImportLimitText, "emea")
            } else {
                Timber.i("PCS Improvements: Maximum Import Limiting Clicked No Internet")
                Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
            }
        } else if (item == getString(R.string.battery_mode)) {
            Timber.i("Site Configuration -> Maximum Import Limiting Clicked")
            if (NetworkUtility.isDeviceOnLine(context)) {
                Timber.i("Battery Mode: Battery Mode Clicked")
                // Opens the activation page with page type "batteryMode".
                launchActivationRevampPage(getString(R.string.battery_mode), "batteryMode")
            } else {
                Timber.i("Battery Mode: Battery Mode: Clicked No Internet")
                Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
            }
        }
    }

    override fun onConnectivityChange(isConnected : Boolean, tag : NetworkCallbackState) {
        // Both arguments are ignored, so any connectivity change, up or down, fetches envoy data
        // again.
        pcsDetailViewModel.fetchEnvoyData()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance sets the field directly. After the fragment is recreated the field is null,
        // so it is read back from the "SYSTEM" parcelable.
        if (system == null) {
            system = arguments?.getParcelable("SYSTEM")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = FragmentSiteConfigurationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // If the host is MainActivity, asks it to refresh the system status once this fragment is
        // gone.
        super.onDestroy()
        (activity as? MainActivity)?.refreshSystemStatusWhenVisible()
    }

    override fun onResume() {
        super.onResume()
        Timber.i("On Resume called for SiteConfigurationFragment")
        // When this fragment is on top, handleVisibilityChange requests site data. The envoy and
        // QuaviLio fetches below run on every resume that has a non-null system.
        if (isFragmentOnTop()) {
            handleVisibilityChange()
        }
        system?.let {
            pcsDetailViewModel.fetchEnvoyData()
        }
        system?.let {
            pcsDetailViewModel.getQuaviLioDetails(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pcsDetailViewModel = ViewModelProvider(requireActivity())[PcsDetailViewModel::class.java]
        baseGatewayConnectivityViewModel = ViewModelProvider(requireActivity())[BaseGatewayConnectivityViewModel::class.java]
        // Must be set before updateConfigData, which uses it as the import-limit label. For
        // example, a "GB" system gets the maximum import label with the mil suffix. Any other
        // country, or a null system, gets the grid interconnection label.
        siteMaximumImportLimitText = if(system?.country == "GB"){
            getString(R.string.maximum_import_limiting) + " (${getString(R.string.mil)})"
        } else{
            getString(R.string.grid_interconnection_capacity)
        }
        updateNavigationBar()
        // The rows are built before the adapter exists, so this first notifyDataSetChanged has no
        // adapter to reach. The adapter created next reads the filled list.
        updateConfigData()
        setUpRecyclerView()
        observeSiteConfigResponseData()
        Timber.i("SiteConfigurationFragment", "Site Configuration Screen loaded")
        // When a "REFRESH_PCS_SETTINGS" result arrives, the system config is fetched again.
        onFragmentResultListener("REFRESH_PCS_SETTINGS") {
            pcsDetailViewModel.fetchSystemConfig()
        }
    }

    /**
     * When consumptionMonitor is given, it is written to both the first solroVo entry and
     * partialBackupType. A non-null type updates the backup type and rebuilds the rows. PCS detail
     * is fetched only when shouldFetchData is true.
     */
    fun refreshScreen(type: Int?,shouldFetchData : Boolean,consumptionMonitor : Int?){
        consumptionMonitor?.let {
            system?.solroVo?.getOrNull(0)?.consumptionMonitor =  it
            system?.partialBackupType = it
        }
        type?.let {
            system?.solroVo?.getOrNull(0)?.backupType = it
            system?.backupType = it
            updateConfigData()
        }
        if (shouldFetchData) {
            pcsDetailViewModel.fetchPcsDetail(system?.systemId)
        }

    }

    /**
     * Rows keep a fixed order: backup type, DER, battery mode, PCS export, dry contact, then
     * import limiting, each added only when its check passes. Status texts come from cached
     * view-model values, so a row shows default text until the matching LiveData updates and
     * triggers another rebuild. Needs onViewCreated to have run, since it reads the lateinit view
     * model and label.
     */
    fun updateConfigData() {
        // Clearing first keeps repeated calls from adding duplicate rows on each refresh.
        siteConfigurationItems.clear()

        if (SystemUtils.shouldShowPCS(context, system)) {
            getString(R.string.select_backup_type).let {
                siteConfigurationItems.add(
                    SiteConfigurationScreen(
                        it,
                        getBackupType()
                    )
                )
            }
        }

        if (SystemUtils.canShowDerConfiguration(context, system)) {
            getString(R.string.der_configuration).let {
                siteConfigurationItems.add(
                    SiteConfigurationScreen(
                        it,
                        getDerConfigurationStatus()
                    )
                )
            }
        }
        if (SystemUtils.isBatteryModeSupported(context, system)) {
            Timber.i("BatteryMode: BatteryMode allowed true")
            getString(R.string.battery_mode).let {
                // Any status other than EXPORT_ONLY or IMPORT_ONLY shows the not-selected label,
                // through mText.
                val value: String = getString(Utility.getBatteryModeStatus(pcsDetailViewModel.batteryMode.value).mText)
                siteConfigurationItems.add(
                    SiteConfigurationScreen(
                        it,
                        value
                    )
                )
            }
        }
        if (SystemUtils.isPCSExportCompatible(context, system)) {
            Timber.i("PCS Improvements: isPCSExportCompatible true")
            getString(R.string.pcs_export_limiting).let {
                siteConfigurationItems.add(
                    SiteConfigurationScreen(
                        it,
                        pcsDetailViewModel.getPcsStatus(system, pcsDetailViewModel.pcsSetting.value, pcsDetailViewModel.aggregatePelSettings.value)
                    )
                )
            }
        }
        // Building this row reads the dry contact database again and updates the homeowner flag as
        // a side effect. The row also stores the loadControlNotKitAvailable result.
        if (ObteRenUtils.shouldShowObteRenOption(context)) {
            getString(R.string.dry_contact_configuration).let {
                siteConfigurationItems.add(
                    SiteConfigurationScreen(
                        it,
                        getObteRenStatusStatus(),
                    loadControlNotKitAvailable = loadControlNotKitAvailable())
                )
            }
        }
        if (SystemUtils.isMaximumImportLimitingAllowed(context, system)) {
            siteConfigurationItems.add(
                SiteConfigurationScreen(
                    siteMaximumImportLimitText,
                    pcsDetailViewModel.getMaxImportLimitingStatus(
                        system,
                        pcsDetailViewModel.maximumImportLimiting.value
                    )
                )
            )
        }
        // Redraws every row, since the whole list may have changed. It does nothing while no
        // adapter is set.
        binding.rvSiteConfiguration.adapter?.notifyDataSetChanged()
    }

    /**
     * Counts QuaviLio devices present with a successful purchase. Zero gives true; one or more
     * gives false.
     */
    private fun loadControlNotKitAvailable(): Boolean {
        val quaviLio = SiteDataManager.getInstance().site?.quaviLio
        val purchasedSuccess = LoadControlUtils.getQuaviLioPresentCountPurchaseSuccess(quaviLio)
        return purchasedSuccess < 1
    }

    private fun updateUi() {
        updateConfigData()
    }
    fun onVideoLibraryClicked(view: View?) {
        // Any non-null result from checkAPMode blocks the library with a toast. Otherwise the
        // library opens with the SITE_CONFIGURATION tag id.
        if (EnvoyHelper.checkAPMode(requireContext(), system?.envoys) != null) {
            Utility.showSingleToast(
                activity,
                getString(R.string.video_not_available_in_ap_mode)
            )
            return
        }
        UIUtils.loadVideoLibraryFragment(activity,
            DefaultTagMappingEnum.SITE_CONFIGURATION.id
        )
    }

    fun onBackClicked(view: View?) {
        // Hands off to the activity's back handling. Nothing happens when the fragment is
        // detached.
        activity?.onBackPressed()

    }
    companion object {
        /**
         * The system is stored in the field for immediate use and in the arguments, so onCreate
         * can restore it after the fragment is recreated.
         */
        fun newInstance(system: EnSystem?): SiteConfigurationFragment {
            val args = Bundle()
            val fragment = SiteConfigurationFragment()
            fragment.system = system
            args.putParcelable("SYSTEM", system)
            fragment.arguments = args
            return fragment
        }
    }
}

/** The label of a battery mode as the site configuration list shows it. */
private val com.dalvaza.installer.utils.Constants.BatteryModeStatus.mText: Int
    get() = when (this) {
        com.dalvaza.installer.utils.Constants.BatteryModeStatus.EXPORT_ONLY -> R.string.export_only
        com.dalvaza.installer.utils.Constants.BatteryModeStatus.IMPORT_ONLY -> R.string.import_only
        else -> R.string.not_selected
    }
