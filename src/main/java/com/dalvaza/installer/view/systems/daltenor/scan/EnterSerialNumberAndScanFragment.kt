/*
 * Runs a barcode camera preview and lets the user type or scan a 12-character serial number, then
 * hands it to the host activity. onActivityCreated builds the camera source, gets the
 * WorkflowModel and observes its state. onResume installs a barcode processor and sets DETECTING,
 * which the observer turns into startCameraPreview; verified barcodes are written into the serial
 * number field. workflowModel.isCameraLive is shared by start and stop so neither runs twice. The
 * confirm button passes a valid entry to the host as OnScanCodeListener and pops the back stack,
 * and the optional isScanCompleted flow stops the camera when it turns true.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import com.code.barcodescan.barcode.BarcodeProcessor
import com.code.barcodescan.camera.CameraSource
import com.code.barcodescan.camera.CameraSourcePreview
import com.code.barcodescan.camera.GraphicOverlay
import com.code.barcodescan.camera.WorkflowModel
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.SerialNumberEditText
import timber.log.Timber
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.PermissionUtility
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import java.io.IOException

@AndroidEntryPoint
class EnterSerialNumberAndScanFragment : Hilt_EnterSerialNumberAndScanFragment() {

    @Inject
    lateinit var commonUseCase: IITKCommonUseCase

    /**
     * Stays null when the layout has no camera overlay, and is nulled again in onDetach;
     * startCameraPreview returns early while it is null.
     */
    var cameraSource: CameraSource? = null
    lateinit var workflowModel: WorkflowModel
    /**
     * Last workflow state the observer acted on, so repeats are ignored. onPause and onResume
     * reset it to NOT_STARTED so that the next DETECTING starts the preview again.
     */
    var currentWorkflowState: WorkflowModel.WorkflowState? = null

    /** Turns true when the host ends scanning (the array builder); the camera then stops. */
    private var isScanCompleted: StateFlow<Boolean>? = null

    /**
     * The host activity must implement this, because the confirm button casts the activity to it.
     */
    interface OnScanCodeListener{
        fun onResult(result: String)
    }

    /** A fragment recreated by the system takes the flow from its host, the array builder, again. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A flow already set by newInstance is kept. Otherwise the host's flow is taken, and it
        // stays null under any other host, so onViewCreated then collects nothing.
        isScanCompleted = isScanCompleted ?: (activity as? ArrayBuilderActivity)?.isScanCompleted
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(EnterSerialNumberAndScanFragment::class.java.simpleName, "Screen started")

        view?.apply {
            findViewById<GraphicOverlay>(R.id.cameraOverlay)?.apply {
                cameraSource = CameraSource(this)
            }
        }

        workflowModel = ViewModelProvider(this)[WorkflowModel::class.java]

        // A null preference or a missing manager counts as not enabled, so the overlay is turned
        // off unless the developer flag is exactly true.
        val enableCameraOverlay =  DevPreferencesManager.getInstance(context)?.enableCameraOverlay
        workflowModel.turnoffGraphicOverlay(enableCameraOverlay != true)

        // Observes the workflow state changes, if happens, update UI accordingly.
        workflowModel.workflowState.observe(viewLifecycleOwner, Observer<WorkflowModel.WorkflowState> { workflowState ->
            if (workflowState == null || currentWorkflowState == workflowState) {
                return@Observer
            }

            currentWorkflowState = workflowState
            Timber.i("Current workflow state: ${currentWorkflowState?.name}")
            when (workflowState) {
                WorkflowModel.WorkflowState.DETECTING -> {
                    startCameraPreview()

                }
                WorkflowModel.WorkflowState.CONFIRMED -> {
                    // Under ArrayBuilderActivity a confirmed scan leaves the preview running;
                    // there it stops only through isScanCompleted, onPause or onDetach.
                    if ((activity is ArrayBuilderActivity) != true) {
                        stopCameraPreview()
                    }
                }
                else -> {
                }
            }

            // Only non-null barcodes are written into the field, on the UI thread; runCatching
            // swallows any exception thrown while doing so.
            workflowModel.verifiedBarcode.observe(viewLifecycleOwner, Observer<String> { barcode ->
                if (barcode != null) {
                    Timber.i(SerialNumberScanFragment.Companion::class.java.simpleName, "CODE $barcode")
                    Timber.i(SerialNumberScanFragment.Companion::class.java.simpleName, "CODE $barcode")
                    Timber.i(javaClass.simpleName, "Scan result $barcode")
                    kotlin.runCatching {
                        activity?.runOnUiThread {
                            view?.findViewById<SerialNumberEditText>(R.id.etSerialNumber)?.setText(barcode)
                        }
                    }
                }
            })

        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enter_serial_number_and_scan, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        stopCameraPreview()
        // The source is released after the preview stops and is then nulled, so later start calls
        // return early.
        cameraSource?.release()
        cameraSource = null
        Timber.i(EnterSerialNumberAndScanFragment::class.java.simpleName, "Camera scan ended")
    }

    override fun onPause() {
        super.onPause()
        currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
        stopCameraPreview()
    }

    // Starts the camera preview once the camera permission has been granted
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, which matches the single camera permission
        // requested in startCameraPreview.
        if (requestCode == PermissionUtility.CAMERA_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraPreview()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag lets startCameraPreview go ahead once DETECTING is set below.
        workflowModel.isCameraLive = false
        currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
        cameraSource?.apply {
            // A new processor is installed on each resume. The verifier returns the raw code first
            // and the serial number second.
            setFrameProcessor(BarcodeProcessor(workflowModel, object : BarcodeProcessor.BarcodeVerifier {
                // A serial number is the first 12 characters of the scanned code
                override fun verifyQRCode(scannedBarcode: String?): Pair<String?, String?> {
                    if (scannedBarcode != null) {
                        var verifiedBarcode: String? = null
                        // For example, a 15-character code gives its first 12 characters, a
                        // 12-character code is kept whole, and an 11-character code gives a null
                        // serial number.
                        if (scannedBarcode.length > 12) {
                            verifiedBarcode = scannedBarcode.substring(0, 12)
                        } else if (scannedBarcode.length == 12) {
                            verifiedBarcode = scannedBarcode
                        }
                        return Pair(scannedBarcode, verifiedBarcode)
                    }
                    return Pair(null, null)
                }
            }))
        }
        // The state observer reacts to this by calling startCameraPreview.
        workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTING)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection lasts for the view's lifetime. Because a StateFlow delivers its current
            // value first, a flow that is already true stops the preview right away.
            isScanCompleted?.collect { if (it) stopCameraPreview() }
        }
        requireView().findViewById<Button>(R.id.btConfirm).setOnClickListener {
            val etSerialNumber = requireView().findViewById<SerialNumberEditText>(R.id.etSerialNumber)
            val text = etSerialNumber.text.toString()
            // Only exactly 12 characters are accepted, the same length the verifier produces.
            if(text.length == 12) {
                Timber.i(javaClass.simpleName, "Screen result : $text")
                (activity as OnScanCodeListener).onResult(result = text)
                activity?.apply {
                    this.supportFragmentManager?.apply {
                        this.popBackStackImmediate()
                    }
                }
                // The field is cleared after the result is delivered and the fragment is popped.
                etSerialNumber.setText("")
            } else {
                val message = getString(R.string.not_a_valid_serial_number)
                context?.let {
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}

    companion object {
        /**
         * The flow is set before the fragment is attached, and onCreate keeps it.
         */
        fun newInstance(isScanCompleted: StateFlow<Boolean>) =
            EnterSerialNumberAndScanFragment().apply { this.isScanCompleted = isScanCompleted }
    }


    fun startCameraPreview() {
        activity?.apply {
            // Without permission the else branch requests it, and onRequestPermissionsResult calls
            // this method again once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                val cameraSource2 = cameraSource ?: return
                if (!workflowModel.isCameraLive) {
                    try {
                        // The live flag is set before starting, so a repeated call does not start
                        // the preview a second time.
                        workflowModel.markCameraLive()
                        view?.findViewById<CameraSourcePreview>(R.id.cameraPreview)?.start(cameraSource2)
                    } catch (e: IOException) {
                        Timber.i("Failed to start camera preview! ${e.message}")
                        cameraSource2.release()

                    }
                }
            } else {
                context?.apply {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        this@EnterSerialNumberAndScanFragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), PermissionUtility.CAMERA_PERMISSION_REQUEST_CODE)
                    }
                }
            }
        }

    }

    fun stopCameraPreview() {
        try {
            // The flag is cleared first. requireView throws once the view is gone, for example
            // when onDetach runs, and that exception is printed rather than rethrown.
            if(workflowModel.isCameraLive) {
                workflowModel.isCameraLive = false
                requireView().findViewById<CameraSourcePreview>(R.id.cameraPreview).stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
