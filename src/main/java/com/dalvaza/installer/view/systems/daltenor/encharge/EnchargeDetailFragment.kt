/*
 * Shows the detail screen for one ensemble storage device and keeps it in step with an
 * EnsembleViewModel. onViewCreated creates the view model, wires the click listeners, requests
 * data, subscribes to the view model's LiveData and then draws the first state from the
 * EnsembleDevice handed in through newInstance. Each observer routes an update into an apply*
 * method that redraws one part of the screen, such as the LED status, charge, dongle, inverter
 * list, dialogs or detail rows. Choosing a phase writes the choice into slot 0 of dataSet, and a
 * background database lookup then clears the edited flag on entries that are already stored
 * locally. setUpDefaults must run before requestEnchargeData and observeEnchargeDataResponse,
 * because until it does ensembleViewModel is null and every ?. call on it does nothing.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.ClientDevice
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.envoy.ZbState
import com.dalvaza.installer.databinding.FragmentEnchargeDetailBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.Loading
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.PcuDevice
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.state.allowSettingDER
import com.dalvaza.installer.model.data.state.getDerDetailsForEnvoy
import com.dalvaza.installer.model.data.state.isEnchargeR3
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.ApiStatus
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.GeneralOption
import com.dalvaza.installer.utils.StatusIndicatorConstants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.StateIndicatorView
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes
import com.dalvaza.installer.repository.EnsembleRepo
import com.dalvaza.installer.view.systems.daltenor.EnsembleBaseDetailFragment
import com.dalvaza.installer.view.systems.daltenor.EnsembleLiveDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.EnsembleViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The fragment itself receives phase picks from the bottom sheet, which it opens with request type
 * 100, while the change-envoy sheet uses a separate anonymous listener.
 */
class EnchargeDetailFragment : EnsembleBaseDetailFragment(),
    BottomOptionsSheet.BottomOptionsSelected<EnchargeDetailFragment.Phase> {

    /**
     * The same list instance is given to the inverter adapter in setUpRecyclerView, and it is
     * filled in place by initUi and applyEncPcuDevices instead of being reassigned.
     */
    var encPcuDeviceList: ArrayList<PcuDevice> = arrayListOf()
    /**
     * Holds one option per envoy serial number of the system, built in setUpDefaults, where the
     * serial number serves as both the option's title and its value.
     */
    private val envoyOptionList: ArrayList<GeneralOption> = arrayListOf()
    /**
     * Set only while the fragment is attached and cleared in onDetach, so dialog text read through
     * it in applyDeviceRetirement is null after detach.
     */
    private var attachedActivity: MainActivity? = null
    lateinit var binding: FragmentEnchargeDetailBinding
    /**
     * Starts as the envoy option whose value equals the device's reportingEnvoy, or null when none
     * matches, and is replaced by whatever the change-envoy sheet returns.
     */
    var selectedEnvoyOption: GeneralOption? = null
    /**
     * Cache of the last list built by getPhases.
     */
    private var phases: List<Phase>? = null
    private var selectedPhase: Phase? = null
    /**
     * Position of the chosen phase in the bottom-sheet list, stored by onBottomOptionsSelected.
     */
    private var phase: Int? = null
    /**
     * Created by getData in requestEnchargeData. Slot 0 is reserved for this device's own phase
     * edit. Touching it before requestEnchargeData has run throws because the property is
     * lateinit.
     */
    private lateinit var dataSet: ArrayList<SerialNumber?>

    companion object {
        // Only the device type name goes into the arguments bundle, while system, ensembleDevice
        // and type are assigned directly as properties on the new instance.
        fun newInstance(ensembleDevice: EnsembleDevice?, system: EnSystem?, type: DeviceType) =
            EnchargeDetailFragment().apply {
                val args = Bundle()
                args.putString("device_type", type.name)
                this.system = system
                this.ensembleDevice = ensembleDevice
                this.type = type
                this.arguments = args
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a MainActivity leaves this null instead of throwing.
        attachedActivity = context as? MainActivity
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }

    /**
     * Runs on every connectivity change whatever isConnected says, refetching envoy data and then
     * redrawing the LED status from the current state.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        ensembleViewModel?.fetchEnvoyData()
        updateLedStatus()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnchargeDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stops before any setup when there is no application, which also protects the non-null
        // assertion on the application in setUpDefaults.
        if (activity?.application == null) return
        updatePullToRefresh(binding.layoutPullToRefresh)
        updateNavigationBar(type.value, binding.tbDetails)
        // Must stay first, since it creates ensembleViewModel, which the calls below depend on.
        setUpDefaults()
        setUpRecyclerView()
        setUpUserActionListeners()
        requestEnchargeData()
        observeEnchargeDataResponse()
        initUi()
    }

    private fun initUi() {
        // Null entries are dropped before they reach the adapter list.
        ensembleDevice?.encPcuDevices?.let { encPcuDeviceList.addAll(it.filterNotNull()) }
        addView()
        setChargePercentage()
        binding.tvIntervter.text = getString(R.string.encharge_pcu)
        binding.tvIntervter.visibility = View.VISIBLE
        val encPcuDevices = ensembleDevice?.encPcuDevices
        binding.tvDataNotAvailable.text = getString(R.string.data_not_available)
        // Visibility is decided from the device's raw list, so a list that is non-empty hides the
        // message.
        binding.tvDataNotAvailable.visibility = if (encPcuDevices.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.tvSerialNo.text = SystemUtils.getEnvoySerialNumber(system, 0) ?: getString(R.string.na)
        if (ensembleDevice?.reportingEnvoy?.isEmpty() == true) binding.tvSerialNo.text = getString(R.string.na)
        updateStatus(
            binding.tvDeviceStatus,
            binding.subStatusIcon,
            ensembleDevice.isEnchargeR3(context)
        )
        val dateString = DateUtils.formatDate(ensembleDevice?.lastReport?.toString()) ?: binding.tvLastUpdate.context.getString(R.string.na)
        binding.tvLastUpdate.text = binding.tvLastUpdate.context.getString(R.string.last_reported, dateString)
        setGridConnectedUI(
            binding.rlGridConnectivityStatus,
            binding.ivGridConnection,
            binding.tvGridConnectionStatus
        )
        setSignalStrengthUI(binding.layoutStrength.root)
        setTemperatureAndZalleRioUI(binding.tvAvgTemp, binding.tvZalleRio)
        setZigbeeDongleUI(binding.layoutZigbeeDongle.root, binding.subStatusIcon)
        setDeleteButtonVisibility(binding.btDeleteEncharge)
        updateLedStatus()
        // R3 devices hide the Zigbee dongle row, the signal-strength row and their two dividers.
        if (ensembleDevice?.isEnchargeR3(context) == true) {
            binding.layoutZigbeeDongle.root.visibility = View.GONE
            binding.view8.visibility = View.GONE
            binding.layoutStrength.root.visibility = View.GONE
            binding.view4.visibility = View.GONE
        }
    }

    /**
     * When a dongle serial is present, it reveals the status icon and text, shows the serial or NA
     * if it is empty, and shows the sub-status icon. The connected text and green or orange icon
     * are set on every call, so a null state reads as disconnected with orange.
     */
    private fun applyZigbeeDongleState(state: ZbState?) {
        val zigbeeDongleView = binding.layoutZigbeeDongle.root
        if (state?.zbDongleSerialNumber != null) {
            Timber.i("Encharge zb dongle_serial_number : ${state.zbDongleSerialNumber}")
            zigbeeDongleView.findViewById<ImageView>(R.id.iv_status_icon).visibility = View.VISIBLE
            zigbeeDongleView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
            zigbeeDongleView.findViewById<TextView>(R.id.tv_serial_number)?.text =
                if (state.zbDongleSerialNumber?.isNotEmpty() == true) state.zbDongleSerialNumber else getString(R.string.na)
            binding.subStatusIcon.visibility = View.VISIBLE
        }
        zigbeeDongleView.findViewById<TextView>(R.id.tv_status)?.text =
            if (state?.zbIsDeviceConnected == true) getString(R.string.connected) else getString(R.string.disconnected)
        zigbeeDongleView.findViewById<ImageView>(R.id.iv_status_icon).setImageResource(
            if (state?.zbIsDeviceConnected == true) R.drawable.shape_round_green else R.drawable.shape_round_orange
        )
    }

    /**
     * A null client device leaves the signal, temperature and charge views as they are.
     */
    private fun applyClientDevice(clientDevice: ClientDevice?) {
        clientDevice?.let { updateUi(it) }
    }

    /**
     * Stores the live inventory record in the shared field that updateLedStatus, updateUi and
     * addView read, then redraws the LED status from it.
     */
    private fun applyInventoryDevice(device: EnsembleInventory.Device?) {
        ensembleInventoryDevice = device
        updateLedStatus()
    }

    /**
     * Only SUCCESS produces feedback, a snackbar with the state's message anchored to a view
     * looked up in the activity. Every other status is ignored here.
     */
    private fun applyApiState(apiState: ApiState<*>?) {
        if (apiState == null) return
        when (apiState.status) {
            ApiStatus.SUCCESS -> Utility.showStringSnackBar(
                binding.root,
                apiState.message,
                activity?.findViewById<View>(2131296438)
            )
            else -> {}
        }
    }

    /**
     * A null value means loading has ended. With pull-to-refresh disabled, the blocking dialog is
     * shown exactly when the value is non-null. Otherwise the spinner runs only for a non-empty
     * value, so an empty string stops the spinner but leaves any dialog as it was.
     */
    private fun applyRefreshing(refreshing: String?) {
        if (binding.layoutPullToRefresh.isDisabled) {
            DialogUtils.showDialog(activity, refreshing != null, refreshing)
            return
        }
        binding.layoutPullToRefresh.setRefreshing(refreshing?.isNotEmpty() == true)
        if (refreshing == null) {
            DialogUtils.showDialog(activity, false)
        }
    }

    /**
     * A null value is ignored. A known value refreshes the ribbon, delete button, status and
     * change-envoy button, and passes the flag to updateSOC so the M-series charge scaling can
     * apply.
     */
    private fun applyConnectionStatus(isConnected: Boolean?) {
        if (isConnected != null) {
            updatePullToRefresh(binding.layoutPullToRefresh)
            binding.connectionRibbonView.updateStatus(isConnected == true)
            setDeleteButtonVisibility(binding.btDeleteEncharge)
            updateStatus(
                binding.tvDeviceStatus,
                binding.subStatusIcon,
                ensembleDevice.isEnchargeR3(context)
            )
            updateSOC(isConnected)
            setChangeEnvoyBtnVisibility(binding.tvChangeEnvoy)
        }
    }

    /**
     * A null result is reported as a failure.
     */
    private fun applyPhaseUpdateToast(result: Boolean?) {
        if (result == true) {
            Utility.showToast(context, getString(R.string.phase_updated_success))
        } else {
            Utility.showToast(context, getString(R.string.phase_updated_failure))
        }
    }

    /**
     * Replaces the adapter's list contents in place, dropping nulls, and shows the no-data message
     * only when nothing is left.
     */
    private fun applyEncPcuDevices(devices: ArrayList<PcuDevice?>?) {
        encPcuDeviceList.clear()
        devices?.let { encPcuDeviceList.addAll(it.filterNotNull()) }
        binding.tvDataNotAvailable.visibility = if (encPcuDeviceList.isEmpty()) View.VISIBLE else View.GONE
        binding.rvInverters.adapter?.notifyDataSetChanged()
    }

    /**
     * The response body is not read. Its arrival only redraws the detail rows with the current
     * inventory device, which lets the BMS row pick up the newly stored ensemble status.
     */
    private fun applyRefreshDetailView(response: EnsembleStatusResponse?) {
        addView(ensembleInventoryDevice)
    }

    /**
     * The loading dialog is dismissed first, even for null. A deleted device gets a success dialog
     * whose OK goes back. Otherwise a specific message resource is shown when present, with a
     * warning icon for discovery in progress, or else the generic unable-to-retire text.
     */
    private fun applyDeviceRetirement(status: EnsembleRepo.EnsembleDeviceStatus?) {
        DialogUtils.showDialog(activity, false)
        if (status == null) return
        if (status.isDeleted) {
            val fragment = ErrorDialogFragment()
            fragment.mErrorIcon = R.drawable.ic_success_icon_green
            fragment.mTitle = attachedActivity?.getString(R.string.success)
            fragment.mDescription = attachedActivity?.getString(R.string.encharge_device_retired)
            fragment.mPositiveButton = attachedActivity?.getString(R.string.ok)
            fragment.mPositiveButtonColor = R.color.dusty_orange
            fragment.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() { activity?.onBackPressed() }
            }
            DialogUtils.launchDialog(fragment, activity?.supportFragmentManager, "EnchargeDetailFragment")
        } else {
            val fragment = ErrorDialogFragment()
            status.showNewErrorMessage?.let {
                fragment.mDescription = attachedActivity?.getString(it)
                if (it == R.string.device_discovery_is_in_progress) {
                    fragment.mErrorIcon = R.drawable.ic_warning
                }
                fragment.mPositiveButton = attachedActivity?.getString(R.string.ok)
                fragment.mPositiveButtonColor = R.color.dusty_orange
            } ?: run {
                fragment.mTitle = attachedActivity?.getString(R.string.retiring_encharge)
                fragment.mDescription = attachedActivity?.getString(R.string.unable_to_retire_encharge)
                fragment.mPositiveButton = attachedActivity?.getString(R.string.ok)
            }
            DialogUtils.launchDialog(fragment, activity?.supportFragmentManager, "EnchargeDetailFragment")
        }
        // Both non-null outcomes broadcast REFRESH_ENCHARGE_LIST with the site as a string so
        // listening list screens reload.
        val intent = Intent("REFRESH_ENCHARGE_LIST")
        intent.putExtra("EN_SYSTEM", SiteDataManager.getInstance().site.toString())
        context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
    }

    /**
     * The system status screen is refreshed on every result. A non-null message means the phase
     * was saved but not synchronized, which is reported with a success icon rather than an error
     * icon.
     */
    private fun applyPhaseSaveResult(message: String?) {
        system?.let { sys ->
            (activity as? MainActivity)?.refreshSystemStatusScreen(sys.systemId)
        }
        if (message != null) {
            activity?.let {
                DialogUtils.showErrorDialog(
                    getString(R.string.phase_update),
                    getString(R.string.encharge_phase_saved_but_there_was_a_connection_error_it_will_be_synchronized_later),
                    null, getString(R.string.ok), null, null, null, -1, -1, false,
                    R.drawable.ic_success_icon_green, 1, false, false, null, it.supportFragmentManager
                )
            }
        }
    }

    /**
     * Nothing is shown without an activity, which also keeps requireContext and requireActivity
     * from throwing below.
     */
    private fun applyErrorState(error: Error?) {
        if (error == null) return
        if (activity == null) return

        // Only a network error of subtype ENCHARGE_CHANGE_ENVOY gets the dedicated change-envoy
        // dialog, and every other error goes through the generic DialogUtils.showError.
        if (error.type == ErrorType.NETWROK) {
            when (error.errorSubType) {
                ErrorSubType.ENCHARGE_CHANGE_ENVOY -> {
                    DialogUtils.showErrorDialog(
                        context?.getString(R.string.change_envoy), error.message, null, getString(R.string.ok),
                        null, null, null, R.color.dusty_orange, -1, false, R.drawable.ic_success_icon_green, 1,
                        false, false, null, requireActivity().supportFragmentManager
                    )
                }
                else -> DialogUtils.showError(error, requireContext(), activity?.supportFragmentManager)
            }
        } else {
            DialogUtils.showError(error, requireContext(), activity?.supportFragmentManager)
        }
    }

    /**
     * Forwards the loading flag and message to the shared blocking dialog, and a null value is
     * ignored.
     */
    private fun applyLoadingState(loading: Loading?) {
        if (loading == null) return
        when (loading.type) {
            LoadingType.CHANGE_ENVOY_ENCHARGE -> {
                DialogUtils.showDialog(activity, loading.isLoading, loading.message)
            }

            else -> {
                DialogUtils.showDialog(activity, loading.isLoading, loading.message)
            }
        }
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so updates stop when the view is destroyed
     * even though the fragment may live on.
     */
    private fun observeEnchargeDataResponse() {
        ensembleViewModel?.changeEnvoyEnchargeSolrovoApiState?.observe(viewLifecycleOwner, ::applyApiState)
        ensembleViewModel?.customLoading?.observe(viewLifecycleOwner, ::applyLoadingState)
        ensembleViewModel?.error?.observe(viewLifecycleOwner, ::applyErrorState)
        ensembleViewModel?.loading?.observe(viewLifecycleOwner, ::applyRefreshing)
        ensembleViewModel?.deviceDeleted?.observe(viewLifecycleOwner, ::applyDeviceRetirement)
        ensembleViewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner, ::applyConnectionStatus)
        ensembleViewModel?.ensembleDevice?.observe(viewLifecycleOwner, ::applyInventoryDevice)
        ensembleViewModel?.zigbeeState?.observe(viewLifecycleOwner, ::applyZigbeeDongleState)
        ensembleViewModel?.zigbeeClientDevice?.observe(viewLifecycleOwner, ::applyClientDevice)
        ensembleViewModel?.pairingStatus?.observe(viewLifecycleOwner) { pair ->
            if (pair != null) {
                updateDeviceStatus(
                    pair,
                    binding.tvDeviceStatus,
                    binding.subStatusIcon,
                    ensembleDevice.isEnchargeR3(context)
                )
                // Schedules the base class's pairing-status runnable to run again 5000 ms later,
                // so each non-null pairing update leads to another check. Nothing is scheduled
                // while the handler is null.
                pairingStatusHandler?.postDelayed(pairingStatusRunnable, 5000L)
            }
        }
        ensembleViewModel?.envoyEncPcuDevices?.observe(viewLifecycleOwner, ::applyEncPcuDevices)
        ensembleViewModel?.responseData?.observe(viewLifecycleOwner, ::applyPhaseUpdateToast)
        ensembleViewModel?.networkError?.observe(viewLifecycleOwner, ::applyPhaseSaveResult)
        ensembleViewModel?.ensembleStatusResponse?.observe(viewLifecycleOwner, ::applyRefreshDetailView)
    }

    private fun requestEnchargeData() {
        // Only R3 devices request the ensemble status, whose response later triggers
        // applyRefreshDetailView and feeds the BMS row.
        if (ensembleDevice.isEnchargeR3(context)) ensembleViewModel?.getEnsembleStatus()
        // Resets dataSet to a single empty slot before any phase edit can be made.
        dataSet = getData()
        ensembleViewModel?.setCurrentEnsembleSerialNumber(ensembleDevice?.serialNumber, EnsembleInventory.DeviceType.ENCHARGE, ensembleDevice)
        ensembleViewModel?.ensembleEnlighten = ensembleDevice
        Timber.i("ensembleDevice data: $ensembleDevice")
        system?.let { ensembleViewModel?.updateSystemData(it) }
        // Fetching comes last, after the view model knows the current serial number, device and
        // system.
        ensembleViewModel?.fetchEnvoyData()
    }

    /**
     * A DER mapping is computed and stored on the system only when allowSettingDER allows it,
     * otherwise derMapping is null. Every encharge of the system is appended after slot 0 and only
     * non-null entries are sent. For example, with slot 0 still null and two encharges, dataSet
     * grows to 3 and 2 entries go to addEnsembleDevices. Each call appends again.
     */
    fun checkStatus(oldData: HashMap<String, SerialNumber>?) {
        var der: DER? = null
        if (system?.allowSettingDER(context, true, null) == true) {
            der = system?.getDerDetailsForEnvoy(context)
            system?.der = der
        }
        system?.encharges?.let {
            dataSet.addAll(it.map { device ->
                SerialNumber(
                    device.serialNumber,
                    envoySerialNumber = device.reportingEnvoy,
                    phaseNum = MeterEnumData.PhaseTypeStringDevice.getValue(device.phase)
                )
            })
        }
        system?.let { sys ->
            ensembleViewModel?.addEnsembleDevices(
                sys,
                dataSet.filterNotNull(),
                system?.envoys,
                type,
                derMapping = der,
                serialNumber = ensembleDevice?.serialNumber ?: ""
            )
        }
    }

    /**
     * The device's charge string is parsed and rounded, so "57.6" becomes 58, and a parse failure
     * becomes null. The inventory percentFull and this value both go to Utility.getValidData. A
     * result equal to the NA string is shown without a percent sign. Scaling by the M-series
     * capacity applies only when the scaling check passes and isConnected is true, so calls using
     * the default false never scale.
     */
    fun setChargePercentage(isConnected: Boolean? = false) {
        val chargePercentage = try {
            ensembleDevice?.chargePercentage?.toFloat()?.roundToInt()
        } catch (e: Exception) {
            null
        }
        val encDevicePercentFull = Utility.getValidData(ensembleInventoryDevice?.percentFull?.toString(), chargePercentage?.toString(), binding.tvChargePercentage.context)
        val percent = if (encDevicePercentFull != getString(R.string.na)) {
            val partNumber = SiteDataManager.getInstance().envoyInfo?.device?.partNumber
            if (SystemUtils.isMseriesSocScalingRequired(
                    binding.tvChargePercentage.context,
                    system,
                    partNumber,
                    ensembleDevice?.reportingEnvoy
                ) && isConnected == true
            ) {
                // Falls back to 3.26f when the app config cannot be created or has no value.
                val mSeriesMaxEnchargeCapacity = ITKAppConfig.createInstance(binding.tvChargePercentage.context)?.mSeriesMaxEnchargeCapacity ?: 3.26f
                val updatedSoc = SystemUtils.updatedSocReading(encDevicePercentFull.toFloat(), mSeriesMaxEnchargeCapacity)
                    .toFloat().roundToInt().toString()
                "$updatedSoc%"
            } else {
                "$encDevicePercentFull%"
            }
        } else {
            encDevicePercentFull
        }
        binding.tvChargePercentage.text = percent
        // The charge percentage is hidden for SOLROVO and MICRO_INVERTERS types.
        binding.tvChargePercentage.visibility =
            if (type != DeviceType.SOLROVO && type != DeviceType.MICRO_INVERTERS) View.VISIBLE else View.GONE
    }

    private fun updateSOC(isConnected: Boolean?) {
        setChargePercentage(isConnected)
    }

    /**
     * Rebuilds the detail rows from scratch. Values from the optional inventory device take
     * precedence over the stored device for part number and version. Labels 1 and 2 come from
     * production_meter_detail_list, so that array needs at least three entries. R3 devices add a
     * BMS row, first looked up as the BMCC sub-device in the site's ensemble status and then taken
     * from bmccNumber.
     */
    private fun addView(device: EnsembleInventory.Device? = null) {
        val dataList = resources.getStringArray(R.array.production_meter_detail_list)
        val itemsToDraw = arrayListOf<Pair<String, String?>>()
        itemsToDraw.add(getString(R.string.id) to (ensembleDevice?.id?.toString() ?: getString(R.string.na)))
        itemsToDraw.add(dataList[1].toString() to (ensembleDevice?.serialNumber ?: getString(R.string.na)))
        itemsToDraw.add(dataList[2].toString() to (device?.partNum ?: ensembleDevice?.partNumber
        ?: getString(R.string.na)))
        itemsToDraw.add(getString(R.string.sku_id) to (ensembleDevice?.skuId ?: getString(R.string.na)))
        itemsToDraw.add(getString(R.string.version_text) to (device?.version ?: ensembleDevice?.firmwareVersion ?: getString(R.string.na)))
        itemsToDraw.add(getString(R.string.encharge_dc_switch) to ensembleViewModel?.getDcSwitchOffStatus(context))
        itemsToDraw.add(getString(R.string.status) to ensembleViewModel?.getEnchargeStatus(context))
        if (ensembleDevice.isEnchargeR3(context)) {
            itemsToDraw.add(getString(
                R.string.bms_number) to (SiteDataManager.getInstance().ensembleStatusResponse?.inventory
                    ?.getEnsembleSubDeviceSerialNo(ensembleDevice?.serialNumber, ReplacementDeviceTypes.BMCC) ?: ensembleDevice?.bmccNumber ?: getString(R.string.na))
            )
        }

        // Clearing the container first keeps repeated redraws from stacking duplicate rows.
        binding.llItemContainer.removeAllViews()
        itemsToDraw.forEach { item -> renderItem(item) }
    }

    /**
     * Inflates one label and value row into the container, showing NA for a null value.
     */
    private fun renderItem(item: Pair<String, String?>) {
        val inflater = LayoutInflater.from(context)
        val row = inflater.inflate(R.layout.layout_detail_item, binding.llItemContainer, false)
        row.findViewById<TextView>(R.id.tv_status)?.text = item.first
        row.findViewById<TextView>(R.id.tvStatusValue)?.text = item.second ?: getString(R.string.na)
        binding.llItemContainer.addView(row)
    }

    private fun setUpDefaults() {
        // Live details are offered only for devices that are not R3.
        binding.tvViewLiveDetails.visibility = if (ensembleDevice?.isEnchargeR3(context) == true) View.GONE else View.VISIBLE
        val application = activity?.application!!
        // A new EnsembleViewModel is created directly by the factory rather than fetched from a
        // ViewModelStore, so this fragment's field is its only holder.
        ensembleViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(EnsembleViewModel::class.java)

        system?.envoys?.forEach { envoy ->
            envoyOptionList.add(GeneralOption(envoy.serialNumber, envoy.serialNumber))
        }
        selectedEnvoyOption = envoyOptionList.firstOrNull { it.value == ensembleDevice?.reportingEnvoy }
        // The phase picker appears only for the ENCHARGE type when the site enables phases for its
        // system category. A missing phase shows, and preselects, the text "Not Selected".
        binding.phaseSelectionLayout.visibility = if (type == DeviceType.ENCHARGE && SiteDataManager.getInstance().site?.isEnchargePhaseEnabledBasedOnSystemCategory(
                context) == true) {
            Timber.i("Encharge phase value -> ${ensembleDevice?.phase}")
            binding.tvPhaseSelected.text = ensembleDevice?.phase ?: "Not Selected"
            selectedPhase = Phase(ensembleDevice?.phase ?: "Not Selected")
            View.VISIBLE
        } else {
            View.GONE
        }
        setZalleRioNameBasedOnReportingEnvoy(binding.tvZalleRio)
    }

    private fun setUpRecyclerView() {
        binding.rvInverters.layoutManager = LinearLayoutManager(
            binding.rvInverters.context, RecyclerView.VERTICAL, false
        )
        val adapter = EnhcargeMicroInverterAdapter(encPcuDeviceList)
        binding.rvInverters.adapter = adapter
    }

    private fun setUpUserActionListeners() {
        // The envoy sheet uses request type 21 and only records the chosen option in
        // selectedEnvoyOption.
        binding.tvChangeEnvoy.setOnClickListener {
            DialogUtils.showBottomSheet(
                childFragmentManager, getString(
                    R.string.change_envoy
                ), selectedEnvoyOption, envoyOptionList, 21,
                object : BottomOptionsSheet.BottomOptionsSelected<GeneralOption> {
                    override fun onBottomOptionsSelected(requestType: Int, option: GeneralOption?, position: Int) {
                        selectedEnvoyOption = option
                    }
                }
            )
        }

        binding.tvLedStatusHeader?.setOnClickListener {
            (activity as MainActivity).activeTab.fragment.addFragment(
                LedStatusHelpFragment.instance, true, true, Utility.Anim.SLIDE_VERTICAL
            )
        }

        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh passes true to fetchEnvoyData, unlike the fetch made on
                // connectivity changes.
                ensembleViewModel?.fetchEnvoyData(true)
            }
        })

        binding.tvViewLiveDetails.setOnClickListener {
            (activity as MainActivity).addFragment(
                EnsembleLiveDetailsFragment.newInstance(ensembleDevice), true, true
            )
        }

        binding.btDeleteEncharge.setOnSafeClickListener {
            buttonDeleteClickListener(context)
        }

        // R3 devices cannot pick a phase, so the entry point is hidden.
        binding.tvSelectPhase.visibility = if (ensembleDevice?.isEnchargeR3(context) == true) View.GONE else View.VISIBLE
        binding.tvSelectPhase.setOnClickListener {
            activity?.let {
                DialogUtils.showBottomSheet(
                    it.supportFragmentManager,
                    getString(R.string.select_phase),
                    selectedPhase,
                    getPhases(),
                    100,
                    this
                )
            }
        }
    }

    /**
     * Starts from the pattern for -1 and, when connected to the envoy, uses the live inventory LED
     * code only while the device is communicating, otherwise labelling the state as unknown. When
     * not connected, the stored LED code is used only if it is within 0 to 18 and the last report
     * is recent. For example, code 5 reported 10 minutes ago gives pattern 5, while 20 minutes ago
     * gives the default pattern labelled unknown. A code outside that range keeps the default
     * pattern and detail.
     */
    fun updateLedStatus() {
        val context = context ?: return
        binding.tvLedStatusInfo.text = getString(R.string.na)
        var flashPattern = StatusIndicatorConstants.getFlashPattern(context, -1)
        var isSuccessResponseForEnvoy = false
        ensembleDevice?.let {
            // Counts as recent when reported within the last 15 minutes
            it.lastReport?.time?.let { reportTime -> isSuccessResponseForEnvoy =
                (System.currentTimeMillis() - reportTime < 900000L)
            }
        }

        if (ensembleViewModel?.isPhoneEnvoyConnected?.value == true) {
            if (ensembleInventoryDevice?.communicating == true) {
                ensembleInventoryDevice?.ledStatus?.let {
                    flashPattern = StatusIndicatorConstants.getFlashPattern(context, it.toInt())
                }
            } else {
                flashPattern.detail = getString(R.string.unknown)
            }
        } else {
            ensembleDevice?.ledStatus?.let {
                if (it.toInt() > -1 && it.toInt() < 19) {
                    if (isSuccessResponseForEnvoy) {
                        flashPattern = StatusIndicatorConstants.getFlashPattern(context, it.toInt())
                    } else {
                        flashPattern.detail = getString(R.string.unknown)
                    }
                }
            }
        }
        binding.tvLedStatusInfo.text = flashPattern.detail
        binding.siEnchargeStatus.setIndicatorType(flashPattern)
    }

    /**
     * Draws the signal strength from the Zigbee LQI when one is reported, or shows NA in the power
     * value otherwise. Temperature prefers the inventory reading truncated to an integer, so
     * "31.7" shows as 31, and otherwise the stored average. The last-report time prefers the
     * inventory timestamp, then the stored date, then NA. Charge is redrawn without scaling,
     * followed by the detail rows.
     */
    fun updateUi(device: ClientDevice) {
        device.zigbeeLqi?.toInt()?.let {
            binding.layoutStrength.root.findViewById<RelativeLayout>(R.id.rlStrength)?.apply {
                findViewById<StateIndicatorView>(R.id.stateIndicatorViewGhz)?.visibility = View.VISIBLE
                findViewById<StateIndicatorView>(R.id.stateIndicatorViewGhz).setStrength(device.zigbeeLqi?.toInt() ?: 0)
                findViewById<TextView>(R.id.tvPowerValueGhz)?.text = getString(R.string.strength_ghz)
            }
        } ?: run {
            binding.layoutStrength.root.findViewById<RelativeLayout>(R.id.rlStrength)
                ?.findViewById<TextView>(R.id.tvPowerValue)?.text = getString(R.string.na)
        }
        val temperature = ensembleInventoryDevice?.temperature?.toFloatOrNull()?.toInt() ?: ensembleDevice?.avgTemperature
        binding.tvAvgTemp.text = if (temperature == null) getString(R.string.na) else "$temperature \u2103"
        val dateString = DateUtils.formatDurationTimestamp(ensembleInventoryDevice?.lastRptDate?.toLong())
            ?: DateUtils.formatDate(ensembleDevice?.lastReport?.toString())
            ?: binding.tvLastUpdate.context.getString(R.string.na)
        binding.tvLastUpdate.text = binding.tvLastUpdate.context.getString(R.string.last_reported, dateString)
        setChargePercentage()
        addView(ensembleInventoryDevice)
    }

    /**
     * Builds one Phase per entry of the encharge_phases array, covering the whole array, and
     * caches the result in phases.
     */
    private fun getPhases(): List<Phase> {
        val phaseNames = resources.getStringArray(R.array.encharge_phases).toList()
        val phases = phaseNames.subList(0, phaseNames.size).map { Phase(it) }
        this.phases = phases
        return phases
    }

    /**
     * Title and uniqueId are both the phase text, so the sheet's selection and display are matched
     * by that string alone.
     */
    class Phase(val value: String) : Option() {
        override val title: String get() = value
        override val uniqueId: String get() = value
    }

    private fun getData(): ArrayList<SerialNumber?> {
        // Returns a list of exactly one null slot, which onBottomOptionsSelected fills for this
        // device.
        return ArrayList(arrayOfNulls<SerialNumber>(1).toList())
    }

    /**
     * The log line records the phase before the new choice is applied. The choice is written to
     * ensembleDevice.phase, an empty string when null, and into slot 0, which is created if still
     * null. There phaseNum is mapped through PhaseTypeString, with 0 when the mapping gives null,
     * and the entry is marked valid. When dataSet is empty, no entry is written and the database
     * check does not run.
     */
    override fun onBottomOptionsSelected(requestType: Int, option: Phase?, position: Int) {
        Timber.i("Encharge phase value after selecting -> ${ensembleDevice?.phase}")
        selectedPhase = option
        binding.tvPhaseSelected.text = option?.value
        phase = position
        ensembleDevice?.phase = option?.value ?: ""
        with(dataSet) {
            if (size > 0) {
                if (this[0] == null) {
                    this[0] = SerialNumber()
                }
                get(0)?.serialNumber = ensembleDevice?.serialNumber ?: ""
                get(0)?.envoySerialNumber = ensembleDevice?.reportingEnvoy ?: ""
                get(0)?.phaseNum = MeterEnumData.PhaseTypeString.getValue(option?.value ?: "") ?: 0
                get(0)?.isValid = true
                checkIfExists()
            }
        }
    }

    /**
     * Runs on a standalone IO scope, returning its Job. Nothing happens without a context or
     * without serial numbers. The local database is asked which serials are stored, and back on
     * the main thread every matching entry gets isEdited set to false.
     */
    private fun checkIfExists(): Job = CoroutineScope(Dispatchers.IO).launch {
        context?.let { context ->
            val snNoList = dataSet.mapNotNull { it?.serialNumber }
            if (snNoList.isEmpty()) {
                return@launch
            }

            val (localDataSwIds, _) = DatabaseUtil().isLocallyStoredAsync(
                context,
                snNoList,
                type,
                -1L
            )
            withContext(Dispatchers.Main) {
                localDataSwIds?.forEach { swId ->
                    dataSet.forEach { item ->
                        if (item?.serialNumber == swId.serialNumber) item?.isEdited = false
                    }
                }
            }
        }
    }
}
