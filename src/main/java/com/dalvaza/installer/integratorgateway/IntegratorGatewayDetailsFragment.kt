/*
 * Shows the details of one integrator gateway within a system: a list of label and value rows, its
 * Enlighten connectivity, the envoys associated with it and its grid-profile name, with actions to
 * retire it, change its grid profile or open the connectivity screen. onCreateView restores the
 * system and gateway from the arguments. onViewCreated then creates the view model, draws default
 * rows, wires listeners, starts the fetches and subscribes to the view model's LiveData. Fetching
 * happens in IntegratorGatewayDetailViewModel, and the observers redraw the rows and rebuild the
 * RecyclerView adapter whenever new data arrives. Grid-profile selections come back through the
 * activity-scoped ZalleRioSharedViewModel, which is cleared in onDestroy.
 */
package com.dalvaza.installer.integratorgateway

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentIntegratorGatewayDetailsBinding
import com.dalvaza.installer.databinding.LayoutDetailItemBinding
import com.dalvaza.installer.model.data.ChangeZalleRioParams
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.IntegratorGatewayInfoFromEnlighten
import com.dalvaza.installer.model.data.IntegratorGatewayInfoFromEnlighten.AssociatedEnvoy
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel
import com.dalvaza.installer.view.systems.daltenor.envoy.ApiCallCount
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment
import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

@AndroidEntryPoint
class IntegratorGatewayDetailsFragment : Hilt_IntegratorGatewayDetailsFragment() {
    /**
     * Assigned in onCreateView, so any access before that throws.
     */
    private lateinit var binding: FragmentIntegratorGatewayDetailsBinding

    /**
     * Fragment-scoped; here it is only asked to load the grid profiles list from the database.
     */
    private val zalleRioViewModel: ZalleRioViewModel by viewModels()

    /**
     * Assigned in setUpDefaults rather than by a delegate, so every use, including
     * onConnectivityChange and the listeners, relies on setUpDefaults having already run.
     */
    internal lateinit var viewModel: IntegratorGatewayDetailViewModel
    /**
     * Activity-scoped, so it is the same instance other fragments in the host activity use, which
     * is how a grid-profile choice made elsewhere reaches this screen.
     */
    val sharedViewModel: ZalleRioSharedViewModel by activityViewModels()
    lateinit var system: EnSystem
    /**
     * Set in onAttach and cleared in onDetach; only used for the fragment manager of the offline
     * grid-profile dialog.
     */
    private var hostActivity: MainActivity? = null
    /**
     * Nothing here assigns it, so the visibility check in setUpDefaults hides the envoy list until
     * an observer supplies envoys.
     */
    private var associatedEnvoysList: ArrayList<AssociatedEnvoy>? = null
    private lateinit var integratorGateway: IntegratorGateway

    companion object {
        fun newInstance(
            integratorGateway: IntegratorGateway,
            system: EnSystem
        ) = IntegratorGatewayDetailsFragment().also {
            // These are kept in the arguments, so onCreateView reads them back when the system
            // recreates the fragment.
            it.arguments = Bundle().apply {
                // These keys must match the ones onCreateView reads back.
                putParcelable("SYSTEM", system)
                putParcelable("INTEGRATOR_GATEWAY", integratorGateway)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves the field null instead of crashing when the host is not a
        // MainActivity.
        hostActivity = context as? MainActivity
    }

    override fun onDetach() {
        super.onDetach()
        hostActivity = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertions require the fragment to be built through newInstance; a missing
        // argument throws here.
        system = requireArguments().getParcelable<EnSystem>("SYSTEM")!!
        integratorGateway = requireArguments().getParcelable<IntegratorGateway>("INTEGRATOR_GATEWAY")!!
        binding = FragmentIntegratorGatewayDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {
        // The count given to ApiCallCount matches the number of fetches started right after it:
        // two here, and one in fetchData.
        viewModel.apiCallCount = ApiCallCount(2)
        viewModel.fetchIntegratorGatewayInfo()
        viewModel.fetchIntegratorGatewayData()
    }

    /**
     * The order matters: setUpDefaults creates the view model that the later calls use, and the
     * observers are registered after the first fetches are started.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragmentTitle = getString(R.string.integrator_gateway)
        updateNavigationBar(fragmentTitle)
        setUpDefaults()
        setUpIntegratorGatewayDetailsView()
        setUpUserActionListeners()
        requestIntegratorGatewayData()
        requestGrdiProfileData()
        subscribeToObservers()
        checkDeleteButtonVisibility()
    }

    /**
     * Decides whether Retire is shown. The when branches are checked top to bottom, so the first
     * match wins. For example, an offline-created gateway with no provision record shows the
     * button even without network. An online system at stage 3 or above hides it. A null stage
     * counts as 0, so an online system with no stage shows it.
     */
    private fun checkDeleteButtonVisibility() {
        val context = context
        val provisionDetailsForDevice =
            context?.let {
                // Looks up provisioning by the gateway serial number; with no context (detached)
                // the result is null.
                DatabaseHelper.getInstance(it)
                    ?.envoyProvisionDao()?.getProvisionDetails(integratorGateway.serialNumber)
            }
        // An offline-created gateway that was never provisioned can always be retired
        binding.btnRetire.isVisible = when {
            integratorGateway.createdOffline && provisionDetailsForDevice == null -> {
                true
            }

            !NetworkUtility.isDeviceOnLine(context) -> {
                false
            }

            (system.stage ?: 0) >= 3 -> {
                false
            }

            else -> true
        }
    }

    private fun requestIntegratorGatewayData() {
        // The gateway and system are handed to the view model before fetchData so the fetch runs
        // against them.
        viewModel.setCurrentIntegratorGateway(integratorGateway)
        viewModel.updateSystemData(system)
        fetchData()
    }

    private fun requestGrdiProfileData() {
        // Only starts the load; nothing in this fragment observes its result.
        zalleRioViewModel.loadGridProfilesListFromDb()
    }

    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        binding.tbHome.apply {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                // The toolbar back arrow behaves like the system back button.
                activity?.onBackPressed()
            }
        }
    }

    private fun setUpDefaults() {
        // Scoped to this fragment, so the same instance is returned after a configuration change.
        viewModel = ViewModelProvider(this)[IntegratorGatewayDetailViewModel::class.java]
        binding.layoutPullToRefresh.apply {
            updatePullToRefresh(this)
        }
        binding.rvIntegratorGateway.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The list is still null at this point, so the envoy list starts hidden.
        checkRecyclerViewVisibility(associatedEnvoysList)
        // Placeholder text until isEnvoyEnlightenConnected emits a value.
        binding.tvIntegratorConnectivity.text = getString(R.string.data_not_available)
        setIntegratorGatewayZalleRioName()
    }

    /**
     * Finds this gateway in the system's list by serial number. With no match the label keeps its
     * layout text; with duplicate serials the last match wins.
     */
    private fun setIntegratorGatewayZalleRioName() {
        system.integratorGateways?.forEach {
            if (it.serialNumber == integratorGateway.serialNumber) {
                binding.tvZalleRioIEEE.text = it.zalleRioName ?: getString(R.string.na)
            }
        }
    }

    /**
     * Both sources default to null. onViewCreated calls it with neither, the phone-connection
     * observer passes only live device data, and the summary observer passes only site data. Each
     * call rebuilds all five rows, so a later call with one source replaces values drawn from the
     * other with the fallbacks.
     */
    private fun setUpIntegratorGatewayDetailsView(
        integratorGatewayData: PhysicalEnvoy? = null,
        siteData: IntegratorGatewayInfoFromEnlighten? = null
    ) {
        siteData?.let {
            // Site data also triggers a fetch of this gateway's connection status, so every
            // summary update refreshes connectivity.
            viewModel.fetchIGConnectionStatus(it, integratorGateway.serialNumber)
        }
        // The array must hold at least five labels, in the order the rows below index them.
        val integratorGatewayFields =
            resources.getStringArray(R.array.integrator_gateway_detail_list)

        val lastReportedEnCharge =
            DateUtils.formatDateToSpaceSeparator(integratorGateway.lastReportAt)
                ?: getString(R.string.na)
        val lastReportedEnsemble =
            DateUtils.formatDateToSpaceSeparator(integratorGateway.lastReportAt)
                ?: getString(R.string.na)
        val iglSecurityLevel = siteData?.securityVersion

        // Each row hands Utility.getValidData a value from the live device (or a formatted date)
        // and a value from site data or the stored gateway. The security row passes null as its
        // first value, so only the site data's securityVersion can fill it.
        val integratorGatewayData = listOf(
            Pair(
                integratorGatewayFields[0],
                Utility.getValidData(
                    integratorGatewayData?.device?.serialNumber,
                    integratorGateway.serialNumber,
                    context
                )
            ),
            Pair(
                integratorGatewayFields[1],
                Utility.getValidData(
                    integratorGatewayData?.device?.partNumber,
                    siteData?.partNumber ?: integratorGateway.partNumber,
                    context
                )
            ),
            Pair(
                integratorGatewayFields[2],
                Utility.getValidData(
                    integratorGatewayData?.firmwareVersion,
                    siteData?.version,
                    context
                )
            ),
            Pair(
                integratorGatewayFields[3],
                Utility.getValidData(
                    lastReportedEnCharge,
                    lastReportedEnsemble,
                    context
                )
            ),
            Pair(
                integratorGatewayFields[4],
                Utility.getValidData(
                    null,
                    iglSecurityLevel,
                    context
                )
            )
        )
        // Clearing first keeps repeated calls from stacking duplicate rows.
        binding.llItemContainer.removeAllViews()
        integratorGatewayData.forEach {
            LayoutDetailItemBinding.inflate(
                layoutInflater,
                binding.llItemContainer,
                false
            ).apply {
                tvStatus?.text = it.first
                // A null value shows the N/A string instead of an empty field.
                tvStatusValue?.text = it.second ?: getString(R.string.na)
                binding.llItemContainer.addView(this.root)
            }
        }
    }

    private fun setUpUserActionListeners() {
        binding.apply {
            rlIntegratorConnectivityContainer.setOnClickListener {
                // Only a MainActivity host can push the connectivity screen, so other hosts ignore
                // the tap.
                if (activity !is MainActivity) return@setOnClickListener
                (activity as? MainActivity)?.addFragment(
                    SelroBexFragment.newInstance(system, false, null),
                    true,
                    true
                )
            }
            // Pull-to-refresh only refetches the gateway info, with a call count of one.
            layoutPullToRefresh.refreshListener = object : ReloadFrameLayout.OnRefreshListener {
                override fun onRefresh() {
                    fetchData()
                }
            }
            btnRetire.setOnClickListener {
                // The same bundle carries the serial number to the analytics event for both the
                // confirm and cancel branches.
                val bundle = Bundle()
                bundle.putString("serialNumber", integratorGateway.serialNumber)
                DialogUtils.displayConfirmation(
                    activity,
                    getString(
                        R.string.are_you_sure_you_want_to_retire_the,
                        getString(R.string.integrator_gateway)
                    ),
                    { _, _ ->
                        removeProvisionedIntegratorGatewayDetailsFromDbAndDeleteIntegratorGateway(
                            integratorGateway.serialNumber,
                            bundle
                        )
                    },
                    { _, _ ->
                        AnalyticsUtil.getInstance()
                            .logEvent(context, "Deleting unsynced Envoy cancelled", bundle)
                    },
                    positiveText = getString(R.string.yes),
                    negativeText = getString(R.string.cancel)
                )
            }
            btnChangeProfile.setOnClickListener {
                // Ignores taps once the fragment has no activity, before any state on the system
                // object changes.
                if (activity == null) return@setOnClickListener
                Timber.i("Select Grid Profile Triggered in IntegratorGatewayDetailsFragment with integrator gateway Sn: ${integratorGateway.serialNumber}")
                AnalyticsUtil.getInstance()
                    .logEvent(context, "integrator_gateway_details_select_grid_tap", null)
                // The ENVOY_DETAILS route stored on the system here is what the selectedZalleRio
                // observer later filters on. This gateway's serial number is the only entry in the
                // list.
                system.changeZalleRioParams = ChangeZalleRioParams(
                    ZalleRioRoute.ENVOY_DETAILS,
                    ArrayList<String>().apply { add(integratorGateway.serialNumber) },
                    false
                )
                (activity as? MainActivity)?.addFragment(
                    ChangeZalleRioFragment(system, 0, true),
                    true,
                    true
                )
            }
            tvHowToCommissionLink.setOnClickListener {
                // Opens the commissioning support article through Utility.loadUrl, passing an
                // empty string as the second argument.
                Utility.loadUrl(
                    activity,
                    "",
                    "https://support.example/s/article/How-to-commission-Multi-IQ-Gateway-systems"
                )
            }
        }
    }

    private fun subscribeToObservers() {
        // Every phone-connection change refetches gateway data and the summary and rechecks
        // Retire, because both the network state and the data can change with it. The ribbon is
        // shown only when the system has integrator gateways. The rows are redrawn from the live
        // device only when that device's serial number is this gateway's.
        viewModel.isPhoneEnvoyConnected
            .observe(viewLifecycleOwner) { isConnected ->
                val hasIntegratorGateways = (system.integratorGateways?.size ?: 0) > 0
                if (hasIntegratorGateways) {
                    binding.connectionRibbonView.updateStatus(isConnected == true)
                    if (viewModel.envoyInfo.value?.device?.serialNumber == integratorGateway.serialNumber) {
                        setUpIntegratorGatewayDetailsView(viewModel.envoyInfo.value)
                    }
                }
                binding.connectionRibbonView.isVisible = hasIntegratorGateways
                viewModel.fetchIntegratorGatewayData()
                viewModel.fetchIntegratorGatewaySummary(system.systemId)
                checkDeleteButtonVisibility()
            }
        viewModel.integratorGatewayData
            .observe(viewLifecycleOwner) { data ->
                binding.layoutPullToRefresh.setRefreshing(false)
                data?.integratorGateway?.let { integratorGatewayWithEnvoys ->
                    val ensembleSerialNumber =
                        system.envoys?.firstOrNull { it.envoyRefId == 0 }?.serialNumber
                    val associatedEnvoys = ArrayList<AssociatedEnvoy>()
                    // Associated envoys are built only when mode is true; otherwise the list stays
                    // empty, and the check below hides the RecyclerView.
                    if (integratorGatewayWithEnvoys.mode) {
                        integratorGatewayWithEnvoys.gateways?.forEach { gateway ->
                            associatedEnvoys.add(
                                AssociatedEnvoy(
                                    serialNumber = gateway.serialNumber.orEmpty(),
                                    zalleRioName = system.envoys
                                        ?.firstOrNull { it.serialNumber == gateway.serialNumber }
                                        ?.zalleRioName,
                                    swVersion = gateway.swVersion,
                                    communication = gateway.communication.orEmpty(),
                                    discovered = gateway.discovered,
                                    isEnsemble = gateway.serialNumber == ensembleSerialNumber
                                )
                            )
                        }
                    }
                    checkRecyclerViewVisibility(associatedEnvoys)
                    binding.rvIntegratorGateway.adapter = AssociatedEnvoysAdapter(associatedEnvoys)
                }
            }
        // A null summary still rebuilds the rows, falling back to the stored gateway values, but
        // leaves the envoy list untouched.
        viewModel.integratorGatewaySummaryInfo
            .observe(viewLifecycleOwner) { siteData ->
                setUpIntegratorGatewayDetailsView(siteData = siteData)
                siteData?.let { info ->
                    checkRecyclerViewVisibility(info.associatedEnvoys?.toArrayList())
                    val ensembleSerialNumber =
                        system.envoys?.firstOrNull { it.envoyRefId == 0 }?.serialNumber
                    info.associatedEnvoys?.let { associatedEnvoys ->
                        associatedEnvoys.forEach {
                            // isEnsemble is set on the summary's own objects, so the flag stays on
                            // the LiveData value.
                            it.isEnsemble = it.serialNumber == ensembleSerialNumber
                        }
                        binding.rvIntegratorGateway.adapter =
                            AssociatedEnvoysAdapter(associatedEnvoys.toArrayList())
                    }
                }
            }
        // The connectivity label turns green with the connected text on true and orange on false;
        // a null value leaves it unchanged.
        viewModel.isEnvoyEnlightenConnected
            .observe(viewLifecycleOwner) { isConnected ->
                updatePullToRefresh(binding.layoutPullToRefresh)
                isConnected?.let {
                    binding.tvIntegratorConnectivity.apply {
                        val statusDrawable = if (it) {
                            text = getString(R.string.connected_to_enlighten)
                            R.drawable.shape_round_green
                        } else {
                            text = getString(R.string.not_connected_to_enlighten)
                            R.drawable.shape_round_orange
                        }
                        setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, statusDrawable),
                            null,
                            null,
                            null
                        )
                    }
                }
            }
        // Any non-null message is shown as a success dialog. Confirming it refreshes the system
        // status screen and leaves this screen.
        viewModel.apiResult
            .observe(viewLifecycleOwner) { message ->
                message?.let {
                    val successDialog = ErrorDialogFragment()
                    successDialog.mTitle = getString(R.string.success)
                    successDialog.mDescription = it
                    successDialog.mErrorIcon = R.drawable.ic_success_icon_green
                    successDialog.mPositiveButton = getString(R.string.ok)
                    successDialog.mPositiveButtonColor = R.color.dusty_orange
                    successDialog.positiveClickListener =
                        object : ErrorDialogFragment.PositiveClickListener {
                            override fun onPositiveButtonClicked() {
                                val systemId = system.systemId
                                (activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
                                activity?.onBackPressed()
                            }
                        }
                    DialogUtils.launchDialog(successDialog, activity?.supportFragmentManager, "")
                }
            }
        // A non-null message shows the progress dialog with that text; null hides it.
        viewModel.loading
            .observe(viewLifecycleOwner) { message ->
                DialogUtils.showDialog(activity, message != null, message)
            }
        // Reacts only to a non-null profile whose route is ENVOY_DETAILS, the route set before
        // ChangeZalleRioFragment opens. The label text comes from the system's gateway entry, not
        // from the selected profile.
        sharedViewModel.selectedZalleRio.observe(viewLifecycleOwner) { resource ->
            if (resource?.zalleRio != null && resource.route == ZalleRioRoute.ENVOY_DETAILS) {
                system.integratorGateways?.forEach { gateway ->
                    if (gateway.serialNumber == integratorGateway.serialNumber) {
                        binding.tvZalleRioIEEE.text =
                            gateway.zalleRioName ?: context?.getString(R.string.na)
                        // When the gateway already has a profile name and a new one was chosen
                        // while offline, a dialog about the profile change is shown.
                        if (gateway.zalleRioName != null &&
                            resource.zalleRio?.name != null &&
                            !NetworkUtility.isDeviceOnLine(context)
                        ) {
                            DialogUtils.showErrorDialog(
                                context?.getString(R.string.change_grid_profile),
                                context?.getString(R.string.change_grid_profile_message), null,
                                getString(R.string.ok), null, null, null, R.color.dusty_orange, -1, false,
                                R.drawable.ic_success_icon_green, 1, false, false, null,
                                hostActivity?.supportFragmentManager
                            )
                        }
                    }
                }
            }
        }
    }

    private fun fetchData() {
        // A single fetch, so the expected call count is one.
        viewModel.apiCallCount = ApiCallCount(1)
        viewModel.fetchIntegratorGatewayInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the activity-scoped value stops a new instance of this screen from receiving
        // the old selection, since LiveData delivers its latest value to a new observer.
        sharedViewModel.selectedZalleRio.value = null
    }

    private fun checkRecyclerViewVisibility(
        envoysList: ArrayList<AssociatedEnvoy>?
    ) {
        // Both null and empty lists hide the RecyclerView.
        binding.rvIntegratorGateway.isVisible = !envoysList.isNullOrEmpty()
    }

    /**
     * Returns the launched Job. Its body switches straight to the main thread, so the analytics
     * event and the delete request are both issued there, and the delete's outcome arrives through
     * the apiResult and loading observers.
     */
    private fun removeProvisionedIntegratorGatewayDetailsFromDbAndDeleteIntegratorGateway(
        integratorGatewaySN: String,
        bundle: Bundle
    ): Job = CoroutineScope(Dispatchers.IO).launch {
        withContext(Dispatchers.Main) {
            Timber.i("Delete Integrator Gateway selected")
            AnalyticsUtil.getInstance()
                .logEvent(
                    context,
                    "Deleting unsynced Envoy selected",
                    bundle
                )
            viewModel.deleteIntegratorGateway(system.systemId, arrayListOf(integratorGatewaySN))
        }
    }
}
