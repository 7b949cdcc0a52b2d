/*
 * Drives barcode scanning over the shared DataCaptureManager, in either a capture mode or a
 * selection mode chosen by scannerType. initialize applies settings, builds the camera from the
 * saved position and registers this object as listener on the context, capture and selection;
 * onCleared removes those listeners. Barcodes arrive through the session callbacks, are posted to
 * the main looper, stored, restart a 10-second inactivity timer and reach the Listener. License
 * validity reported by onStatusChanged decides whether resumeScanning starts that timer. A camera
 * switch stops the frame source, then onStateChanged rebuilds the camera from preferences once the
 * old source reports OFF.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.lifecycle.AndroidViewModel
import com.dalvaza.installer.model.data.DataCaptureManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.BelritraUtils
import com.belritra.datacapture.barcode.capture.BarcodeCapture
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSession
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings
import com.belritra.datacapture.barcode.data.Barcode
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelection
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelectionListener
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelectionSession
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelectionSettings
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.capture.DataCaptureContextListener
import com.belritra.datacapture.core.common.ContextStatus
import com.belritra.datacapture.core.common.feedback.Feedback
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.FrameSource
import com.belritra.datacapture.core.source.FrameSourceListener
import com.belritra.datacapture.core.source.FrameSourceState
import com.belritra.datacapture.core.source.TorchState
import com.belritra.datacapture.core.source.VideoResolution
import timber.log.Timber

class BelritraViewModel(application: Application) : AndroidViewModel(application),
    BarcodeCaptureListener, BarcodeSelectionListener,
    DataCaptureContextListener, FrameSourceListener {

    interface Listener {
        @MainThread
        fun onCodeAdded(barcode: Barcode?)

        @MainThread
        fun onStateChanged()

        @MainThread
        fun clearTimeoutOverlay()

        @MainThread
        fun onInactiveTimeout()
    }

    /**
     * Starts false, so resumeScanning does not start the inactivity timer until onStatusChanged
     * reports a valid context status.
     */
    private var isLicenseValid = false

    /**
     * OLD_WAY makes pause and resume toggle barcodeCapture. Any other value toggles
     * barcodeSelection.
     */
    private var scannerType = Constants.ScannerType.OLD_WAY
    private var cameraPosition: CameraPosition? = CameraPosition.WORLD_FACING
    private val dataCaptureManager: DataCaptureManager = DataCaptureManager.CURRENT
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Grows by one entry for each barcode passed to storeAndNotifyNewBarcode, in arrival order.
     */
    private val results = ArrayList<Barcode>()

    /**
     * Set to null by stopCameraPreview, so notifications made after a stop are dropped until
     * resumeFrameSource sets a listener again.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    val barcodeCapture: BarcodeCapture
        get() = dataCaptureManager.barcodeCapture

    val barcodeSelection: BarcodeSelection
        get() = dataCaptureManager.barcodeSelection

    val dataCaptureContext: DataCaptureContext
        get() = dataCaptureManager.dataCaptureContext

    val currentCameraPosition: CameraPosition?
        get() = dataCaptureManager.camera?.position

    val currentScannerType: Constants.ScannerType
        get() = scannerType

    val currentTorchState: TorchState?
        get() = dataCaptureManager.camera?.desiredTorchState

    val isTorchAvailable: Boolean?
        get() = dataCaptureManager.camera?.isTorchAvailable

    private var isInTimeoutState = false
    /**
     * The tick interval equals the total of 10000 ms, so onTick does no work and only onFinish
     * matters. Each new barcode restarts it, so it fires after 10 s without a code while scanning
     * is resumed.
     */
    private val scanTimeoutTimer = object : CountDownTimer(10000, 10000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            isInTimeoutState = true
            notifyInactiveTimeout()
        }
    }

    /**
     * Only the first newly recognized barcode in each update is forwarded. Others in the same
     * update are dropped. Posting to mainHandler moves the storing and the listener call onto the
     * main looper.
     */
    override fun onSessionUpdated(barcodeCapture: BarcodeCapture, session: BarcodeCaptureSession, data: FrameData) {
        if (session.newlyRecognizedBarcodes.isEmpty())
            return

        session.newlyRecognizedBarcodes[0].let { barcode ->
            mainHandler.post { storeAndNotifyNewBarcode(barcode) }
        }
    }

    /**
     * Same path as onSessionUpdated, but for selection mode. frameData is nullable here and is not
     * used.
     */
    override fun onSelectionUpdated(
        barcodeSelection: BarcodeSelection,
        session: BarcodeSelectionSession,
        frameData: FrameData?
    ) {
        if (session.newlySelectedBarcodes.isEmpty())
            return

        session.newlySelectedBarcodes[0].let { barcode ->
            mainHandler.post { storeAndNotifyNewBarcode(barcode) }
        }
    }

    /**
     * The request is ignored without error when there is no camera or the camera has no torch.
     */
    fun setTorchState(torchState: TorchState) {
        if (dataCaptureManager.camera?.isTorchAvailable == true)
            dataCaptureManager.camera?.desiredTorchState = torchState
    }

    fun startFrameSource() {
        if (dataCaptureManager.camera != null)
            dataCaptureManager.camera?.switchToDesiredState(FrameSourceState.ON)
    }

    fun stopFrameSource() {
        if (dataCaptureManager.camera != null)
            dataCaptureManager.camera?.switchToDesiredState(FrameSourceState.OFF)
    }


    fun emitScanSound(){
        feedback.emit()
    }

    private val  feedback: Feedback  = Feedback.defaultFeedback()

    /**
     * Cancelling the timer keeps a paused scanner from raising an inactivity timeout.
     */
    fun pauseScanning() {
        if (scannerType == Constants.ScannerType.OLD_WAY)
            dataCaptureManager.barcodeCapture.isEnabled = false
        else
            dataCaptureManager.barcodeSelection.isEnabled = false
        scanTimeoutTimer.cancel()
    }

    /**
     * Cancelling before starting gives a full 10 s countdown even if the timer was already
     * running.
     */
    fun resumeScanning() {
        isInTimeoutState = false
        if (scannerType == Constants.ScannerType.OLD_WAY)
            dataCaptureManager.barcodeCapture.isEnabled = true
        else
            dataCaptureManager.barcodeSelection.isEnabled = true
        scanTimeoutTimer.cancel()
        if (isLicenseValid)
            scanTimeoutTimer.start()
    }

    /**
     * The listener is attached before scanning and the camera restart, so the first barcode
     * already has a receiver.
     */
    fun resumeFrameSource(listener: Listener?) {
        setListener(listener)
        resumeScanning()
        startFrameSource()
    }

    /**
     * Cancel followed by start resets the countdown to 10000 ms from this barcode.
     */
    private fun storeAndNotifyNewBarcode(barcode: Barcode) {
        results.add(barcode)
        scanTimeoutTimer.cancel()
        scanTimeoutTimer.start()
        notifyCodeAdded(barcode)
    }

    /**
     * Only saves the position and stops the current camera. The new camera is built in
     * onStateChanged when this listener sees the OFF state, and it reads the position back from
     * preferences, not from this field.
     */
    fun setCameraPosition(cameraPosition: CameraPosition) {
        this.cameraPosition = cameraPosition
        PreferencesManager.getInstance(getApplication())?.cameraPosition = cameraPosition
        stopFrameSource()
        dataCaptureManager.camera?.addListener(this)
    }

    /**
     * stopCameraPreview runs first, so the listener is detached and the old camera is off before
     * it is replaced. Selection mode gets a 1.7 zoom factor and full HD on top of the recommended
     * settings. resumeFrameSource then reattaches the listener and starts the new camera.
     */
    fun setCurrentScannerType(scannerType: Constants.ScannerType, listener: Listener?, viewGroup: ViewGroup) {
        Timber.i("Changing scanner type $scannerType")
        stopCameraPreview()
        this.scannerType = scannerType
        BelritraUtils().setupScannerDataViewFullScreen(getApplication(), this, viewGroup)
        val cameraSettings: CameraSettings = BarcodeCapture.createRecommendedCameraSettings()

        if (this.scannerType == Constants.ScannerType.OLD_WAY)
            dataCaptureManager.camera = Camera.getDefaultCamera(cameraSettings)
        else {
            cameraSettings.zoomFactor = 1.7f
            cameraSettings.preferredResolution = VideoResolution.FULL_HD
            dataCaptureManager.camera = Camera.getDefaultCamera(cameraSettings)
        }

        resumeFrameSource(listener)
    }

    /**
     * Any exception during teardown is logged and not rethrown, so callers continue.
     */
    fun stopCameraPreview() {
        try {
            setListener(null)
            pauseScanning()
            stopFrameSource()
        } catch (e: Exception) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    private fun notifyCodeAdded(barcodeResult: Barcode) {
        listener?.onCodeAdded(barcodeResult)
    }

    private fun notifyClearTimeoutOverlay() {
        listener?.clearTimeoutOverlay()
    }

    private fun notifyInactiveTimeout() {
        listener?.onInactiveTimeout()
    }

    /**
     * Must run before scanning, because it registers the capture, selection and context listeners.
     * If no camera position is saved, camera stays null and the frame-source calls do nothing.
     */
    fun initialize(isMicroInverterScanner: Boolean, disableSoundAndVibration : Boolean = false) {
        val captureSettings: BarcodeCaptureSettings = BelritraUtils().getBarcodeCaptureSettings(isMicroInverterScanner)
        val selectionSettings: BarcodeSelectionSettings = BelritraUtils().getBarcodeSelectionSettings()

        dataCaptureManager.barcodeSelection.applySettings(selectionSettings)
        dataCaptureManager.barcodeCapture.applySettings(captureSettings)

        // Feedback(null, null) replaces the success and selection feedback. emitScanSound uses its
        // own separate feedback object.
        if (disableSoundAndVibration) {
            barcodeCapture.feedback.success = Feedback(null, null)
            barcodeSelection.feedback.selection = Feedback(null, null)
        }

        cameraPosition =
            PreferencesManager.getInstance(getApplication())?.cameraPosition
        dataCaptureManager.camera =
            cameraPosition?.let { Camera.getCamera(it) }
        dataCaptureManager.camera?.desiredTorchState = TorchState.OFF
        dataCaptureManager.dataCaptureContext.addListener(this)
        dataCaptureManager.barcodeCapture.addListener(this)
        dataCaptureManager.barcodeSelection.addListener(this)
    }

    /**
     * Acts only on OFF and only when a camera exists. The steps run in this order: build the
     * camera from the saved position, drop a torch request the new camera cannot honor, apply
     * settings, attach the camera to the context, notify, start. Removing this listener from the
     * old source makes it fire once for each setCameraPosition call.
     */
    override fun onStateChanged(frameSource: FrameSource, newState: FrameSourceState) {
        super.onStateChanged(frameSource, newState)
        if (newState == FrameSourceState.OFF) {
            if (dataCaptureManager.camera != null) {
                dataCaptureManager.apply {
                    camera =
                        PreferencesManager.getInstance(getApplication())?.cameraPosition?.let {
                            Camera.getCamera(it)
                        }
                }

                dataCaptureManager.camera?.let {
                    if (it.desiredTorchState == TorchState.ON && !it.isTorchAvailable)
                        dataCaptureManager.camera?.desiredTorchState = TorchState.OFF
                }
                dataCaptureManager.camera?.applySettings(
                    dataCaptureManager.cameraSettings,
                    null
                )
                dataCaptureManager.dataCaptureContext.setFrameSource(dataCaptureManager.camera, null)
                listener?.onStateChanged()
                startFrameSource()
                frameSource.removeListener(this)
            }
        }
    }

    override fun onStatusChanged(dataCaptureContext: DataCaptureContext, contextStatus: ContextStatus) {
        // Only changes in validity pass this check. For example, with the flag false, a first
        // valid status cancels and restarts the timer, clears the timeout overlay and sets the
        // flag. Repeated valid reports then return early and do not restart the timer.
        if(contextStatus.isValid == isLicenseValid) {
            return
        }
        scanTimeoutTimer.cancel()
        isInTimeoutState = false
        notifyClearTimeoutOverlay()
        if (contextStatus.isValid)
            scanTimeoutTimer.start()
        isLicenseValid = contextStatus.isValid
    }

    /**
     * Removes the three listeners added in initialize. The frame-source listener added by
     * setCameraPosition is removed in onStateChanged instead.
     */
    override fun onCleared() {
        barcodeCapture.removeListener(this)
        barcodeSelection.removeListener(this)
        dataCaptureContext.removeListener(this)
        super.onCleared()
    }

    companion object
}
