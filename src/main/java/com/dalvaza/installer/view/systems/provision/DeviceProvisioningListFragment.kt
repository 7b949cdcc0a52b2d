/*
 * Shows a device-provisioning screen for one system with two rows, iqGateway and hemGateway, each
 * with a provisioning subtitle, and sends taps to a caller-supplied callback or to a web
 * provisioning page. onViewCreated gives the system to BaseGatewayConnectivityViewModel, loads
 * stored HEMS data, wires the UI and observers, then starts a remote HEMS fetch. The LiveData
 * observers then rewrite the subtitles and the connection ribbon. updateStatus turns HEMS data
 * plus connectivity into the hemGateway subtitle, and observers, pull-to-refresh, onResume and
 * connectivity changes all call it. The system field is set in onCreateView, so every other path
 * needs it to have run first.
 */
package com.dalvaza.installer.view.systems.provision

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutGatewayListFragmentBinding
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.data.room.HemsDeviceEntity
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hilt generates Hilt_DeviceProvisioningListFragment for this annotated class, and the fragment
 * must extend it so injection is in place before the view model is first used.
 */
@AndroidEntryPoint
class DeviceProvisioningListFragment :
    Hilt_DeviceProvisioningListFragment() {

    companion object {
        /**
         * The system is kept in the arguments, so onCreateView reads it back, also when the
         * fragment is recreated. A callback cannot be kept there, so a recreated fragment has no
         * onClickIQGateway and its Envoy row then opens nothing.
         */
        fun newInstance(
            system: EnSystem,
            onClickIQGateway: (DeviceProvisioningListFragment, SelroBexBaseViewModel<out SelroBexBaseRepo>) -> Unit
        ): DeviceProvisioningListFragment {
            val fragment = DeviceProvisioningListFragment()
            // The key "SYSTEM" must match the key that onCreateView reads back, or that read
            // throws.
            fragment.arguments = Bundle().apply { putParcelable("SYSTEM", system) }
            fragment.onClickIQGateway = onClickIQGateway
            return fragment
        }
    }

    private lateinit var binding: LayoutGatewayListFragmentBinding
    /**
     * The callback receives this fragment and the shared view model, so the caller can navigate
     * and reuse the same connectivity state.
     */
    private var onClickIQGateway: ((DeviceProvisioningListFragment, SelroBexBaseViewModel<out SelroBexBaseRepo>) -> Unit)? = null
    /**
     * Assigned in onCreateView, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var system: EnSystem

    /**
     * Scoped to this fragment and kept across configuration changes, so synchronous value reads
     * may return data fetched before recreation.
     */
    private val viewModel by viewModels<BaseGatewayConnectivityViewModel>()

    private fun handleClickEvents() {
        binding.iqGateway.rootLayout.setOnClickListener {
            // Only an explicit true passes: a null value, before any connection state arrives,
            // counts as not connected and shows the dialog.
            if (viewModel.isPhoneEnvoyConnected.value == true) {
                onClickIQGateway?.invoke(this, viewModel)
            } else {
                showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_provisioning))
            }
        }

        binding.hemGateway.rootLayout.setOnClickListener {
            if (NetworkUtility.isDeviceOnLine(context)) {
                lifecycleScope.launch {
                    // If the fragment is detached when the coroutine runs, nothing happens;
                    // lifecycleScope also cancels the work when the fragment is destroyed.
                    context?.let {
                        viewModel.fetchEnlmTokenForHemsProvisioning(it)
                        // The token is read from enlmTokenHems right after the fetch call returns;
                        // when it holds null, nothing opens and no message is shown.
                        viewModel.enlmTokenHems.value?.let { enlmTokenResponse ->
                            openEnlmProvisioning(enlmTokenResponse)
                        }
                    }
                }
            } else {
                Utility.showToast(
                    context,
                    getString(R.string.this_feature_requires_internet_connectivity)
                )
            }
        }
    }

    private fun initUi() {
        viewModel.updateSystemData(system)
        binding.tbGatewayConnectivity.addHeaderTitles(getString(R.string.device_provisioning))
        binding.tbGatewayConnectivity.setNavigationOnClickListener { onToolbarNavigationClicked(it) }
        binding.iqGateway.tvTitle.text = getString(R.string.envoy)
        binding.hemGateway.tvTitle.text = getString(R.string.hems)
        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                Timber.d("onRefresh called, refresh data")
                // Online, a remote fetch is started and the observers update the row later.
                // Offline, the cached list is rendered again, which gives "status not available"
                // and stops the spinner.
                if (NetworkUtility.isDeviceOnLine(context)) {
                    viewModel.fetchHemsDeviceData(system.systemId)
                } else {
                    val hemsEntity = viewModel.hemsDeviceDataListLiveData.value
                    updateStatus(hemsEntity?.hemsDeviceDataList)
                }
            }
        })
    }

    private fun onToolbarNavigationClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun observeData() {
        // Observers are bound to viewLifecycleOwner, so they detach with the view and are attached
        // again on recreation. LiveData delivers any current value on attach, so each handler may
        // run at once.
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, ::onPhoneEnvoyConnectedChanged)
        viewModel.hemsDeviceDataListLiveData.observe(
            viewLifecycleOwner,
            ::onHemsDeviceEntityChanged
        )
        viewModel.loading.observe(viewLifecycleOwner, ::onLoadingMessageChanged)
        viewModel.systemStatus.observe(viewLifecycleOwner, ::onSystemStatusListChanged)
        viewModel.networkError.observe(viewLifecycleOwner, ::onNetworkErrorObserved)
        viewModel.unexpectedError.observe(viewLifecycleOwner, ::onUnexpectedErrorObserved)
    }


    private fun onPhoneEnvoyConnectedChanged(isConnected: Boolean?) {
        Timber.d("hems_phase_2 phone to envoy connection %s", isConnected.toString())
        // Besides the ribbon, the HEMS subtitle is recomputed from cached data so it reflects the
        // new connection state.
        binding.connectionRibbonView.updateStatus(isConnected == true, false)
        updateStatus(viewModel.hemsDeviceDataListLiveData.value?.hemsDeviceDataList)
    }

    private fun onNetworkErrorObserved(networkError: String?) {
        Timber.i("hems_phase_2 networkError observe : ${networkError}, isPhoneEnvoyConnected: ${viewModel.isPhoneEnvoyConnected.value.toString()}")
        binding.layoutPullToRefresh.setRefreshing(false)
        // While isPhoneEnvoyConnected is true, the error only stops the refresh spinner and no
        // dialog appears.
        if (viewModel.isPhoneEnvoyConnected.value != true) {
            networkError?.let {
                DialogUtils.showErrorDialog(
                    networkError, getString(R.string.please_connect_to_internet), null,
                    getString(R.string.okay), null, null, null, R.color.dusty_orange, -1, false,
                    R.drawable.ic_error, 1, false, false, null, activity?.supportFragmentManager
                )
            }
        }
    }

    private fun onUnexpectedErrorObserved(unexpectedError: String?) {
        Timber.i("hems_phase_2 unexpectedError observe : ${unexpectedError}")
        binding.layoutPullToRefresh.setRefreshing(false)
        // A null error only stops the spinner.
        unexpectedError?.let {
            DialogUtils.showErrorDialog(
                getString(R.string.technical_error), unexpectedError, null, getString(R.string.okay), null,
                null, null, R.color.dusty_orange, -1, false, R.drawable.ic_error, 1, false, false, null,
                activity?.supportFragmentManager
            )
        }
    }

    private fun onHemsDeviceEntityChanged(hemsDeviceEntity: HemsDeviceEntity?) {
        hemsDeviceEntity?.let {
            Timber.i("hems_phase_2 localHemsDeviceData.observe")
            updateStatus(hemsDeviceEntity.hemsDeviceDataList)
        } ?: run {
            Timber.i("hems_phase_2 local data stream")
            setHemsDefaultStatus()
        }
    }

    private fun onLoadingMessageChanged(loadingMessage: String?) {
        // Runs for every value: non-blank text shows the dialog with that message, while null or
        // blank passes false for the visibility flag.
        loadingMessage.run {
            DialogUtils.showDialog(
                activity,
                !loadingMessage.isNullOrBlank(),
                loadingMessage,
                true
            )
        }
    }

    private fun onSystemStatusListChanged(systemStatusList: ArrayList<SystemStatus>) {
        // Takes the first status whose screen is PROVISION_DEVICE and then its first subStatus. A
        // missing entry or an empty subStatus list both give null, so the subtitle falls back to
        // "not provisioned".
        val envoyProvisionStatus =
            systemStatusList.find { status -> status.screen == Screen.PROVISION_DEVICE }?.subStatus?.getOrNull(
                0
            )
        Timber.d("hems_phase_2 envoyProvisionStatus : ${envoyProvisionStatus}")
        if (envoyProvisionStatus != null) {
            binding.iqGateway.tvSubTitle.text = envoyProvisionStatus.statusName
        } else {
            // With no context attached, the subtitle text becomes null.
            binding.iqGateway.tvSubTitle.text = context?.getString(R.string.not_provisioned)
        }
    }

    private fun updateStatus(
        hemsDeviceDataList: List<HemsDeviceData>?,
        isDeviceOnline: Boolean = NetworkUtility.isDeviceOnLine(context)
    ) {
        binding.layoutPullToRefresh.setRefreshing(false)
        // Every subtitle recompute also asks the view model to update system status.
        viewModel.updateSystemStatus()
        // Offline is checked first, so an offline device shows "status not available" even when
        // the cached list is fully provisioned.
        when {
            !isDeviceOnline -> {
                binding.hemGateway.tvSubTitle.text =
                    getString(R.string.status_not_available)
            }
            HemsUtils.getHemsProvisioningStatus(hemsDeviceDataList) -> {
                binding.hemGateway.tvSubTitle.text =
                    getString(R.string.all_devices_are_provisioned)
            }
            else -> {
                binding.hemGateway.tvSubTitle.text =
                    getString(R.string.some_devices_are_not_provisioned)
            }
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // The superclass handler runs before the screen refreshes.
        super.onConnectivityChange(isConnected, tag)
        Timber.d("hems_phase_2 onConnectivityChange isConnected : ${isConnected}, tag : ${tag}")
        // Only AVAILABLE counts as online; every other callback state renders the row as offline
        // and is passed the same way to fetchHemsDeviceData.
        updateStatus(
            viewModel.hemsDeviceDataListLiveData.value?.hemsDeviceDataList,
            tag == NetworkCallbackState.AVAILABLE
        )
        context?.let { context ->
            viewModel.fetchEnvoyData(context)
        }
        viewModel.fetchHemsDeviceData(system.systemId, tag == NetworkCallbackState.AVAILABLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertion throws if the fragment was created without the "SYSTEM" argument,
        // so it must come from newInstance.
        system = requireArguments().getParcelable<EnSystem>("SYSTEM")!!
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        binding = LayoutGatewayListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground renders the cached HEMS list again and requests fresh
        // connection data.
        updateStatus(viewModel.hemsDeviceDataListLiveData.value?.hemsDeviceDataList)
        context?.let { context ->
            viewModel.fetchEnvoyData(
                context
            )
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.updateSystemData(system)
        // Stored data is requested before the observers attach, and the remote fetch is started
        // after them, so observeData is in place when the fetched values arrive.
        viewModel.getHemsDataFromDb(system.systemId)
        // initUi needs both binding and system, which onCreateView has already set.
        initUi()
        handleClickEvents()
        observeData()
        viewModel.fetchHemsDeviceData(system.systemId)
    }

    /**
     * Called from the hemGateway tap with the fetched token; the page is opened for this system's
     * id with the fixed "provisioning" value.
     */
    fun openEnlmProvisioning(enlmTokenResponse: LoginResponse) {
        Utility.loadHemsProvisionUrl(
            activity,
            getString(R.string.provisioning_energy_router_devices),
            enlmTokenResponse,
            system.systemId,
            "provisioning"
        )
    }

    private fun setHemsDefaultStatus() {
        // Same text as the iqGateway fallback, used when no stored HEMS entity exists.
        binding.hemGateway.tvSubTitle.text = getString(R.string.not_provisioned)
    }
}
