/*
 * Configures a barcode scanning library and places a full-screen camera preview in a container.
 * There are two scanning modes. Capture mode uses settings from getBarcodeCaptureSettings and
 * shows a capture overlay with a rectangular viewfinder. Selection mode uses settings from
 * getBarcodeSelectionSettings, selects through the aimer and shows an overlay with hints. Both
 * modes enable the same seven symbologies and report a repeated code at most once per second.
 * setupScannerDataViewFullScreen picks the mode from the view model's currentScannerType, and it
 * relies on the view model already holding the data capture context and the matching capture or
 * selection object.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.view.ViewGroup
import com.dalvaza.installer.view.systems.daltenor.scan.BelritraViewModel
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings
import com.belritra.datacapture.barcode.capture.SymbologySettings
import com.belritra.datacapture.barcode.data.Symbology
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelectionAimerSelection
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelectionAutoSelectionStrategy
import com.belritra.datacapture.barcode.selection.capture.BarcodeSelectionSettings
import com.belritra.datacapture.barcode.selection.ui.overlay.BarcodeSelectionBasicOverlay
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay
import com.belritra.datacapture.core.area.RectangularLocationSelection
import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.time.TimeInterval
import com.belritra.datacapture.core.ui.DataCaptureView
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder

class BelritraUtils {
    /**
     * Enables the symbology and turns on colour-inverted reading for it. It changes the passed
     * settings object in place and returns that same object; the callers here ignore the return
     * value.
     */
    private fun setSymbologySettings(
        barcodeSelectionSettings: BarcodeSelectionSettings, symbology: Symbology
    ): BarcodeSelectionSettings {
        val symbologySettings: SymbologySettings =
            barcodeSelectionSettings.getSymbologySettings(symbology)
        symbologySettings.isColorInvertedEnabled = true
        symbologySettings.isEnabled = true
        return barcodeSelectionSettings
    }

    private fun setupDataCaptureViewFullScreen(
        context: Context,
        viewModel: BelritraViewModel, viewGroup: ViewGroup
    ) {
        val dataCaptureView = DataCaptureView.newInstance(context, viewModel.dataCaptureContext)
        // The overlay is created only so that it attaches to dataCaptureView. The returned overlay
        // is not kept; it is only given a rectangular viewfinder.
        BarcodeCaptureOverlay.newInstance(viewModel.barcodeCapture, dataCaptureView)
            .viewfinder = RectangularViewfinder()
        viewGroup.addView(dataCaptureView)
    }

    private fun setupDataSelectionViewFullScreen(
        context: Context,
        viewModel: BelritraViewModel, viewGroup: ViewGroup
    ) {
        val dataCaptureView = DataCaptureView.newInstance(context, viewModel.dataCaptureContext)
        BarcodeSelectionBasicOverlay.newInstance(viewModel.barcodeSelection, dataCaptureView)
            .shouldShowHints = true
        viewGroup.addView(dataCaptureView)
    }

    /**
     * The scan area is 80% of the view width, and the second argument is its height-to-width
     * ratio. Example: on a 1000 px wide view the area is 800 px wide, and 240 px tall when the
     * flag is true (0.3) or 560 px tall when it is false (0.7).
     */
    fun getBarcodeCaptureSettings(isMIcroInverterScanning: Boolean): BarcodeCaptureSettings {

        val settings = BarcodeCaptureSettings()
        settings.enableSymbology(Symbology.EAN13_UPCA, true)
        settings.enableSymbology(Symbology.EAN8, true)
        settings.enableSymbology(Symbology.UPCE, true)
        settings.enableSymbology(Symbology.QR, true)
        settings.enableSymbology(Symbology.CODE39, true)
        settings.enableSymbology(Symbology.CODE128, true)
        settings.enableSymbology(Symbology.INTERLEAVED_TWO_OF_FIVE, true)
        // Within 1000 ms, a repeat of the same code is reported only once.
        settings.codeDuplicateFilter = TimeInterval.millis(1000)
        settings.setLocationSelection(
            RectangularLocationSelection.withWidthAndAspectRatio(
                FloatWithUnit(0.8f, MeasureUnit.FRACTION),
                if (isMIcroInverterScanning) 0.3f else 0.7f
            )
        )
        return settings
    }

    fun getBarcodeSelectionSettings(): BarcodeSelectionSettings {
        val settings = BarcodeSelectionSettings()
        setSymbologySettings(settings, Symbology.EAN13_UPCA)
        setSymbologySettings(settings, Symbology.EAN8)
        setSymbologySettings(settings, Symbology.UPCE)
        setSymbologySettings(settings, Symbology.QR)
        setSymbologySettings(settings, Symbology.CODE39)
        setSymbologySettings(settings, Symbology.CODE128)
        setSymbologySettings(settings, Symbology.INTERLEAVED_TWO_OF_FIVE)
        settings.codeDuplicateFilter = TimeInterval.millis(1000)
        // The code is selected through the aimer using the automatic selection strategy.
        val selectionType = BarcodeSelectionAimerSelection()
        selectionType.selectionStrategy = BarcodeSelectionAutoSelectionStrategy()
        settings.setSelectionType(selectionType)
        return settings
    }

    fun setupScannerDataViewFullScreen(
        context: Context,
        viewModel: BelritraViewModel, viewGroup: ViewGroup
    ) {
        // Clearing the container first keeps repeated calls, such as a switch of scanner type,
        // from stacking several previews on top of each other.
        viewGroup.removeAllViews()
        // Only OLD_WAY uses capture mode; every other scanner type uses selection mode.
        if (viewModel.currentScannerType == Constants.ScannerType.OLD_WAY) {
            setupDataCaptureViewFullScreen(context, viewModel, viewGroup)
        } else {
            setupDataSelectionViewFullScreen(context, viewModel, viewGroup)
        }
    }
}
