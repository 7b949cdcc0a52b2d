// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The capture mode that reads barcodes in the context's frames. Without a valid licence it reads
// nothing.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.VideoResolution;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BarcodeCapture {
    private final DataCaptureContext context;
    private BarcodeCaptureSettings settings;
    private boolean enabled = true;
    private final BarcodeCaptureFeedback feedback = new BarcodeCaptureFeedback();
    private final CopyOnWriteArrayList<BarcodeCaptureListener> listeners = new CopyOnWriteArrayList<>();

    private BarcodeCapture(DataCaptureContext context, BarcodeCaptureSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public static BarcodeCapture forDataCaptureContext(DataCaptureContext context, BarcodeCaptureSettings settings) {
        return new BarcodeCapture(context, settings);
    }

    /** Camera settings suited to barcode capture: full HD preview, no zoom. */
    public static CameraSettings createRecommendedCameraSettings() {
        CameraSettings settings = new CameraSettings();
        settings.setPreferredResolution(VideoResolution.FULL_HD);
        return settings;
    }

    public DataCaptureContext getDataCaptureContext() {
        return context;
    }

    public BarcodeCaptureSettings getSettings() {
        return settings;
    }

    public void applySettings(BarcodeCaptureSettings settings) {
        this.settings = settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BarcodeCaptureFeedback getFeedback() {
        return feedback;
    }

    public void addListener(BarcodeCaptureListener listener) {
        if (listeners.addIfAbsent(listener)) {
            listener.onObservationStarted(this);
        }
    }

    public void removeListener(BarcodeCaptureListener listener) {
        if (listeners.remove(listener)) {
            listener.onObservationStopped(this);
        }
    }
}
