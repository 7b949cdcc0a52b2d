/*
 * Shows the connectivity status of one system's IQ Gateway row and HEMS gateway row as colored
 * subtitle text, plus a list of connectivity modes under the IQ Gateway row. Cached device data
 * read from the database and fresh network fetches both arrive through the view model's
 * hemsDeviceDataListLiveData, and its observer calls updateStatus. updateStatus asks HemsUtils for
 * the IQ Gateway connectivity data and a HEMS connectivity state, then paints each row from them.
 * A phone-to-envoy connection flag overrides both rows with fixed texts. Network and unexpected
 * errors stop the pull-to-refresh spinner and show a dialog only while this fragment is on top.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutGatewayListFragmentBinding
import com.dalvaza.installer.hems.data.model.ConnectivityModes
import com.dalvaza.installer.hems.data.model.HemsConnectivityData
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.util.HemsConnectivityState
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

/**
 * Hilt injects dependencies through the generated base class, and viewModels() scopes the view
 * model to this fragment, so it outlives view recreation.
 */
@AndroidEntryPoint
class GatewayConnectivityListFragment : Hilt_GatewayConnectivityListFragment() {
    private val viewModel: BaseGatewayConnectivityViewModel by viewModels()

    /**
     * Assigned only in onCreate, and only when the SYSTEM argument is present; every later
     * lifecycle method reads system.systemId, so a missing argument makes them throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var system: EnSystem
    private var onClickIQGateway: () -> Unit = {}
    /**
     * Not called here; it is handed on to HemGatewayConnectivityFragment when the HEMS row opens
     * it.
     */
    private var onClickContinue: () -> Unit = {}
    private lateinit var binding: LayoutGatewayListFragmentBinding
    /**
     * Null until initUI creates it, which is why updateConnectivityModeData reaches it with a safe
     * call.
     */
    private var modesAdapter: IQGatewayConnectivityModeAdapter? = null

    companion object {
        fun newInstance(
            system: EnSystem,
            onClickIQGateway: () -> Unit,
            onClickContinue: () -> Unit
        ): GatewayConnectivityListFragment =
            GatewayConnectivityListFragment().apply {
                // The system is kept in the arguments; the callbacks can't be, so in a fragment the
                // framework recreates they stay no-ops and the IQ Gateway rows do nothing.
                arguments = Bundle().apply { putParcelable("SYSTEM", system) }
                this.onClickIQGateway = onClickIQGateway
                this.onClickContinue = onClickContinue
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing, system stays unset.
        arguments?.getParcelable<EnSystem>("SYSTEM")?.let {
            system = it
        }
    }

    /**
     * Re-reads cached data from the database; the result reaches the screen through the
     * hemsDeviceDataListLiveData observer, not through a return value.
     */
    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        viewModel.getHemsDataFromDb(system.systemId)
    }

    /**
     * Repaints at once from the current cached list. The online flag is taken from the callback
     * tag instead of the default NetworkUtility check, so the status matches the event being
     * reported. It then refreshes envoy data and device data with that same flag.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        Timber.d("hems_phase_2 onConnectivityChange isConnected : $isConnected, tag : $tag")
        updateStatus(viewModel.hemsDeviceDataListLiveData.value?.hemsDeviceDataList, tag == NetworkCallbackState.AVAILABLE)
        context?.let {
            viewModel.fetchEnvoyData(it)
        }
        viewModel.fetchHemsDeviceData(system.systemId, tag == NetworkCallbackState.AVAILABLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Every method that touches binding needs it set here first; binding is lateinit.
        binding = LayoutGatewayListFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * Repaints from the cached value with a fresh online check, because network state may have
     * changed while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        updateStatus(viewModel.hemsDeviceDataListLiveData.value?.hemsDeviceDataList)
        context?.let {
            viewModel.fetchEnvoyData(it)
        }
    }

    /**
     * Order matters. updateSystemData comes first, and initUI must run before the observers fire,
     * because it creates modesAdapter and sets the default HEMS text that updateStatus later
     * overwrites. The database read gives quick cached data, and the network fetch runs last to
     * refresh it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.updateSystemData(system)
        initUI()
        viewModel.getHemsDataFromDb(system.systemId)
        handleClickEvents()
        observeData()
        viewModel.fetchHemsDeviceData(system.systemId)
    }

    private fun handleClickEvents() {
        // The card, the modes wrapper and the modes layout all trigger the same callback, so a tap
        // anywhere on the IQ Gateway area behaves the same.
        binding.iqGateway.rootLayout.setOnClickListener {
            onClickIQGateway.invoke()
        }

        binding.iqGatewayConnectivityModeLayout.rvConnectivityModesWrapper.setOnClickListener {
            onClickIQGateway.invoke()
        }

        binding.iqGatewayConnectivityModeLayout.root.setOnClickListener {
            onClickIQGateway.invoke()
        }

        // The HEMS detail screen opens only when the phone is online and the IQ Gateway
        // connectivity data says it reaches the cloud; every other case shows a toast.
        binding.hemGateway.rootLayout.setOnClickListener {
            if (NetworkUtility.isDeviceOnLine(context)) {
                val connectivityData = HemsUtils.getConnectivityData(
                    viewModel.hemsDeviceDataListLiveData.value?.hemsDeviceDataList
                ).second
                // Comparing with true treats null data or a null flag as not connected, which
                // leads to the refresh hint toast.
                if (connectivityData?.connectedToCloud == true) {
                    (activity as? MainActivity)?.addFragment(
                        HemGatewayConnectivityFragment.newInstance(
                            system,
                            onClickContinue
                        ), addToBackStack = true
                    )
                } else {
                    Utility.showToast(context, getString(R.string.pull_to_refresh_for_latest_status))
                }
            } else {
                Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
            }
        }
    }

    private fun initUI() {
        // Sets the toolbar title and makes its navigation icon act as the back button.
        binding.tbGatewayConnectivity.addHeaderTitles(getString(R.string.gateway_connectivity))
        binding.tbGatewayConnectivity.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        binding.iqGateway.tvTitle.text = getString(R.string.envoy)
        binding.hemGateway.tvTitle.text = getString(R.string.hems)
        // Shown until device data arrives.
        setHemsDefaultStatus()

        // When online, this only starts a fetch; the spinner stops later, in updateStatus or in an
        // error observer. When offline, it repaints from the cache, and updateStatus stops the
        // spinner itself.
        binding.layoutPullToRefresh.refreshListener = (object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                Timber.d("onRefresh called, refresh data")
                if (NetworkUtility.isDeviceOnLine(context)) {
                    val systemId = system.systemId
                    viewModel.fetchHemsDeviceData(systemId)
                } else {
                    updateStatus(viewModel.hemsDeviceDataListLiveData.value?.hemsDeviceDataList)
                }
            }
        })
        // The adapter is created once per view. The modes layout starts visible, but the first
        // updateIqGatewaySubStatus call hides it unless the data reaches one of the cloud
        // branches.
        binding.iqGatewayConnectivityModeLayout.apply {
            modesAdapter = IQGatewayConnectivityModeAdapter().also {
                rvConnectivityModes.adapter = it
            }
            root.isVisible = true
        }
    }

    private fun setHemsDefaultStatus() {
        binding.hemGateway.tvSubTitle.text = getString(R.string.offline)
    }

    private fun observeData() {
        // A true value hides the hint and modes and writes fixed texts on both rows. A false value
        // resets nothing here; the next updateStatus repaints the rows.
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) {
            Timber.d("hems_phase_2 phone to envoy connection %s", it.toString())
            binding.connectionRibbonView.updateStatus(it == true, false)
            if (it) {
                binding.iqGateway.tvStatusRefreshHint.isVisible = false
                binding.iqGatewayConnectivityModeLayout.root.isVisible = false
                updateIQGatewayStatusText(
                    getString(R.string.connected_to_installer_toolkit),
                    R.color.grey
                )
                updateHemsGatewayStatusText(
                    getString(R.string.status_not_available),
                    R.color.grey
                )
            }
        }

        // Null data resets only the HEMS row to its default; the IQ Gateway row keeps whatever it
        // last showed.
        viewModel.hemsDeviceDataListLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                Timber.i("hems_phase_2 localHemsDeviceData.observe")
                updateStatus(it.hemsDeviceDataList)
            } else {
                Timber.i("hems_phase_2 local data stream")
                setHemsDefaultStatus()
            }
        }

        // The dialog is skipped while the phone is connected to the envoy, even when an error
        // message exists.
        viewModel.networkError.observe(viewLifecycleOwner) {
            Timber.i("hems_phase_2 networkError observe : $it, isPhoneEnvoyConnected: ${viewModel.isPhoneEnvoyConnected.value}")
            binding.layoutPullToRefresh.setRefreshing(false)
            if (isFragmentOnTop() && viewModel.isPhoneEnvoyConnected.value != true && it != null) {
                DialogUtils.showErrorDialog(
                    title = it,
                    message = getString(R.string.please_connect_to_internet),
                    positiveButtonText = getString(R.string.okay),
                    buttonCount = 1,
                    fragmentManager = activity?.supportFragmentManager,
                )
            }
        }

        // This dialog does not depend on the envoy connection; it needs only a non-null message
        // and the fragment on top.
        viewModel.unexpectedError.observe(viewLifecycleOwner) {
            Timber.i("hems_phase_2 unexpectedError observe : $it")
            binding.layoutPullToRefresh.setRefreshing(false)
            if (isFragmentOnTop() && it != null) {
                DialogUtils.showErrorDialog(
                    title = getString(R.string.technical_error),
                    message = it,
                    positiveButtonText = getString(R.string.okay),
                    buttonCount = 1,
                    fragmentManager = activity?.supportFragmentManager,
                )
            }
        }
    }

    /**
     * Shows the modes layout again, after updateIqGatewaySubStatus hid it.
     */
    private fun updateConnectivityModeData(connectivityModes: ConnectivityModes?) {
        val connectivityModeData = viewModel.getConnectivityModeData(connectivityModes)
        modesAdapter?.updateData(connectivityModeData)
        binding.iqGatewayConnectivityModeLayout.root.isVisible = true
    }

    /**
     * Each call first hides the hint and modes, so only the chosen branch can show them again.
     */
    private fun updateIqGatewaySubStatus(
        iqGatewayConnectivityData: HemsConnectivityData?,
        isDeviceOnline: Boolean
    ) {
        Timber.d("hems_phase_2 updateIqGatewaySubStatus : iqGatewayConnectivityData - ${iqGatewayConnectivityData}")
        binding.iqGateway.tvStatusRefreshHint.isVisible = false
        binding.iqGatewayConnectivityModeLayout.root.isVisible = false
        // The branches are checked in order: phone on envoy, then phone offline, then no cloud,
        // then connected. For example, online with null data fails the first two checks and
        // matches the third, giving red text, the hint and an update with null modes.
        when {
            viewModel.isPhoneEnvoyConnected.value == true -> updateIQGatewayStatusText(
                getString(R.string.connected_to_installer_toolkit),
                R.color.grey
            )
            !isDeviceOnline -> updateIQGatewayStatusText(
                getString(R.string.status_not_available),
                R.color.grey
            )
            iqGatewayConnectivityData?.connectedToCloud != true -> {
                binding.iqGateway.tvStatusRefreshHint.isVisible = true
                updateIQGatewayStatusText(
                    getString(R.string.not_connect_to_internet),
                    R.color.lightish_red
                )
                updateConnectivityModeData(iqGatewayConnectivityData?.modes)
            }
            else -> {
                updateIQGatewayStatusText(
                    getString(R.string.connected_to_internet),
                    R.color.frog_green
                )
                // A smart cast makes the data non-null here, because the previous branch already
                // caught null, where connectedToCloud != true holds.
                updateConnectivityModeData(iqGatewayConnectivityData.modes)
            }
        }
    }

    /**
     * The default online check runs again on each call that omits the flag. The spinner is stopped
     * first, so every repaint ends a refresh.
     */
    private fun updateStatus(
        hemsDeviceDataList: List<HemsDeviceData>?,
        isDeviceOnline: Boolean = NetworkUtility.isDeviceOnLine(context)
    ) {
        binding.layoutPullToRefresh.setRefreshing(false)
        updateIqGatewaySubStatus(
            HemsUtils.getConnectivityData(hemsDeviceDataList).second,
            isDeviceOnline
        )
        val hemsConnectivityState = HemsUtils.getHemConnectivityStatus(
            hemsDeviceDataList,
            isDeviceOnline
        )

        Timber.i("hems_phase_2 localHemsDeviceData.observe - hemsConnectivityState : $hemsConnectivityState")
        // States not listed fall to else and leave the HEMS text as it was.
        when (hemsConnectivityState) {
            HemsConnectivityState.CONNECTED_TO_IQ -> {
                updateHemsGatewayStatusText(
                    getString(R.string.connected),
                    R.color.frog_green
                )
            }

            HemsConnectivityState.NOT_ON_THE_SAME_NETWORK -> {
                updateHemsGatewayStatusText(
                    getString(R.string.not_same_network_as_iq_gateway),
                    R.color.lightish_red
                )
            }

            HemsConnectivityState.CANT_DETECT_IQ_LOCALLY -> {
                updateHemsGatewayStatusText(
                    getString(R.string.cant_detect_iq_gateway_locally),
                    R.color.lightish_red
                )
            }

            HemsConnectivityState.OFFLINE -> {
                updateHemsGatewayStatusText(
                    getString(R.string.offline),
                    R.color.lightish_red
                )
            }

            HemsConnectivityState.STATUS_NOT_AVAILABLE -> {
                updateHemsGatewayStatusText(
                    getString(R.string.status_not_available),
                    R.color.grey
                )
            }

            else -> {
                // no need to check
            }
        }
    }

    private fun updateIQGatewayStatusText(
        msg: String,
        @ColorRes color: Int
    ) {
        updateGatewayStatusText(binding.iqGateway.tvSubTitle, msg, color)
    }

    private fun updateHemsGatewayStatusText(
        msg: String,
        @ColorRes color: Int
    ) {
        updateGatewayStatusText(binding.hemGateway.tvSubTitle, msg, color)
    }

    /**
     * The color resource is resolved through the TextView's own context, so these helpers do not
     * need the fragment's context.
     */
    private fun updateGatewayStatusText(
        textView: TextView,
        msg: String,
        @ColorRes color: Int
    ) {
        textView.text = msg
        textView.setTextColor(ContextCompat.getColor(textView.context, color))
    }
}
