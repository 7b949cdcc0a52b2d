package com.dalvaza.installer.view.systems.daltenor.scan

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.model.data.ChangeZalleRioParams
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.TranslatableException
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.devices.getExtenderDefaultPartNumber
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.GeneralConstants
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.IITKEnChargePostDeploymentUseCase
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel
import com.dalvaza.installer.view.support.ISupportRepoInterface
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeAndLayoutFragment
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterAndArrayFragment
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import com.dalvaza.installer.view.systems.zallerio.SelectZalleRioFragment
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_add_devices_serials.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : BaseFragment<AddDevicesViewModel>(),
    BottomOptionsSheet.BottomOptionsSelected<EnvoySn>,
    BelritraViewModel.Listener {

    enum class ACTION { RETURN, PROCEED_TO_ARRAY }

    /**
     * A phase option whose id and title are both the phase text, so two phases with equal text are
     * treated as the same option.
     */
    class Phase(val value: String) : Option() {

        override fun getUniqueId(): String = value

        override fun getTitle(): String = value
    }

    lateinit var viewModel: AddDevicesViewModel

    lateinit var sharedViewModel: ZalleRioSharedViewModel

    lateinit var zalleRioViewModel: ZalleRioViewModel

    lateinit var baseGatewayConnectivityViewModel: BaseGatewayConnectivityViewModel

    @Inject
    lateinit var supportRepo: ISupportRepoInterface

    @Inject
    lateinit var commonUseCase: IITKCommonUseCase

    lateinit var binding: FragmentAddDevicesSerialsBinding

    private lateinit var data: List<Device>

    private lateinit var belritraViewModel: BelritraViewModel

    private var myActivity: MainActivity? = null

    var mRunnable: Runnable? = null

    /**
     * Stores scan events keyed by the scanned data.
     */
    private var toastLog = HashMap<String, Date>()

    var myContext: Context? = null

    var system: EnSystem? = null

    var type = DeviceType.ENVOY
    var isFullBackUp: Boolean? = null
    private val envoys = ArrayList<EnvoySn>()

    var action = ACTION.RETURN

    var onAddDeviceSerialNumbersReturned: (Boolean?) -> Unit = {
        // No-op
    }

    var selectedZalleRio: ZalleRio? = null
    var selectedPhase: Phase? = null
    var currentPosition: Int? = null
    private var phases: List<Phase>? = null
    var phase: Int? = null
    private var attachedActivity: MainActivity? = null
    var selectedEnvoySnForSolrovo: String? = null
    private var removePreviousFragment = false
    private var isScanning = false
    private var skipScanning = false
    private var isEnsembleNotCompatible = false
    var closeOnCompletion = true
    private var isDcSwitchPopupVisible = false
    var overrideGeoCheck = false
    private var showGeoCheckPopup = false

    lateinit var dataSet: ArrayList<SerialNumber>
    var consumptionMonitor = 0
    /**
     * Maps a serial number to its row position in dataSet. It is rebuilt by checkIfExists.
     */
    var serialNumberIndex = HashMap<String, Int>()
    var envoyIndex = 0

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    val mHandler = Handler(Looper.getMainLooper())

    private var fromMicroInverterFragment = false


    /**
     * Only micro-inverter screens gate the Done button. It is enabled once at least one row is
     * valid and is dimmed to half opacity otherwise.
     */
    private fun checkDoneButtonStatus() {

        if (type == DeviceType.MICRO_INVERTERS) {
            val doneEnabled = dataSet.any { it?.isValid == true }
            val alpha = if (doneEnabled) 1.0f else 0.5f

            tbHome.findViewById<TextView>(R.id.tvOne).isEnabled = doneEnabled
            tbHome.findViewById<TextView>(R.id.tvOne).alpha = alpha
        }

    }

    /**
     * Validates the entered range extender rows and submits them in one call. On any validation
     * failure it returns without submitting.
     */
    private fun addExtenders(overrideGeoCheck: Boolean = false) {

        if (dataSet.isNotEmpty()) {

            // First pass: flags rows that have a serial but no envoy, and rows with no serial, so
            // the list can mark them.
            dataSet.forEachIndexed { index, item ->

                if (item == null) {
                    Timber.d("Range Extender serial number not given at index $index")

                } else {
                    if (TextUtils.isEmpty(item.envoySerialNumber) && !TextUtils.isEmpty(item.serialNumber)) {
                        Timber.d("Envoy not selected for Range Extender of serialnumber ${item.serialNumber} at index $index")
                        item.isEnvoyValid = false
                    }
                    if (TextUtils.isEmpty(item.serialNumber)) {
                        Timber.d("Range Extender serial number not given at index $index")
                        item.isValid = false
                    }
                }
            }

            // Stops at the first row with a serial but no envoy, so at most one "select the envoy"
            // toast is shown.
            dataSet.forEach { item ->
                if (item != null) {
                    if (!TextUtils.isEmpty(item.serialNumber) && TextUtils.isEmpty(item.envoySerialNumber)) {
                        viewModel.setError(
                            getString(R.string.please_select_the_envoy),
                            Exception("Invalid input"),
                            ErrorShow.TOAST,
                            ErrorType.ENLIGHTEN
                        )
                        return
                    }
                }
            }

            // Every entered serial number must have 12 characters; each one that doesn't reports an error.
            val isValid: Boolean =
                dataSet.filterNotNull().mapNotNull {
                    if (it.serialNumber.isNullOrEmpty()) {
                        null
                    } else it.serialNumber
                }.map {
                    // map is used rather than any so that every wrong-length serial reports its
                    // own error. For example, two 11-character entries give two toasts and isValid
                    // is false.
                    if (it.length != 12) {
                        viewModel.setError(
                            getString(R.string.please_enter_a_valid_serial_number),
                            Exception("Invalid input"),
                            ErrorShow.TOAST,
                            ErrorType.ENLIGHTEN
                        )
                        true
                    } else {
                        false
                    }
                }.none { it }

            if (isValid) {

                val rangeExtenders: ArrayList<Extender> = arrayListOf()

                // This list cannot be empty when a serial exists, because the loop above returned
                // for any serial without an envoy.
                val envoySerialNumbers = dataSet.filterNotNull().mapNotNull {
                    it.envoySerialNumber
                }

                // A missing system id aborts without any message.
                val systemId = system?.systemId ?: return

                dataSet.filterNotNull().mapNotNull {
                    if (it.serialNumber.isNullOrEmpty()) {
                        null
                    } else it.serialNumber
                }.forEach {

                    // Every extender is bound to the first selected envoy, envoySerialNumbers[0],
                    // whatever envoy each row chose.
                    val extender = Extender(
                        serialNumber = it,
                        gateway = envoySerialNumbers[0],
                        partNumber = getExtenderDefaultPartNumber()
                    )

                    rangeExtenders.add(extender)
                }

                // All-empty rows produce no extenders, and no request is made.
                if (rangeExtenders.size > 0) {
                    viewModel.addExtender(
                        extenders = rangeExtenders,
                        systemId = systemId,
                        overrideGeoChecks = overrideGeoCheck
                    )
                }
            }
        }
    }

    private fun checkIfExists(arrayType: String?) {
        Timber.i("checkIfExists..")
        // The index is rebuilt on each call so that status updates can find their row by serial
        // number. If a serial appears twice, the later row wins. Null rows are skipped, but rows
        // with an empty serial still get an entry.
        serialNumberIndex.clear()
        val serialNumbers: List<String> = dataSet.filterNotNull().mapNotNull {
            if (it.serialNumber.isNullOrEmpty()) {
                null
            } else it.serialNumber
        }
        dataSet.forEachIndexed { index, data ->
            data?.let {
                serialNumberIndex[it.serialNumber] = index
            }
        }
        Timber.i("checkIfExists serialNumbers : $serialNumbers")
        // With no serial numbers entered, nothing is sent and the screen only navigates.
        if (serialNumbers.isNotEmpty()) {
            when (type) {
                // Gateways do not get a status check here. Their serial list goes to grid profile
                // selection, both through system.changeZalleRioParams and the fragment Args.
                DeviceType.ENVOY, DeviceType.INTEGRATOR_GATEWAY -> {

                    activity ?: return

                    Utility.asyncLog("Select Grid Profile Triggered in AddDeviceSerialNumbersFragment with envoy list: ${Gson().toJson(serialNumbers)}")
                    AnalyticsUtil.getInstance().logEvent(context, "add_device_serial_num_select_grid_tap", null)

                    system?.changeZalleRioParams = ChangeZalleRioParams(
                        route = ZalleRioRoute.ADD_DEVICE_SN,
                        list = serialNumbers.toArrayList()
                    )

                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        MainActivity.getInstance()?.addFragment<SelectZalleRioFragment>(
                            args = SelectZalleRioFragment.Args(
                                route = ZalleRioRoute.ADD_DEVICE_SN,
                                list = serialNumbers.toArrayList(),
                                system = system
                            ),
                            removePreviousFragment = true,
                            removePreviousFragmentAnimation = true
                        )
                    }
                }

                else -> CoroutineScope(Dispatchers.IO).launch {

                    val deviceType = when (type) {
                        DeviceType.ENCHARGE -> IITKEnChargePostDeploymentUseCase.Type.ENCHARGE
                        DeviceType.SOLROVO -> IITKEnChargePostDeploymentUseCase.Type.SOLROVO
                        else -> IITKEnChargePostDeploymentUseCase.Type.UNKNOWN
                    }

                    // Only rows currently bound to a view holder show the spinner. Rows that are
                    // not laid out are skipped.
                    binding.recyclerView.adapter?.let { rowAdapter ->
                        (rowAdapter as? AddDeviceRowItemAdapter)?.run {
                            (0 until itemCount).forEach { count ->
                                (recyclerView?.findViewHolderForAdapterPosition(count) as? AddDeviceRowItemAdapter.AddDeviceViewHolder)?.run {

                                    withContext(Dispatchers.Main) {
                                        pb.show()
                                        ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_pb_white_spinner))
                                    }
                                }
                            }
                        }
                    }

                    // Micro-inverter checks always pass skipUpdates as true; for every other type
                    // the flag comes from shouldEnvoyBeShownToInstallerComposeDropDown for this
                    // system.
                    val skipUpdates = if (type == DeviceType.MICRO_INVERTERS) true else shouldEnvoyBeShownToInstallerComposeDropDown(
                        system?.systemId
                    )

                    Timber.i("checkIfExists shouldSkip: $skipUpdates")

                    try {

                        // The whole status exchange must finish within ACTION_TIMEOUT. When it
                        // does not, the catch block runs with a TimeoutCancellationException.
                        withTimeout(GeneralConstants.ACTION_TIMEOUT) {
                            baseGatewayConnectivityViewModel.palantir(
                                skipUpdates = skipUpdates,
                                apiVersion = Utility.getApiVersion(),
                                deviceType = deviceType,
                                system = system,
                                deviceNo = serialNumbers
                            ) { status ->

                                withContext(Dispatchers.Main) {

                                    if (status != null) {

                                        if (status.messageType == "MSG_TYPE_UPDATE" || type == DeviceType.MICRO_INVERTERS) {

                                            // A status whose uuid is not in serialNumberIndex
                                            // falls back to row 0.
                                            // findViewHolderForAdapterPosition returns null for
                                            // rows that are not laid out, so such rows keep their
                                            // old state and icon.
                                            val vh =
                                                binding.recyclerView.findViewHolderForAdapterPosition(
                                                    serialNumberIndex[status.uuid]
                                                        ?: 0
                                                ) as? AddDeviceRowItemAdapter.AddDeviceViewHolder

                                            vh?.run {
                                                // A null isInstallComplete counts as installed here.
                                                // Only an explicit false takes the caution path.
                                                if (status.isInstallComplete != false) {
                                                    dataSet[adapterPosition]?.run {
                                                        isScanned = true
                                                        isInstalled = true
                                                    }

                                                    pb.hide()
                                                    ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_green))

                                                } else {

                                                    // An installerIssue of 3 selects the geo-boundary
                                                    // message. Otherwise the row shows the device's own
                                                    // issueDesc, or the generic message when that is
                                                    // null.
                                                    val errorMessage =
                                                        if (status.installerIssue.toInt() == 3) {
                                                            context!!.getString(R.string.geoboundaryRange)
                                                        } else if (status.issueDesc != null) {
                                                            status.issueDesc
                                                        } else {
                                                            context!!.getString(
                                                                R.string.globalErrorMessage
                                                            )
                                                        }

                                                    dataSet[adapterPosition]?.run {
                                                        isScanned = true
                                                        isInstalled = false
                                                        errorMsg = errorMessage
                                                    }

                                                    pb.hide()
                                                    ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_caution_yellow))

                                                }
                                            }

                                        } else {

                                            val errorMessage = status.issueDesc ?: context!!.getString(
                                                R.string.globalErrorMessage
                                            )

                                            serialNumbers.forEachIndexed { i, _ ->

                                                val vh = binding.recyclerView.findViewHolderForAdapterPosition(
                                                    serialNumberIndex[serialNumbers[i]] ?: 0
                                                ) as? AddDeviceRowItemAdapter.AddDeviceViewHolder

                                                vh?.run {
                                                    dataSet[adapterPosition]?.run {
                                                        isScanned = true
                                                        isInstalled = false
                                                        errorMsg = errorMessage
                                                    }

                                                    pb.hide()
                                                    ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_caution_yellow))

                                                }
                                            }
                                        }
                                    } else {

                                        serialNumbers.forEachIndexed { i, _ ->

                                            val vh = binding.recyclerView.findViewHolderForAdapterPosition(
                                                serialNumberIndex[serialNumbers[i]] ?: 0
                                            ) as? AddDeviceRowItemAdapter.AddDeviceViewHolder

                                            vh?.run {
                                                dataSet[adapterPosition]?.run {
                                                    isScanned = true
                                                    isInstalled = true
                                                }

                                                pb.hide()
                                                ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_green))
                                            }
                                        }
                                    }
                                }
                            }

                            withContext(Dispatchers.Main) {
                                moveToNextScreen(arrayType)
                            }
                        }

                    } catch (e: Exception) {

                        (binding.recyclerView.adapter as AddDeviceRowItemAdapter).run {
                            (0 until itemCount).forEach { count ->
                                (binding.recyclerView.findViewHolderForAdapterPosition(count) as? AddDeviceRowItemAdapter.AddDeviceViewHolder)?.run {
                                    // Rows that already received a result keep it. Only rows still
                                    // unscanned when the exception hit get the green check and the
                                    // installed flag.
                                    if (dataSet[count]?.isScanned == false) {
                                        dataSet[count]?.run {
                                            isScanned = true
                                            isInstalled = true
                                        }

                                        pb.hide()
                                        ivStatus.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_check_green))
                                    }
                                }
                            }
                        }
                        // Only timeouts and TranslatableExceptions raise a toast. Every other
                        // exception still ends in moveToNextScreen below.
                        if (e is TimeoutCancellationException) {

                            baseGatewayConnectivityViewModel.setError(
                                exception = e,
                                showError = ErrorShow.TOAST,
                                type = ErrorType.ENLIGHTEN
                            )

                            withContext(Dispatchers.Main) {
                                moveToNextScreen(arrayType)
                            }

                        }

                        if (e is TranslatableException) {
                            baseGatewayConnectivityViewModel.setError(
                                exception = e,
                                showError = ErrorShow.TOAST,
                                type = ErrorType.ENLIGHTEN
                            )
                            withContext(Dispatchers.Main) {
                                moveToNextScreen(arrayType)
                            }
                        }
                    }

                    // This call runs after the try/catch on every path that reaches it, whether
                    // the request succeeded or failed.
                    withContext(Dispatchers.Main) { moveToNextScreen(arrayType) }
                }
            }
        } else {
            // With PROCEED_TO_ARRAY, "ENCHARGES" opens the Encharge layout, and any other non-null
            // value pops this screen and opens the micro-inverter array. A null arrayType leaves
            // the screen as it is.
            if (action == ACTION.PROCEED_TO_ARRAY) {
                if (arrayType != null) {
                    when (arrayType) {
                        "ENCHARGES" ->
                            (activity as? MainActivity)?.addFragment(
                                fragment = EnchargeAndLayoutFragment
                                    .newInstance(
                                        system = viewModel.systemData.value!!,
                                        envoyIndex = envoyIndex,
                                        fromMicro = true,
                                        removePreviousFragment = true
                                    ),
                                popPreviousFragment = true,
                                removePreviousFragmentAnimation = true
                            )

                        else -> {
                            activity?.onBackPressed()
                            (activity as? MainActivity)?.addFragment(
                                fragment = MicroInverterAndArrayFragment
                                    .newInstance(
                                        system = viewModel.systemData.value!!,
                                        deviceAllAdded = true,
                                        fromMicroScan = false,
                                        removePreviousFragment = true,
                                        envoyIndex = envoyIndex
                                    ),
                                popPreviousFragment = true,
                                removePreviousFragmentAnimation = true
                            )
                        }
                    }
                }
            } else {
                // ACTION.RETURN just pops back to the previous screen.
                activity?.onBackPressed()
            }
        }
    }

}
