/*
 * Shows whether a HEM gateway reaches the cloud and the IQ Gateway, and lets the installer either
 * retry the check or start provisioning. onViewCreated loads stored HEMS data, requests fresh
 * device data, wires the clicks and then observes the view model's LiveData. Each device-list
 * emission goes through populateData, which picks a connectivity state and sets the status view
 * flags, texts, yellow box and bottom button to match. The bottom button's label also acts as
 * state: a "try again" label triggers another fetch, and any other label requests a provisioning
 * token and opens provisioning. system must be read back in onCreate before onViewCreated uses its
 * systemId.
 */
package com.dalvaza.installer.view.systems.gatewayconnectivity

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutHemGatewayConnectivityFragmentBinding
import com.dalvaza.installer.hems.data.model.HemsConnectivityData
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.ui.fragment.HemsSetupInstructionsFragment
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionType
import com.dalvaza.installer.view.home.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class HemGatewayConnectivityFragment : Hilt_HemGatewayConnectivityFragment() {

    /**
     * Assigned in onCreateView and used by every UI helper, so those helpers must only run once
     * the view exists.
     */
    private lateinit var binding: LayoutHemGatewayConnectivityFragmentBinding

    private val viewModel: BaseGatewayConnectivityViewModel by viewModels()

    /**
     * Left unset if the arguments lack "SYSTEM", in which case the first systemId read in
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var system: EnSystem

    private lateinit var onClickContinue: () -> Unit


    companion object {

        /**
         * system is kept in the arguments, so a fragment recreated by the system reads it back;
         * onClickContinue is set only through this factory and is not saved.
         */
        fun newInstance(system: EnSystem, onClickContinue: () -> Unit): HemGatewayConnectivityFragment {
            val fragment = HemGatewayConnectivityFragment()
            fragment.arguments = Bundle().apply { putParcelable("SYSTEM", system) }
            fragment.onClickContinue = onClickContinue
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<EnSystem>("SYSTEM")?.let {
            system = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LayoutHemGatewayConnectivityFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        // Both loads use the same systemId. The observers are registered afterwards, which still
        // works because LiveData hands its latest value to a newly active observer.
        viewModel.getHemsDataFromDb(system.systemId)
        viewModel.fetchHemsDeviceData(system.systemId)
        handleClickEvents()
        observeData()
    }

    private fun handleClickEvents() {
        binding.btnBottom.setOnClickListener {
            // Retries fetching HEMS data after a failure, otherwise starts HEMS provisioning.

            if (binding.btnBottom.text == getString(R.string.try_again)) {
                viewModel.fetchHemsDeviceData(system.systemId)
            }
            else {
                if (!NetworkUtility.isDeviceOnLine(context)) {
                    Utility.showToast(context, getString(R.string.this_feature_requires_internet_connectivity))
                }
                else {
                    lifecycleScope.launch {
                        // If the fragment has lost its context, the coroutine ends here and
                        // nothing opens. Otherwise the token is read from the LiveData only after
                        // this call returns, and a null token silently skips provisioning.
                        viewModel.fetchEnlmTokenForHemsProvisioning(context ?: return@launch)
                        val enLmToken = viewModel.enlmTokenHems.value
                        if (enLmToken != null) {
                            openEnlmProvisioning(enLmToken)
                        }
                    }
                }
            }
        }

        // Navigation happens only when the host is MainActivity. With any other host the tap does
        // nothing.
        binding.yellowBox.tvLink.setOnClickListener {
            (activity as? MainActivity)?.addFragment(
                HemsSetupInstructionsFragment.newInstance(),
                true,
                true
            )
        }
    }

    private fun initUI() {
        binding.toolbar.addHeaderTitles(getString(R.string.hem_connectivity))
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun observeData() {

        // A non-null message shows the progress dialog with that text, and a null message hides
        // it.
        viewModel.loading.observe(viewLifecycleOwner) { message ->
            DialogUtils.showDialog(activity, message != null, message, true)
        }

        viewModel.unexpectedError.observe(viewLifecycleOwner) { response ->
            response?.let {
                DialogUtils.showErrorDialog(
                    getString(R.string.technical_error), response, null, getString(R.string.okay), null, null,
                    null, R.color.dusty_orange, -1, false, R.drawable.ic_error, 1, false, false, null,
                    activity?.supportFragmentManager
                )
            }
        }

        viewModel.networkError.observe(viewLifecycleOwner) { response ->
            response?.let {
                showNoInternetConnectivityDialog(it)
            }
        }

        // A null entity is passed on as a null list, which populateData shows as the not-connected
        // view.
        viewModel.hemsDeviceDataListLiveData.observe(viewLifecycleOwner) { entity ->
            populateData(entity?.hemsDeviceDataList)
        }
    }


    /**
     * 1. If no HEM data is available, show the HEMS not connected view.
     * 2. If HEMS is connected to cloud, check if it is also connected to the IQ Gateway.
     * 3. If connected to the IQ Gateway, provide the option to start HEMS provisioning.
     */

    private fun populateData(dataArray: List<HemsDeviceData>?) {
        // The first value is the gateway's own connectivity and the second is the HEM's. Only the
        // HEM's cloud flag drives the left-to-right segment, and missing data counts as false.
        val (hemGatewayData, hemData) = HemsUtils.getConnectivityData(dataArray)

        binding.statusView.stateLeftToRight =
            hemData?.connectedToCloud ?: false

        // There are three outcomes. With no gateway data, or when the gateway is not on the cloud,
        // the not-connected view is shown. When it is on the cloud but not on the IQ Gateway, the
        // red failure_3 status is shown. When both flags are true, provisioning is offered.
        if (hemGatewayData != null) {
            // "Try again" is set first, so every branch except the fully connected one leaves the
            // button as a retry.
            updateBottomButton(getString(R.string.try_again))

            if (!hemGatewayData.connectedToCloud) {
                showHemsNotConnectedView(hemGatewayData)
            }
            else {
                binding.statusView.stateCenterToRight = true
                updateNetworkStatus(binding.networkStatus.hemGateway, hemGatewayData)

                if (!hemGatewayData.connectedToIqGateway) {
                    // This segment is tri-state. Here it is set to null rather than false, and the
                    // segment is true only when the link is confirmed.
                    binding.statusView.stateLeftToCenter = null

                    updateCurrentInstruction(getString(R.string.connect_hem_to_same_network_as_envoy))
                    updateCurrentStatus(R.string.hem_connectivity_status_desc_failure_3, R.color.lightish_red)
                    updateYellowBox(
                        title = getString(R.string.connect_hem_to_same_network_as_envoy),
                        description = getString(R.string.connect_hem_to_same_network_as_envoy_desc),
                        link = null,
                        errorIconId = R.drawable.ic_hems_connectivity_error,
                        shouldShowUnderline = false
                    )
                }
                else {
                    binding.statusView.stateLeftToCenter = true
                    // The yellow box is hidden because there is no corrective step to show when
                    // both links are up.
                    binding.yellowBox.root.visibility = View.GONE

                    updateBottomButton(getString(R.string.start_provisioning))
                    updateCurrentInstruction(getString(R.string.hem_connectivity_instruction_success))
                    updateCurrentStatus(R.string.hem_connectivity_status_desc_success, R.color.grey)
                }
            }
        }
        else {
            Timber.i("hems_phase_2 Required data not received")
            showHemsNotConnectedView(null)
        }

        // This runs after every update, including a null or empty list.
        viewModel.verifyAndSendConnectivityActivationLogs(dataArray)
    }



    private fun showHemsNotConnectedView(hemData: HemsConnectivityData?) {
        binding.statusView.stateCenterToRight = false
        // Maps true to true and both false and null to null, so this path never sets the segment
        // to false.
        binding.statusView.stateLeftToCenter =
            hemData?.connectedToIqGateway?.let { if (it) true else null }

        updateCurrentInstruction(getString(R.string.connect_hem_to_same_network_as_envoy))
        updateCurrentStatus(R.string.hem_connectivity_status_desc_failure_1, R.color.lightish_red)

        // With null data this shows "offline", because the cloud check below only treats an
        // explicit true as online.
        updateNetworkStatus(binding.networkStatus.hemGateway, hemData)

        updateYellowBox(
            title = getString(R.string.hems_internet_title),
            description = getString(R.string.connect_hem_to_internet_desc),
            link = getString(R.string.hems_setup_link),
            errorIconId = R.drawable.ic_router,
            shouldShowUnderline = true
        )
    }

    private fun showNoInternetConnectivityDialog(errorText: String) {
        DialogUtils.showErrorDialog(
            errorText, getString(R.string.please_connect_to_internet), null, getString(R.string.okay), null,
            null, null, R.color.dusty_orange, -1, false, R.drawable.ic_error, 1, false, false, null,
            activity?.supportFragmentManager
        )
    }

    private fun updateBottomButton(text: String) {
        binding.btnBottom.text = text
    }

    private fun updateCurrentStatus(@StringRes statusMesResId: Int, @ColorRes statusMesTextColor: Int) {
        with(binding.tvCurrentStatus) {
            setTextColor(ContextCompat.getColor(context, statusMesTextColor))
            setText(statusMesResId)
        }
    }

    private fun updateCurrentInstruction(text: String) {
        binding.tvCurrentInstruction.text = text
    }

    private fun updateNetworkStatus(
        option: ConnectionType,
        hemsData: HemsConnectivityData?
    ) {
        // For example, a null hemsData or a connectedToCloud of false both give isOnline false,
        // which shows the offline text in red.
        val isOnline = hemsData?.connectedToCloud == true
        with(option.findViewById<TextView>(R.id.tvConnectionStatus)) {
            visibility = View.VISIBLE
            text = getString(if (isOnline) R.string.online else R.string.offline)
            // Without a context the text still updates but keeps its previous colour.
            this@HemGatewayConnectivityFragment.context?.let {
                val color = if (isOnline) R.color.greyish_brown else R.color.lightish_red
                setTextColor(ContextCompat.getColor(it, color))
            }
        }
    }

    private fun updateYellowBox(
        title: String?,
        description: String?,
        link: String?,
        @DrawableRes errorIconId: Int,
        shouldShowUnderline: Boolean
    ) {
        with(binding.yellowBox) {
            root.visibility = View.VISIBLE

            tvTitle.text = title
            // A null or empty string hides its view, so the box shows only the parts that were
            // given.
            tvTitle.isVisible = !title.isNullOrEmpty()

            tvDescription.text = description
            tvDescription.isVisible = !description.isNullOrEmpty()

            // Setting the flag with OR and clearing it with AND-NOT changes only the underline bit
            // and keeps the other paint flags as they are.
            if (shouldShowUnderline) {
                with(tvLink) {
                    setTextColor(ContextCompat.getColor(context, R.color.dusty_orange))
                    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
            }
            else {
                with(tvLink) {
                    setTextColor(ContextCompat.getColor(context, R.color.greyish_brown))
                    paintFlags = paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                }
            }
            tvLink.text = link
            // In the not-on-IQ-Gateway case the link is null, so it is hidden, and tapping the
            // hidden link cannot open the setup instructions.
            tvLink.isVisible = !link.isNullOrEmpty()

            imageView.setImageResource(errorIconId)
        }
    }

    private fun openEnlmProvisioning(enLmToken: LoginResponse) {
        // The page is opened with the already fetched token and the current systemId, so system
        // must be set before this runs.
        Utility.loadHemsProvisionUrl(
            activity,
            getString(R.string.provisioning_energy_router_devices),
            enLmToken,
            system.systemId,
            "provisioning",
            true
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For this request code, the parent's child back stack is popped back to the entry named
        // "SystemStatusFragment". Flag 0 keeps that named entry on the stack.
        if (requestCode == 10012) {
            parentFragment?.childFragmentManager?.popBackStack("SystemStatusFragment", 0)
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        super.onConnectivityChange(isConnected, tag)
        // Every state other than AVAILABLE shows the no-internet dialog, so repeated non-available
        // callbacks can show it more than once.
        if (tag != NetworkCallbackState.AVAILABLE) {
            showNoInternetConnectivityDialog(getString(R.string.no_internet))
        }
    }
}
