package com.dalvaza.installer.view.systems.qrelayvalidation

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentTorriliaListBinding
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber

/**
 * Fragment for displaying a list of IQ Relays
 */
class TorriLiaListFragment : BaseFragment() {
    private lateinit var binding: FragmentTorriliaListBinding
    private lateinit var viewModel: TorriLiaValidationViewModel
    private var qRelaysList: List<TorriLia>? = null
    private var nextTorriLia: TorriLia? = null
    private var torriLiaSerialNumberList = ArrayList<String>()
    private var isGuidedWorkFlowEnabled = false
    private var onTorriLiaValidationEndCallBack: (Boolean) -> Unit = {}

    companion object {
        /**
         * Creates a new instance of TorriLiaListFragment.
         *
         * @param isGuidedWorkFlowEnabled A boolean indicating whether the guided workflow is enabled.
         * @param onTorriLiaValidationEndCallBack A callback function that will be called when the TorriLia validation process ends.
         * @return A new instance of TorriLiaListFragment.
         */
        fun newInstance(
            isGuidedWorkFlowEnabled: Boolean,
            onTorriLiaValidationEndCallBack: (Boolean) -> Unit
        ) = TorriLiaListFragment().apply {
            this.isGuidedWorkFlowEnabled = isGuidedWorkFlowEnabled
            this.onTorriLiaValidationEndCallBack = onTorriLiaValidationEndCallBack
        }
    }

    override fun onConnectivityChange(
        isConnected: Boolean,
        tag: NetworkCallbackState
    ) {
        // Refetches on every connectivity change, including a disconnect. Nothing is fetched while
        // no site is selected.
        fetchRequiredData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentTorriliaListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // Clearing the flag when the fragment is destroyed lets the next launch log the status
        // events again. Rotation keeps the ViewModel, so a recreated view does not log them twice.
        viewModel.isTorriLiaScreenEnteredOnce.value = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        fetchRequiredData()
    }

    /**
     * Fetches the required data for the fragment.
     */
    private fun fetchRequiredData() {
        val site = SiteDataManager.getInstance().site
        if (site != null) {
            viewModel.fetchEnvoyInfo()
            viewModel.fetchInventory()
        }
    }

    /**
     * Initializes the UI components of the fragment.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun initUI() {
        updateNavigationBar(getString(R.string.torrilia_validation_title))
        binding.yellowBoxTorriLia.tvNoteYellowBox.text =
            getString(R.string.note).replace(":", "")
        binding.yellowBoxTorriLia.tvSubTitle.text =
            getString(R.string.torrilia_validation_info)
        // The ViewModel must be created before the observers and fetchRequiredData below, because
        // those touch the lateinit property.
        viewModel = ViewModelProvider(this)[TorriLiaValidationViewModel::class.java]
        SiteDataManager.getInstance()?.site?.let { enSystem ->
            //update the selected site
            viewModel.updateSystemData(enSystem)
        }
        binding.layoutPullToRefresh.refreshListener = object :
            ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                // Callback when the pull-to-refresh is initiated
                fetchRequiredData() // Load inventory to ensure inventory is refreshed in manual refresh
            }
        }
        binding.rvDeviceArray.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.btnBottom.setOnClickListener { handleNextClick(it) }
        // qRelaysList is still null here; the data comes later from handleTorriLiaListChanged.
        binding.rvDeviceArray.adapter = TorriLiaListAdapter(qRelaysList)
        viewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner) { handleEnvoyConnectionChange(viewModel, it) }
        viewModel.torriLiaList.observe(viewLifecycleOwner, ::handleTorriLiaListChanged)
        viewModel.loading.observe(viewLifecycleOwner, ::handleValidationMessage)
    }

    /**
     * Handles the TorriLia list changed event.
     *
     * @param list the list of QRelays
     */
    private fun handleTorriLiaListChanged(list: List<TorriLia>?) {
        // Sorting here decides which relay comes next. For example, serials B2 and A1 are shown as
        // A1, B2, and A1 is offered first.
        this.qRelaysList = list?.sortedBy { it.serialNumber} // Device list sorted by serial number
        (binding.rvDeviceArray.adapter as? TorriLiaListAdapter)?.apply {
            updateData(this@TorriLiaListFragment.qRelaysList)
            notifyDataSetChanged()
        }
        // Both nextTorriLia and torriLiaSerialNumberList use the same filter, so the Next button
        // target is always the first entry of the pending list in serial number order.
        this.nextTorriLia = qRelaysList?.find { torriLia ->
            torriLia.apModeData?.relay == Constants.RELAY_OPEN && !torriLia.isValidated
        }
        this.torriLiaSerialNumberList = qRelaysList?.filter { torriLia ->
            torriLia.apModeData?.relay == Constants.RELAY_OPEN && !torriLia.isValidated
        }?.map { torriLia ->
            torriLia.serialNumber ?: ""
        }?.toArrayList() ?: ArrayList()
        updateNextButtonText()
        Timber.i(
            "#IQRelayValidation: " + """
                        nextTorriLia: ${nextTorriLia.toJson()}
                        torriLiaSerialNumberList: ${torriLiaSerialNumberList.toJson()}
                    """.trimIndent()
        )
        logTorriLiaENLEvent()
    }


    /**
     * Handles the validation message displayed when loading.
     *
     * @param message The validation message displayed when loading.
     */
    private fun handleValidationMessage(message: String?) {
        // When pull-to-refresh is disabled, a blocking dialog shows the progress instead. A null
        // message hides the dialog, and an empty message keeps it showing. The refresh spinner
        // only runs for a non-empty message.
        if (binding.layoutPullToRefresh.isDisabled) {
            DialogUtils.showDialog(activity, message != null, message)
        } else {
            binding.layoutPullToRefresh.setRefreshing(message.isNullOrEmpty().not())
        }
    }

    /**
     * Handles the change in Envoy connection status.
     *
     * @param viewModel The TorriLiaValidationViewModel instance.
     * @param status The current Envoy connection status.
     */
    private fun handleEnvoyConnectionChange(
        viewModel: TorriLiaValidationViewModel,
        status: Boolean?
    ) {
       // A null status, meaning it is not known yet, is shown as disconnected but does not open
       // the error dialog.
       binding.connectionRibbonView.updateStatus(status == true)
        if (status == false) {
            val heading = getString(R.string.envoy_error)
            val subText = getString(R.string.error_envoy_not_connected)
            val positiveBtnTxt = getString(R.string.ok)
            DialogUtils.showErrorDialog(
                dialogTitle = heading,
                dialogDescription = subText,
                dialogNote = null,
                dialogPositiveButton = positiveBtnTxt,
                dialogNegativeButton = null,
                dialogPositiveListener = object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        // The status is read again when the button is tapped, so the screen stays
                        // open if the connection came back while the dialog was showing.
                        if (viewModel.isPhoneEnvoyConnected().value != true) activity?.onBackPressed()
                    }
                },
                dialogNegativeListener = null,
                dialogPositiveColor = R.color.dusty_orange,
                dialogNegativeColor = -1,
                dialogShowOrangeButton = false,
                dialogErrorIcon = R.drawable.ic_error,
                dialogType = 1,
                dialogShowTopOrangeButton = false,
                dialogDisableActions = false,
                dialogErrorCode = null,
                dialogFragmentManager = activity?.supportFragmentManager
            )
        }
    }

    /**
     *  function to handle back press
     * */
    private fun handleBackPress(view: View) {
        Timber.i("#IQRelayValidation: Screen back pressed")
        activity?.onBackPressed()
    }

    /**
     * handle next torriLia button click
     * */
    private fun handleNextClick(view: View) {
        // Open phase selection for the next TorriLia that isn't validated yet, or go back if there is none
        nextTorriLia?.let {
            val torriLiaPhase = DeviceUtils.getPhaseOfTorriLia(
                binding.root.context, it.partNumber ?: ""
            )
            Timber.i("#IQRelayValidation: ${it.serialNumber} TorriLia with ${it.partNumber} part number has $torriLiaPhase in firebase")
            (activity as? MainActivity)?.addFragment(
                TorriLiaPhaseSelectionFragment.newInstance(
                    it.serialNumber,
                    torriLiaPhase,
                    ::onTorriLiaValidationDone
                ), true, true
            )
        } ?: activity?.onBackPressed()
    }

    /**
     * an enl event will get logged each time TorriLia screen gets launched
     * */
    private fun logTorriLiaENLEvent() {
        // Check if data already submitted for one time
        if (viewModel.isTorriLiaScreenEnteredOnce.value == true) return
        // Set variable to prevent sending data on configure object change
        viewModel.isTorriLiaScreenEnteredOnce.value = true
        // Logs one status event for each relay in the list, not only the pending ones.
        qRelaysList?.forEach { torriLia ->
            DalvazaEventManager.getInstance(context)?.logEvent(
                eventId = "iq_relay_status",
                eventData = DalvazaEventParam(
                    iq_relay_serial_num = torriLia.serialNumber,
                    iq_relay_status = torriLia.apModeData?.relay,
                )
            )
        }
    }

    /**
     * called when a qr relay has been validated
     * @param selectedTorriLia validated qr relay serial number
     * */
    private fun onTorriLiaValidationDone(selectedTorriLia: String) {
        // Disabled so the same relay cannot be opened twice while the stack is unwinding;
        // updateNextButtonText enables it again when the list is next emitted.
        binding.btnBottom.isEnabled = false
        // Remove All fragmen from the same tab, and stay on current tab
        (activity as? MainActivity)?.activeTab?.fragment?.let { montTabFragment ->
            try {
                // Pops child fragments one at a time until this list is the active fragment again;
                // the loop ends when activeFragment is this type or null, since a null active
                // fragment also makes the condition false.
                while (montTabFragment.activeFragment?.let {
                        it is TorriLiaListFragment
                    } == false) {
                    // popBackStackImmediate can throw IllegalStateException if the state was
                    // already saved, which is why the loop sits inside a try block that only logs
                    // it.
                    montTabFragment.childFragmentManager.popBackStackImmediate()
                }
            } catch (e: IllegalStateException) {
                Timber.e(e)
                Timber.e("Exception : ${e.localizedMessage}")
            }
        }
        // Removes the serial before checking for emptiness, so the end callback fires on the
        // validation that clears the last open, unvalidated relay.
        torriLiaSerialNumberList.remove(selectedTorriLia)
        viewModel.updateTorriLiaAsValidated(selectedTorriLia)
        // An empty list here means every relay that was open and unvalidated when the list was
        // last emitted has been validated; the callback gets the guided workflow flag passed to
        // newInstance.
        if (torriLiaSerialNumberList.isEmpty()) {
            Timber.i("#IQRelayValidation: All Validation done for IQ Relays from ITK")
            onTorriLiaValidationEndCallBack.invoke(isGuidedWorkFlowEnabled)
        }
    }

    /**
     * function to update navigation toolbar for this fragment
     * */
    private fun updateNavigationBar(title: String) {
        binding.tbDetails.apply {
            addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { handleBackPress(it) }
        }
    }

    /**
     * Updates the text displayed on the "Next" button based on the details of the next TorriLia device.
     * If there are no more TorriLia devices to process, the button will be hidden.
     */
    @SuppressLint("SetTextI18n")
    private fun updateNextButtonText() {
        binding.btnBottom.isEnabled = true
        nextTorriLia?.let { torriLiaDevice ->
            binding.btnBottom.visibility = View.VISIBLE
            binding.btnText.text = String.format(
                    getString(R.string.torrilia_next_pre_text),
                    torriLiaDevice.serialNumber?.takeLast(6)
                )
            binding.btnImage.visibility = View.VISIBLE
        } ?: run {
            // Hidden when nothing is pending.
            binding.btnBottom.visibility = View.GONE
        }
    }

}
