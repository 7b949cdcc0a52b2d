package com.dalvaza.installer.view.systems.daltenor.solrovo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.databinding.FragmentSolrovoDetailBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.core.data.envoy.ClientDevice
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.repository.EnsembleRepo
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.support.ISupportRepoInterface
import com.dalvaza.installer.view.systems.daltenor.EnsembleViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Detail screen of one IQ System Controller (Solrovo): its rows, status, grid and Zigbee
 * connectivity, backup type, DER mapping and manual override (MID) state. The controller can be
 * retired from here; the shared parts live in EnsembleBaseDetailFragment, as for the batteries.
 */
@AndroidEntryPoint
class SolrovoDetailFragment : Hilt_SolrovoDetailFragment() {

    @Inject
    lateinit var supportRepo: ISupportRepoInterface

    lateinit var binding: FragmentSolrovoDetailBinding
    var envoyIndex: Int = 0

    companion object {
        fun newInstance(ensembleDevice: EnsembleDevice?, system: EnSystem?, type: DeviceType, envoyIndex: Int = 0) =
            SolrovoDetailFragment().apply {
                arguments = Bundle().apply { putString("device_type", type.name) }
                this.system = system
                this.ensembleDevice = ensembleDevice
                this.type = type
                this.envoyIndex = envoyIndex
            }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        ensembleViewModel?.fetchEnvoyData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSolrovoDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val application = activity?.application ?: return
        ensembleViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(EnsembleViewModel::class.java)
        updatePullToRefresh(binding.layoutPullToRefresh)
        updateNavigationBar(type.value, binding.tbDetails)
        setZalleRioNameBasedOnReportingEnvoy(binding.tvZalleRio)
        initUi()
        setUpUserActionListeners()
        observeSolrovoData()
        ensembleViewModel?.ensembleEnlighten = ensembleDevice
        ensembleViewModel?.setCurrentEnsembleSerialNumber(
            ensembleDevice?.serialNumber, EnsembleInventory.DeviceType.SOLROVO, ensembleDevice
        )
        system?.let { ensembleViewModel?.updateSystemData(it) }
        ensembleViewModel?.fetchEnvoyData()
    }

    private fun initUi() {
        addView()
        binding.tvSerialNo.text = SystemUtils.getEnvoySerialNumber(system, envoyIndex) ?: getString(R.string.na)
        if (ensembleDevice?.reportingEnvoy?.isEmpty() == true) binding.tvSerialNo.text = getString(R.string.na)
        updateStatus()
        binding.tvLastUpdate.text = getString(
            R.string.last_reported,
            DateUtils.formatDate(ensembleDevice?.lastReport?.toString()) ?: getString(R.string.na)
        )
        setGridConnectedUI(binding.rlGridConnectivityStatus, binding.ivGridConnection, binding.tvGridConnectionStatus)
        setSignalStrengthUI(binding.layoutStrength.root)
        setTemperatureAndZalleRioUI(binding.tvAvgTemp, binding.tvZalleRio)
        setZigbeeDongleUI(binding.layoutZigbeeDongle.root, binding.subStatusIcon)
        setDeleteButtonVisibility()
        setChangeEnvoyBtnVisibility(binding.tvChangeEnvoy)
        updateBackupType()
        updateDERMappingUi(system?.der)
        binding.tvMIDStatus.text = ensembleViewModel?.getManualOverrideStatus(context) ?: getString(R.string.na)
    }

    private fun setUpUserActionListeners() {
        binding.btDeleteSolrovo.setOnClickListener { buttonDeleteClickListener(context) }
        binding.tvBackupTypeChange.setOnClickListener {
            Utility.showBackupTypeSelectionDialog(
                this,
                ensembleDevice?.backupType == 2,
                ensembleDevice?.consumptionMonitor,
                false,
                SolrovoDetailBackupTypeListener(this)
            )
        }
        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                ensembleViewModel?.fetchEnvoyData(true)
            }
        })
    }

    private fun observeSolrovoData() {
        ensembleViewModel?.loading?.observe(viewLifecycleOwner) { message ->
            if (binding.layoutPullToRefresh.isDisabled) {
                DialogUtils.showDialog(activity, message != null, message)
            } else {
                binding.layoutPullToRefresh.setRefreshing(message?.isNotEmpty() == true)
                if (message == null) DialogUtils.showDialog(activity, false)
            }
        }
        ensembleViewModel?.error?.observe(viewLifecycleOwner) { error -> error?.let { showError(it) } }
        ensembleViewModel?.isPhoneEnvoyConnected?.observe(viewLifecycleOwner) { isConnected ->
            if (isConnected != null) {
                updatePullToRefresh(binding.layoutPullToRefresh)
                binding.connectionRibbonView.updateStatus(isConnected)
                setDeleteButtonVisibility()
                setChangeEnvoyBtnVisibility(binding.tvChangeEnvoy)
                updateStatus()
            }
        }
        ensembleViewModel?.ensembleDevice?.observe(viewLifecycleOwner) { device ->
            ensembleInventoryDevice = device
            addView(device)
        }
        ensembleViewModel?.currentDevice?.observe(viewLifecycleOwner) { device ->
            device?.let {
                ensembleDevice = it
                updateBackupType()
            }
        }
        ensembleViewModel?.isDeviceUpdated?.observe(viewLifecycleOwner) { updated ->
            if (updated == true) {
                system?.der = ensembleDevice?.der ?: system?.der
                updateBackupType()
                updateDERMappingUi(system?.der)
            }
        }
        ensembleViewModel?.zalleRio?.observe(viewLifecycleOwner) { name ->
            binding.tvZalleRio.text = name ?: getString(R.string.na)
        }
        ensembleViewModel?.zigbeeState?.observe(viewLifecycleOwner) { state ->
            val zigbeeDongleView = binding.layoutZigbeeDongle.root
            if (state?.zbDongleSerialNumber != null) {
                zigbeeDongleView.findViewById<ImageView>(R.id.iv_status_icon).visibility = View.VISIBLE
                zigbeeDongleView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
                zigbeeDongleView.findViewById<TextView>(R.id.tv_serial_number)?.text =
                    if (state.zbDongleSerialNumber?.isNotEmpty() == true) state.zbDongleSerialNumber else getString(R.string.na)
                binding.subStatusIcon.visibility = View.VISIBLE
            }
            zigbeeDongleView.findViewById<TextView>(R.id.tv_status)?.text =
                getString(if (state?.zbIsDeviceConnected == true) R.string.connected else R.string.disconnected)
            zigbeeDongleView.findViewById<ImageView>(R.id.iv_status_icon).setImageResource(
                if (state?.zbIsDeviceConnected == true) R.drawable.shape_round_green else R.drawable.shape_round_orange
            )
        }
        ensembleViewModel?.zigbeeClientDevice?.observe(viewLifecycleOwner) { device -> device?.let { updateUi(it) } }
        ensembleViewModel?.pairingStatus?.observe(viewLifecycleOwner) { pair ->
            if (pair != null) {
                updateDeviceStatus(pair, binding.tvDeviceStatus, binding.subStatusIcon, false)
                pairingStatusHandler?.postDelayed(pairingStatusRunnable, 5000L)
            }
        }
        ensembleViewModel?.deviceDeleted?.observe(viewLifecycleOwner) { status -> applyDeviceRetirement(status) }
    }

    private fun addView(device: EnsembleInventory.Device? = null) {
        val dataList = resources.getStringArray(R.array.production_meter_detail_list)
        val itemsToDraw = arrayListOf<Pair<String, String?>>()
        itemsToDraw.add(getString(R.string.id) to ensembleDevice?.id?.toString())
        itemsToDraw.add(dataList[1].toString() to ensembleDevice?.serialNumber)
        itemsToDraw.add(dataList[2].toString() to (device?.partNum ?: ensembleDevice?.partNumber))
        itemsToDraw.add(getString(R.string.sku_id) to ensembleDevice?.skuId)
        itemsToDraw.add(getString(R.string.version_text) to (device?.version ?: ensembleDevice?.firmwareVersion))
        binding.llItemContainer.removeAllViews()
        itemsToDraw.forEach { item ->
            val row = LayoutInflater.from(context).inflate(R.layout.layout_detail_item, binding.llItemContainer, false)
            row.findViewById<TextView>(R.id.tv_status)?.text = item.first
            row.findViewById<TextView>(R.id.tvStatusValue)?.text = item.second ?: getString(R.string.na)
            binding.llItemContainer.addView(row)
        }
    }

    private fun applyDeviceRetirement(status: EnsembleRepo.EnsembleDeviceStatus?) {
        DialogUtils.showDialog(activity, false)
        if (status == null) return
        val fragment = ErrorDialogFragment()
        if (status.isDeleted) {
            fragment.mErrorIcon = R.drawable.ic_success_icon_green
            fragment.mTitle = getString(R.string.success)
            fragment.mDescription = getString(R.string.devices_retire_success, getString(R.string.solrovo))
            fragment.positiveClickListener = SolrovoDetailDialogClickListener(this)
        } else {
            fragment.mTitle = getString(R.string.error)
            fragment.mDescription = getString(R.string.retiring_solrovo_warning)
        }
        fragment.mPositiveButton = getString(R.string.ok)
        fragment.mPositiveButtonColor = R.color.dusty_orange
        DialogUtils.launchDialog(fragment, activity?.supportFragmentManager, "SolrovoDetailFragment")
    }

    /** The Zigbee link quality, temperature and last report of the live inventory entry. */
    fun updateUi(device: ClientDevice) {
        val temperature = ensembleInventoryDevice?.temperature?.toFloatOrNull()?.toInt() ?: ensembleDevice?.avgTemperature
        binding.tvAvgTemp.text = if (temperature == null) getString(R.string.na) else "$temperature \u2103"
        val dateString = DateUtils.formatDurationTimestamp(ensembleInventoryDevice?.lastRptDate?.toLong())
            ?: DateUtils.formatDate(ensembleDevice?.lastReport?.toString())
            ?: getString(R.string.na)
        binding.tvLastUpdate.text = getString(R.string.last_reported, dateString)
        setSignalStrengthUI(binding.layoutStrength.root)
        addView(ensembleInventoryDevice)
    }

    /** Full backup is backup type 2; a partial backup also names its consumption CT. */
    fun updateBackupType() {
        val isFullBackup = ensembleDevice?.backupType == 2
        binding.tvBackupType.text = getString(if (isFullBackup) R.string.full_backup else R.string.partial_home_backup)
        binding.tvPartialBackupConsumptionCt.visibility = if (isFullBackup) View.GONE else View.VISIBLE
    }

    fun updateDERMappingUi(der: DER?) {
        binding.tvDer1.text = der?.dER1 ?: getString(R.string.na)
        binding.tvDer2.text = der?.dER2 ?: getString(R.string.na)
        binding.tvDer3.text = der?.dER3 ?: getString(R.string.na)
    }

    fun setDeleteButtonVisibility() {
        setDeleteButtonVisibility(binding.btDeleteSolrovo)
    }

    fun updateStatus() {
        updateStatus(binding.tvDeviceStatus, binding.subStatusIcon, false)
    }

    fun showError(error: Error) {
        if (activity == null) return
        DialogUtils.showError(error, requireContext(), activity?.supportFragmentManager)
    }
}
