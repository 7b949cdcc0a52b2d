/*
 * Builds one shared barcode-scanning setup: a data capture context keyed with a license from the
 * app config, the default camera as its frame source, and a selection mode and a capture mode that
 * are both bound to that context. The private constructor and the eager CURRENT field in the
 * companion make a single instance, which is built when the companion is first used.
 */
package com.dalvaza.installer.model.data

import com.belritra.datacapture.barcode.capture.BarcodeCapture
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelection
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelectionSettings
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.source.Camera
import com.belritra.datacapture.core.source.CameraSettings

/**
 * DataCaptureManager class provides data capture context to scan the qr or bar code
 */
class DataCaptureManager private constructor() {
    val dataCaptureContext: DataCaptureContext = DataCaptureContext.forLicenseKey(BELRITRA_LICENSE_KEY)
    val cameraSettings: CameraSettings = BarcodeCapture.createRecommendedCameraSettings()
    /**
     * Built from cameraSettings, so it must stay declared after that field; it may be null, and
     * init turns that case into an exception.
     */
    var camera: Camera? = Camera.getDefaultCamera(cameraSettings)
    val barcodeSelection: BarcodeSelection
    val barcodeCapture: BarcodeCapture

    init {
        if (camera != null) {
            dataCaptureContext.setFrameSource(camera!!)
        } else {
            // Throwing here makes the creation of CURRENT fail, so no instance ever exists without
            // a frame source.
            throw IllegalStateException("Sample depends on a camera, which failed to initialize.")
        }

        barcodeSelection = BarcodeSelection.forDataCaptureContext(dataCaptureContext,
                BarcodeSelectionSettings())

        barcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext,
                BarcodeCaptureSettings())
    }

    companion object {
        /**
         * Falls back to an empty string when any link in the config chain is null.
         */
        private val BELRITRA_LICENSE_KEY : String = ITKAppConfig.INSTANCE?.belritraAppKey?.androidKey?:""
        val CURRENT = DataCaptureManager()
    }
}
