/*
 * Runs a camera barcode scan screen that hands a scanned serial number back to its host activity.
 * onActivityCreated builds the camera source on the overlay view, gets the WorkflowModel and
 * watches its workflow state, starting or stopping the preview as the state changes. Once a
 * verified barcode arrives, it is set as a SerialNumber result and the activity finishes. onResume
 * resets the live flag and local state, installs a BarcodeProcessor whose verifier keeps the first
 * 12 characters, then moves the model to DETECTING. onPause and onDetach stop the preview, and
 * onDetach also releases the camera; a missing camera permission is requested, and a grant starts
 * the preview.
 */
package com.dalvaza.installer.view.systems

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.code.barcodescan.barcode.BarcodeProcessor
import com.code.barcodescan.camera.CameraSource
import com.code.barcodescan.camera.CameraSourcePreview
import com.code.barcodescan.camera.GraphicOverlay
import com.code.barcodescan.camera.WorkflowModel
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SerialNumber
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.view.base.BaseFragment
import timber.log.Timber
import java.io.IOException

class SerialNumberScanFragment : BaseFragment() {

    /**
     * Stays null if the overlay view is not found, and is set back to null after release in
     * onDetach; startCameraPreview returns early while it is null.
     */
    private var cameraSource: CameraSource? = null
    private lateinit var workflowModel: WorkflowModel

    /**
     * Last workflow state the observer acted on, used to skip repeats; onPause and onResume reset
     * it to NOT_STARTED so the next state emitted after a resume is handled again.
     */
    private var currentWorkflowState: WorkflowModel.WorkflowState? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_serial_number_scan, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(SerialNumberScanFragment::class.java.simpleName, "Screen started")
        // setup barcode configurations
        view?.findViewById<GraphicOverlay>(R.id.serial_number_overlay)?.let { overlay ->
            cameraSource = CameraSource(overlay)
        }
        workflowModel = ViewModelProvider(this).get(WorkflowModel::class.java)
        // Overlay graphics are shown only when a preferences manager exists and
        // enableCameraOverlay is true; with no manager the overlay is turned off.
        DevPreferencesManager.getInstance(context)?.let {
            workflowModel.turnoffGraphicOverlay(!it.enableCameraOverlay)
        } ?: run { workflowModel.turnoffGraphicOverlay(true) }

        workflowModel.workflowState.observe(viewLifecycleOwner, object : Observer<WorkflowModel.WorkflowState?> {
            override fun onChanged(workflowState: WorkflowModel.WorkflowState?) {
                // Null and repeated states are ignored, so emitting the same state twice does not
                // start or stop the preview twice.
                if (workflowState == null || currentWorkflowState == workflowState) {
                    return
                }
                currentWorkflowState = workflowState
                Timber.i("Current workflow state: ${currentWorkflowState?.name}")

                // Branches on the enum's position, not its name: position 1 starts the preview,
                // position 2 stops it, and any other state is only recorded, so reordering
                // WorkflowState changes this behaviour.
                when (workflowState.ordinal) {
                    1 -> startCameraPreview()
                    2 -> stopCameraPreview()
                }

                /**
                 * anytime we have a BarCode result this gets call out
                 */
                workflowModel.verifiedBarcode.observe(viewLifecycleOwner, object : Observer<String?> {
                    override fun onChanged(barcode: String?) {
                        barcode?.let {
                            Timber.i(Companion::class.java.simpleName, "CODE $it")
                            // The result carries the whole verified string wrapped in a
                            // SerialNumber, plus input_type 0; finishing returns it to the caller,
                            // and nothing happens if the fragment has no activity.
                            activity?.let { activity ->
                                activity.setResult(
                                    Activity.RESULT_OK,
                                    Intent()
                                        .putExtra("serial_number", SerialNumber(serialNumber = it))
                                        .putExtra("input_type", 0)
                                )
                                activity.finish()
                            }
                        }
                    }
                })
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        stopCameraPreview()
        cameraSource?.release()
        cameraSource = null
        Timber.i(SerialNumberScanFragment::class.java.simpleName, "Camera scan ended")
    }

    override fun onPause() {
        super.onPause()
        currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
        stopCameraPreview()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CAMERA_REQUEST) {
            // Only the first grant result is checked, since only the CAMERA permission is
            // requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraPreview()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //Initial state
        workflowModel.isCameraLive = false
        currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED

        // A new processor is installed on every resume.
        cameraSource?.setFrameProcessor(BarcodeProcessor(workflowModel, object : BarcodeProcessor.BarcodeVerifier {

            /**
             * check if barcode text is match serial number pattern specified for barcode
             */
            override fun verifyQRCode(text: String?): Pair<String?, String?> {
                if (text == null) {
                    return Pair(null, null)
                }
                // Example: a 14-character text "ABCDEFGHIJKLMN" gives "ABCDEFGHIJKL"; a
                // 12-character text is kept as is; anything shorter gives null. The raw text is
                // always returned as the first value.
                val pair = if (text.length > 12) {
                    text.substring(0, 12)
                } else if (text.length == 12) {
                    text
                } else {
                    null
                }

                return Pair(text, pair)
            }

        }))

        // Setting the state here drives the observer registered in onActivityCreated.
        workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTING)
    }

    fun startCameraPreview() {
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Without a camera source there is nothing to preview.
                val cameraSource = this.cameraSource ?: return
                if (!workflowModel.isCameraLive) {
                    try {
                        // Marked live before starting so that stopCameraPreview, which acts only
                        // on a live camera, will stop it later.
                        workflowModel.markCameraLive()
                        view?.findViewById<CameraSourcePreview>(R.id.cameraPreview)?.let { preview -> preview.start(cameraSource) }
                    } catch (e: IOException) {
                        Timber.i("Failed to start camera preview! ${e.message}")
                        cameraSource.release()
                    }
                }
            } else {
                // The answer arrives in onRequestPermissionsResult with PERMISSION_CAMERA_REQUEST.
                context?.let { ctx ->
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA_REQUEST)
                    }
                }
            }
        }
    }

    fun stopCameraPreview() {
        try {
            // Only a camera flagged live is stopped, so calls from both onPause and onDetach stop
            // it once; requireView throws without a view, and that exception is caught and printed
            // here.
            if (workflowModel.isCameraLive) {
                workflowModel.isCameraLive = false
                val cameraSourcePreview = requireView().findViewById<CameraSourcePreview>(R.id.cameraPreview)
                cameraSourcePreview.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onConnectivityChange(isConnected: Boolean) {}

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to recognise the camera permission
         * answer.
         */
        private const val PERMISSION_CAMERA_REQUEST = 201
    }

}
