// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// Told when a frame source changes state.
package com.belritra.datacapture.core.source;

public interface FrameSourceListener {
    default void onStateChanged(FrameSource frameSource, FrameSourceState newState) {
    }

    default void onObservationStarted(FrameSource frameSource) {
    }

    default void onObservationStopped(FrameSource frameSource) {
    }
}
