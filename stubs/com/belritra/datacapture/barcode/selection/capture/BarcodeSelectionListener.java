// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// Told of barcode selection's results.
package com.belritra.datacapture.barcode.selection.capture;

import com.belritra.datacapture.core.data.FrameData;

public interface BarcodeSelectionListener {
    default void onSelectionUpdated(BarcodeSelection barcodeSelection, BarcodeSelectionSession session, FrameData frameData) {
    }

    default void onSessionUpdated(BarcodeSelection barcodeSelection, BarcodeSelectionSession session, FrameData frameData) {
    }

    default void onObservationStarted(BarcodeSelection barcodeSelection) {
    }

    default void onObservationStopped(BarcodeSelection barcodeSelection) {
    }
}
