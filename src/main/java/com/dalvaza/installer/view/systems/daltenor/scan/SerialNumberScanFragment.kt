/*
 * Shows a full-screen camera barcode scanner. It parses each decoded code into a serial number and
 * an optional TAN, checks them against the mode passed to newInstance, and on success returns them
 * to the host activity as a result and finishes it. The mode comes from the arguments in onCreate.
 * BelritraViewModel and the scanner view are set up in onActivityCreated, and the preview starts
 * in onStart once camera permission is granted. The view model calls back through the Listener
 * methods: onCodeAdded for each decoded code and onStateChanged for torch changes. Buttons switch
 * the camera side, the torch and the scanner mode, and a tooltip for the scanner button hides
 * itself after a delay posted on the main-thread handler.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSerialNumberScanBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.envoy.DeviceType as EnvoyDeviceType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.BelritraUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.belritra.datacapture.barcode.data.Barcode
import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.TorchState

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

import timber.log.Timber

/**
 * Implements BelritraViewModel.Listener, so the view model it creates can report scanned codes and
 * state changes back to it.
 */
@AndroidEntryPoint
class SerialNumberScanFragment : Hilt_SerialNumberScanFragment(),
    BelritraViewModel.Listener {
    /**
     * Hilt injects this before setupAimToSelectVisibilty reads it in onViewCreated, where it
     * answers the A/B gate for the aim-to-select button.
     */
    @Inject
    lateinit var commonUseCase: IITKCommonUseCase

    companion object {
        /**
         * Packs every setting into the arguments Bundle under keys that onCreate reads back, so
         * the key strings in both places must match. deviceType may be null, which later skips the
         * part-number lookup in shouldShowOfflinePopup.
         */
        fun newInstance(
            serialnumber: String,
            validateSerialNumber: DeviceTypeSerialNumberValidation,
            isOfflineScanRestricted: Boolean,
            deviceType: DeviceType?
        ) =
            SerialNumberScanFragment().apply {
                arguments = Bundle().apply {
                    putString("serial_number", serialnumber)
                    putSerializable("validate_serial_number", validateSerialNumber)
                    putBoolean("is_offline_scan_restricted", isOfflineScanRestricted)
                    putSerializable("device_type", deviceType)
                }
            }

        /**
         * Picks which extra checks onCodeAdded applies. HEMS and RANGE_TESTER add format checks,
         * NON_DALVAZA_PV and GENERATOR narrow parsing to one envoy type, and OTHER_DEVICES does
         * neither.
         */
        enum class DeviceTypeSerialNumberValidation {
            RANGE_TESTER,
            NON_DALVAZA_PV,
            OTHER_DEVICES,
            GENERATOR,
            HEMS
        }
    }

    private var serialnumber: String? = null
    /**
     * Stays OTHER_DEVICES when the fragment has no arguments.
     */
    private var validateSerialNumber: DeviceTypeSerialNumberValidation =
        DeviceTypeSerialNumberValidation.OTHER_DEVICES
    private lateinit var binding: FragmentSerialNumberScanBinding
    private lateinit var belritraViewModel: BelritraViewModel
    /**
     * When true, an offline scan is accepted only if its TAN maps to a part number.
     */
    private var isOfflineScanRestricted = false
    private var deviceType: DeviceType? = null
    /**
     * Posts to the main looper. mRunnable holds the pending tooltip-hide task so that
     * removeHandlerCallback can cancel it.
     */
    val mHandler = Handler(Looper.getMainLooper())
    var mRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read back from the arguments, so a fragment the framework recreates keeps its mode.
        arguments?.let {
            serialnumber = it.getString("serial_number")
            validateSerialNumber = it.getSerializable("validate_serial_number") as DeviceTypeSerialNumberValidation
            isOfflineScanRestricted = it.getBoolean("is_offline_scan_restricted")
            deviceType = it.getSerializable("device_type") as DeviceType?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the visibility check below, so the tooltip is offered only when the gate
        // shows the scanner button.
        setupAimToSelectVisibilty()
        if (requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).isVisible) {
            // The hide task is stored in mRunnable before posting, so onDestroy can cancel it.
            // When it runs, it clears itself through removeHandlerCallback.
            Utility.checkScannerTooltip(
                context,
                requireView().findViewById(R.id.imgBtnScanner),
                requireView().findViewById<ConstraintLayout>(R.id.tool_tip)
            ) {
                // Hide the tooltip automatically after 10 seconds
                mRunnable = Runnable {
                    requireView().findViewById<ConstraintLayout>(R.id.tool_tip).visibility =
                        View.GONE
                    removeHandlerCallback()
                }

                mRunnable?.let {
                    mHandler.postDelayed(it, Constants.TimeConstants.SECONDS_10)
                }
            }
        }
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnSwitchCamera)
            .setOnClickListener {
                // WORLD_FACING switches to USER_FACING, and any other current position switches
                // back to WORLD_FACING.
                var nextCameraPosition = CameraPosition.WORLD_FACING
                if (belritraViewModel.currentCameraPosition == nextCameraPosition) {
                    nextCameraPosition = CameraPosition.USER_FACING
                }
                belritraViewModel.setCameraPosition(nextCameraPosition)
            }
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnTorch)
            .setOnClickListener {
                // Returns without change when the view model reports that no torch is available.
                if (belritraViewModel.isTorchAvailable == false) return@setOnClickListener
                // ON when the torch is currently OFF, otherwise OFF. updateTorchUi then reads the
                // state back to choose the icon.
                var nextTorchState = TorchState.OFF
                if (belritraViewModel.currentTorchState == TorchState.OFF) nextTorchState =
                    TorchState.ON
                belritraViewModel.setTorchState(nextTorchState)
                updateTorchUi()
            }
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner)
            .setOnClickListener {
                val root = requireView()
                // Tapping the scanner button also dismisses the tooltip if it is still showing.
                if (root.findViewById<ConstraintLayout>(R.id.tool_tip).isVisible) root.findViewById<ConstraintLayout>(R.id.tool_tip).visibility =
                    View.GONE
                var scannerType = Constants.ScannerType.OLD_WAY
                // Flips between OLD_WAY and AIM_TO_SELECT. The targeted-scanning hint is visible
                // only while the new type is AIM_TO_SELECT.
                if (belritraViewModel.currentScannerType == Constants.ScannerType.OLD_WAY) {
                    root.findViewById<TextView>(R.id.tvRecommendedForTargetedScanning).visibility =
                        View.VISIBLE
                    scannerType = Constants.ScannerType.AIM_TO_SELECT
                } else
                    root.findViewById<TextView>(R.id.tvRecommendedForTargetedScanning).visibility =
                        View.GONE
                // Hands the new type, this fragment and the preview view to the view model, and
                // updateScannerUi then refreshes the button icon from the view model's current
                // type.
                belritraViewModel.setCurrentScannerType(
                    scannerType,
                    this,
                    root.findViewById(R.id.cameraPreview)
                )
                updateScannerUi()
            }
        requireView().findViewById<ConstraintLayout>(R.id.tool_tip).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.tool_tip).visibility =
                View.GONE
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's layout space when the feature gate is off.
     */
    private fun setupAimToSelectVisibilty() {
        if (commonUseCase.isABGatedFeatureEnabled("ITK_Aim_to_select"))
            requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).visibility =
                View.VISIBLE
        else
            requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner).visibility =
                View.INVISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only the root is used from the binding; every other view is looked up later through
        // requireView().findViewById.
        binding = FragmentSerialNumberScanBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("Screen started: SerialNumberScanFragment")
        // Scoped to this fragment. It must be assigned here because onActivityCreated runs before
        // onStart, and the lateinit view model is used by startCameraPreview and every button
        // handler.
        belritraViewModel = ViewModelProvider(this).get(BelritraViewModel::class.java)
        belritraViewModel.initialize(false)
        initScanner()
        updateTorchUi()
    }

    private fun initScanner() {
        // Needs the fragment's view, so it can only run after onCreateView has returned the
        // binding root.
        BelritraUtils().setupScannerDataViewFullScreen(
            requireContext(),
            belritraViewModel,
            requireView().findViewById<FrameLayout>(R.id.camera_preview)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending tooltip task before the preview is stopped.
        removeHandlerCallback()
        stopCameraPreview()
    }

    /**
     * Clearing the reference after removal makes later calls do nothing, including the call the
     * hide task makes on itself after it runs.
     */
    fun removeHandlerCallback() {
        mRunnable?.let { mHandler.removeCallbacks(it) }
        mRunnable = null

    }

    override fun onStart() {
        super.onStart()
        // The preview starts on every onStart and is stopped in onStop, onDetach and onDestroy,
        // so returning to the screen restarts the camera.
        startCameraPreview()
    }

    override fun onDetach() {
        super.onDetach()
        stopCameraPreview()
        Timber.i("SerialNumberScanFragment: Camera scan ended")
    }

    override fun onStop() {
        super.onStop()
        stopCameraPreview()
    }

    /**
     * Shows the normal icon for OLD_WAY and the "on" icon for any other scanner type.
     */
    private fun updateScannerUi() {
        val stateRes =
            if (belritraViewModel.currentScannerType == Constants.ScannerType.OLD_WAY) R.drawable.ic_scanner_normal
            else R.drawable.ic_scanner_on
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnScanner)
            .setImageResource(stateRes)
    }

    private fun updateTorchUi() {
        val stateRes =
            if (belritraViewModel.currentTorchState == TorchState.OFF) R.drawable.ic_torch_off
            else R.drawable.ic_torch_on
        requireView().findViewById<AppCompatImageButton>(R.id.imgBtnTorch)
            .setImageResource(stateRes)
    }

    /**
     * Does nothing when the fragment has no activity. Without camera permission it asks for it
     * through PermissionUtility, and the answer arrives in onRequestPermissionsResult.
     */
    private fun startCameraPreview() {
        activity?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) resumeFrameSource()
            else PermissionUtility.checkCameraPermissions(this, null)
        }
    }

    private fun resumeFrameSource() {
        // Passes this fragment to the view model along with the resume request.
        belritraViewModel.resumeFrameSource(this)
    }

    private fun stopCameraPreview() {
        belritraViewModel.stopCameraPreview()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles only the camera request code. An empty grantResults, as when the request is
        // cancelled, matches neither branch, so no log or toast follows. On grant,
        // startCameraPreview runs again, finds permission granted this time and resumes the frame
        // source.
        if (requestCode == PermissionUtility.CAMERA_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Timber.i("#permission: Permission assigned as granted for camera")
            startCameraPreview()
        } else if (requestCode == PermissionUtility.CAMERA_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Timber.i("#permission: Permission denied for camera")
            // On denial, records an error event and tells the user, leaving the preview stopped.
            ActivationLogUtils.logErrorEvent(context, "camera_permission_denied")
            Utility.showToast(requireContext(), getString(R.string.camera_permission), Toast.LENGTH_LONG)
        }
    }

    /**
     * Called by the view model when its state changes, so the torch icon follows torch changes not
     * made through the button.
     */
    override fun onStateChanged() {
        updateTorchUi()
    }

    override fun onCodeAdded(data: Barcode?) {
        // Ignores callbacks with no barcode or no decoded text.
        if (data == null || data.data == null) return
        var deviceTypeFilter: EnvoyDeviceType? = null
        // Only NON_DALVAZA_PV and GENERATOR narrow the parsing to one envoy device type; every
        // other mode parses with a null filter.
        when (validateSerialNumber) {
            DeviceTypeSerialNumberValidation.NON_DALVAZA_PV -> deviceTypeFilter =
                EnvoyDeviceType.NON_DALVAZA_PV

            DeviceTypeSerialNumberValidation.GENERATOR -> deviceTypeFilter =
                EnvoyDeviceType.GENERATOR

            else -> {}
        }
        // Returns null when the text cannot be parsed. Serial and TAN are read null-safely, and
        // either may be null.
        val scannedDeviceInfo =
            DeviceUtils.validateScannedDataForTanAndSerialNumber(data.data!!, deviceTypeFilter)
        val scannedSerialNumber = scannedDeviceInfo?.serialNumber
        val scannedTanNumber = scannedDeviceInfo?.tanNumber
        Timber.i("Scanned Serial Number ==> CODE ${scannedSerialNumber} TAN : ${scannedTanNumber}")
        // Checks run in order: missing serial, HEMS format, RANGE_TESTER format, offline
        // restriction, and the first failing check shows its message and stops. For example, in
        // HEMS mode a parsed serial that fails isValidSerialNumberForHems shows the HEMS toast and
        // nothing is returned. OTHER_DEVICES, NON_DALVAZA_PV and GENERATOR skip both format
        // checks.
        if (scannedSerialNumber == null) {
            Timber.i("Serial Number is null")
            Utility.showToast(
                context,
                context?.getString(R.string.invalid_serial_number_caps),
                Toast.LENGTH_SHORT
            )
        } else if (validateSerialNumber == DeviceTypeSerialNumberValidation.HEMS && !DeviceUtils.isValidSerialNumberForHems(
                scannedSerialNumber
            )
        ) {
            Timber.i("Invalid Serial Number")
            Utility.showToast(
                context,
                context?.getString(R.string.hems_invalid_serial_number),
                Toast.LENGTH_SHORT
            )
        } else if (validateSerialNumber == DeviceTypeSerialNumberValidation.RANGE_TESTER && !DeviceUtils.isValidSerialNumber(
                scannedSerialNumber
            )
        ) {
            Timber.i("Invalid Serial Number")
            Utility.showToast(
                context,
                context?.getString(R.string.invalid_serial_number_caps),
                Toast.LENGTH_SHORT
            )
        } else if (shouldShowOfflinePopup(
                context,
                isOfflineScanRestricted,
                scannedTanNumber
            )
        ) DialogUtils.showErrorDialog(
            null, getString(R.string.connect_to_internet_adding_devices), null,
            context?.getString(R.string.ok), null, null, null, R.color.dusty_orange, -1, false,
            R.drawable.ic_warning, 1, false, false, null, fragmentManager
        )
        else {
            // Returns the serial and the possibly null TAN as one SerialNumber, with input_type 0,
            // and then finishes the host activity.
            activity?.setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra(
                        "serial_number",
                        SerialNumber(serialNumber = scannedSerialNumber, tanNum = scannedTanNumber)
                    )
                    .putExtra("input_type", 0)
            )
            activity?.finish()
        }
    }

    override fun clearTimeoutOverlay() {
    }

    override fun onInactiveTimeout() {
    }

    /**
     * Always false while online. When offline, it is always true if the ITK_SN_Geo_Check gate is
     * on. Otherwise it looks up a part number only when both deviceType and the TAN are present,
     * and returns true only when the scan is restricted and no part number was found. For example,
     * offline with the gate off, restricted, and a TAN that has no mapping, the lookup gives null
     * and the popup is shown.
     */
    private fun shouldShowOfflinePopup(
        context: Context?,
        isOfflineScanRestricted: Boolean,
        scannedTanNumber: String?
    ): Boolean {
        if (NetworkUtility.isDeviceOnLine(context)) return false
        if (AbGatingManager.isAbGatedFor(context, "ITK_SN_Geo_Check")) return true
        val productPartNumber =
            if (deviceType == null || scannedTanNumber == null) null
            else DeviceUtils.getScanInfo(context)?.getMappingList(deviceType!!, scannedTanNumber)
        // The lookup and this log run before the restriction check, so they happen even when an
        // unrestricted scan returns false on the next line.
        Timber.i("Part Number for Geo Check : $productPartNumber")
        if (!isOfflineScanRestricted) return false
        return productPartNumber.isNullOrEmpty()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

}
