// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// Told when the context's status or frame source changes.
package com.belritra.datacapture.core.capture;

import com.belritra.datacapture.core.common.ContextStatus;
import com.belritra.datacapture.core.source.FrameSource;

public interface DataCaptureContextListener {
    default void onStatusChanged(DataCaptureContext dataCaptureContext, ContextStatus contextStatus) {
    }

    default void onFrameSourceChanged(DataCaptureContext dataCaptureContext, FrameSource frameSource) {
    }

    default void onObservationStarted(DataCaptureContext dataCaptureContext) {
    }

    default void onObservationStopped(DataCaptureContext dataCaptureContext) {
    }
}
