package com.dalvaza.installer.view.systems.daltenor.scan

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentAddDevicesSerialsBinding
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.RowUtil
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import com.belritra.datacapture.barcode.data.Barcode
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class AddDeviceSerialNumbersFragment : BaseFragment(), BottomOptionsSheet.BottomOptionsSelected<EnvoySn?>,
    BelritraViewModel.Listener {

    var system: EnSystem? = null

    var currentPosition: Int? = null
    var envoyIndex: Int = 0
    var selectedEnvoySnForSolrovo: String? = null

    var type: DeviceType = DeviceType.ENVOY
    lateinit var sharedViewModel: ZalleRioSharedViewModel

    lateinit var viewModel: AddDevicesViewModel

    lateinit var baseGatewayConnectivityViewModel: BaseGatewayConnectivityViewModel

    lateinit var binding: FragmentAddDevicesSerialsBinding
    private var attachedActivity: MainActivity? = null
    private var data: MutableList<out Device>? = null
    private val envoys: ArrayList<EnvoySn?> = ArrayList()

    lateinit var dataSet: ArrayList<SerialNumber>

    override fun onCodeAdded(barcode: Barcode?) {
        // get the barcode data (human readable)
        val code: String = barcode?.data ?: return
        Timber.i("CODE $code")

        // ensure current position is not null then add the scanned code on the specified position
        currentPosition?.let {
            val position = it
            val scannedDeviceInfo = DeviceUtils.validateScannedDataForTanAndSerialNumber(code)
            Timber.i("scannedDeviceInfo (after scan) : $scannedDeviceInfo")

            val deviceOfInterest =
                system?.envoys?.firstOrNull { it.envoyRefId == envoyIndex }?.serialNumber
            // These results are discarded; only the calls themselves happen here, and the add
            // decision does not depend on them.
            IQ8DUtils.isQDEnvoy(system, deviceOfInterest, context)
            SystemUtils.hasOtherMicroInverters(
                context,
                "IQ8D",
                system,
                envoyIndex
            )
            Timber.i("Serial Number (after scan) : $code")

            val scannedTAN = scannedDeviceInfo?.tanNumber
            // A TAN is mapped to a part number only if the scan yields one; if getScanInfo returns
            // null, or no mapping exists, partNumber stays null and the later empty-part-number
            // path is used.
            val partNumber: String? = if (scannedTAN != null) {
                Timber.i("Scanned Tan Number (after scan) : $scannedTAN")

                val scanInfo = DeviceUtils.getScanInfo(context)
                scanInfo?.getMappingList(type, scannedTAN)
            } else {
                null
            }

            Timber.i("Scanned part Number (after scan) : $partNumber")

            // When the offline popup applies, the scan is dropped and only the dialog is shown.
            // The network, offline and AB values below are only logged; they do not change this
            // branch.
            if (SystemUtils.shouldShowOfflinePopup(context, type, partNumber)) {
                val isNetworkAvailable = NetworkUtility.isDeviceOnLine(context)
                val isOfflineAllowed = SystemUtils.checkIfOfflineScanRestricted(context, type)
                val isABRestricted =
                    AbGatingManager.isAbGatedFor(context, "ITK_SN_Geo_Check")
                Timber.i("Scan Blocked because: Network available: $isNetworkAvailable, shouldBlockScanningForDeviceType: $isOfflineAllowed, AB flag: $isABRestricted")

                val dialogMessage: String =
                    getString(R.string.connect_to_internet_adding_devices)
                DialogUtils.showErrorDialog(
                    description = dialogMessage,
                    errorPopUpPositiveButtonTitle = context?.getString(R.string.ok),
                    iconDrawable = R.drawable.ic_warning,
                    textGravity = 1,
                    fragmentManager = fragmentManager
                )
            } else {
                if (partNumber != null) {
                    val isIQ8MicroScanned = SystemUtils.checkMicroinverterBasedOnSerialNumber(
                        code,
                        "IQ8",
                        context
                    ) || SystemUtils.checkMicrosBasedOnPartNumber(
                        partNumber, "IQ8", context
                    )
                    Timber.i("isIQ8MicroScanned (after scan) : $isIQ8MicroScanned")
                    Timber.i("Part number (after scan) : $partNumber")
                    val isIQ8DMicroScanned = SystemUtils.checkMicroinverterBasedOnSerialNumber(
                        code,
                        "IQ8D",
                        context
                    ) || SystemUtils.checkMicrosBasedOnPartNumber(
                        partNumber, "IQ8D", context
                    )
                    Timber.i("isIQ8DMicroScanned (after scan) : $isIQ8DMicroScanned")

                    SystemUtils.isIQEnvoy(
                        system?.envoys?.firstOrNull { it.envoyRefId == envoyIndex }, context
                    )
                    Timber.i("isIQ8DMicroScanned{$isIQ8DMicroScanned}")
                    SystemUtils.hasMicroInverter(context, "IQ8D", system, envoyIndex)
                    val canAddMicroInverterBasedOnPartNumber =
                        RowUtil.canAddMicroInverterBasedOnPartNumber(partNumber, context)
                    Timber.i("can add micro fow RoW $code ($partNumber): $canAddMicroInverterBasedOnPartNumber")

                    val isIeeeCompatibleEnvoy =
                        ITKAppConfig.createInstance(context)?.ieeeCompatibleEnvoy?.contains(partNumber) == true

                    // An IEEE compatible integrator gateway cannot be added once the integrator gateway count is reached
                    if (!(isIeeeCompatibleEnvoy
                                && IntegratorGatewayUtils.isIntegratorGatewayCountAdded(system, context)
                                && type == DeviceType.INTEGRATOR_GATEWAY)
                    ) {
                        proceedWithScanResult(
                            code, position, partNumber, false,
                            isIQ8DMicroScanned, isIQ8MicroScanned
                        )
                    } else {
                        // Both branches end in the same proceedWithScanResult call; here it runs
                        // only from the dialog callback, so a code is added only if that callback
                        // fires.
                        DialogUtils.showIEEEIncompatibleDialog(
                            context,
                            getString(R.string.integrator_gateway_not_iee_compliant, code)
                        ) {
                            proceedWithScanResult(
                                code, position, partNumber, false,
                                isIQ8DMicroScanned, isIQ8MicroScanned
                            )
                        }
                    }
                    Timber.i("New implementation returning without any check when online")
                    // Returning here keeps the part-number path from also reaching the
                    // empty-part-number call below, so each scan is handed to
                    // proceedWithScanResult at most once.
                    return
                }
                // Reached only when no part number was resolved from a scanned TAN; the code is
                // passed on with an empty part number and both IQ8 flags false, so no part-number
                // checks apply.
                proceedWithScanResult(code, position, "", false, false, false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAddDevicesSerialsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        removeHandlerCallback()
        // The lateinit check is needed because onDestroy can run even if sharedViewModel was never
        // assigned. Clearing selectedZalleRio stops a stale profile from carrying over.
        if (this::sharedViewModel.isInitialized) {
            sharedViewModel.selectedZalleRio.value = null
        }

        // Only the MICRO_INVERTERS type stops the camera preview, here and in onPause and
        // onDetach; other types skip this step.
        if (type == DeviceType.MICRO_INVERTERS) {
            stopCameraPreview()
        }
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null

        if (type == DeviceType.MICRO_INVERTERS) {
            stopCameraPreview()
            Timber.i("Camera scan ended: AddDeviceSerialNumbersFragment")
        }
    }

    override fun onPause() {
        super.onPause()

        if (type == DeviceType.MICRO_INVERTERS) {
            stopCameraPreview()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 201 is handled, and only when the results array is non-empty. A grant
        // resumes the frame source; a denial logs the event and shows a toast.
        if (requestCode == 201 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Timber.i("#permission: Permission assigned as granted for camera")
            resumeFrameSource()
        } else if (requestCode == 201 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Timber.i("#permission: Permission denied for camera")
            ActivationLogUtils.logErrorEvent(context, "camera_permission_denied")
            Utility.showToast(context, getString(R.string.camera_permission), 1)
        }
    }

    override fun onStart() {
        super.onStart()
        resetScanner()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("Screen started: AddDeviceSerialNumbersFragment")

        setUpDefaults()
        setUpRecyclerView()
        setUpUiBasedOnDeviceType()
        forceEnvoyScan()
        // updateSystemData runs before observeAddSerialNumberResponseData and initScanner, so both
        // view models hold the system before any scan result can arrive.
        system?.let { viewModel.updateSystemData(it) }
        system?.let { baseGatewayConnectivityViewModel.updateSystemData(it) }
        observeAddSerialNumberResponseData()
        initScanner()

        setEnvoySerialNumber()
        val scannerButton = requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner)
        if (scannerButton.visibility == View.VISIBLE) {
            val toolTip = requireView().findViewById<ConstraintLayout>(R.id.tool_tip)
            // The tooltip callback calls initScanner again, after the call earlier in this method.
            Utility.checkScannerTooltip(context, scannerButton, toolTip) { initScanner() }
        }
        // Runs on the IO dispatcher because checkForZalleRioOfAllGateway is called here. The
        // result is stored in the shared Utility.gatewayZalleRioList, and the job is cancelled
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Sums envoys, polaris and systemControllers, treating null lists as 0. For example, 2
            // envoys, no polaris list and 1 system controller give 3. If envoys is null, the whole
            // sum is 0 and the other lists are ignored.
            val allGatewayCount: Int =
                system?.envoys?.size?.plus(
                    system?.polaris?.size ?:0
                )?.plus(
                    system?.systemControllers?.size ?:0
                ) ?:0
            if (allGatewayCount>=1) {
                Timber.i("There are already some gateway added to the system, no micro inverter can be added until all gateway is not updated to grid profile")
                system?.id?.let {
                    Utility.gatewayZalleRioList = viewModel.checkForZalleRioOfAllGateway(it)
                }
                Timber.i("Gateway grid profile list in set up mi uii:${Utility.gatewayZalleRioList}")
            }
        }
        // This observer is bound to the fragment rather than viewLifecycleOwner, so it outlives
        // the view. The context check keeps getString from running once the fragment is detached.
        viewModel.dcSwitchOffDialog.observe(this) {
            if (context != null) Utility.showToast(
                context, getString(R.string.turn_off_dc_power_retry), 1
            )
        }

        viewModel.wiringInfoDialog.observe(viewLifecycleOwner) {
            if (context != null) Utility.showToast(
                context, getString(R.string.clearing_in_progress), 1
            )
        }
    }

    override fun onBottomOptionsSelected(
        requestType: Int, option: EnvoySn?, position: Int
    ) {
        // A negative sheet position means no option was picked. The chosen option itself is never
        // read; the serial is always taken from the envoy matching envoyIndex.
        if (position < 0) return
        currentPosition?.let {
            // dataSet holds non-null SerialNumber values, so this check is always false. The safe
            // calls below are there for the same reason.
            if (dataSet[it] == null){
                dataSet[it] = SerialNumber()
            }
            // If no envoy has envoyRefId equal to envoyIndex, both fields become null, yet the row
            // is still marked valid.
            selectedEnvoySnForSolrovo = system?.envoys?.firstOrNull { it.envoyRefId == 
                envoyIndex }?.serialNumber
            dataSet[it]?.envoySerialNumber =
                system?.envoys?.firstOrNull { it.envoyRefId == 
                    envoyIndex }?.serialNumber
            dataSet[it]?.isValid = true
            dataSet[it]?.envoyValid = true
            binding.rvDeviceList?.adapter?.notifyDataSetChanged()
        }
    }


}
