// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The context that ties a frame source to the capture modes. The licence key decides its status;
// this stand-in knows no valid key, so the status is always invalid (missing or invalid key) and
// the modes recognise nothing.
package com.belritra.datacapture.core.capture;

import android.os.Handler;
import android.os.Looper;

import com.belritra.datacapture.core.common.ContextStatus;
import com.belritra.datacapture.core.source.FrameSource;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class DataCaptureContext {
    public static final int LICENSE_KEY_MISSING = 0x0401;
    public static final int LICENSE_KEY_INVALID = 0x0402;

    private final String licenseKey;
    private final ContextStatus status;
    private final CopyOnWriteArrayList<DataCaptureContextListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameSource frameSource;

    private DataCaptureContext(String licenseKey) {
        this.licenseKey = licenseKey;
        if (licenseKey == null || licenseKey.isEmpty()) {
            status = new ContextStatus(LICENSE_KEY_MISSING, "The license key is missing.", false);
        } else {
            status = new ContextStatus(LICENSE_KEY_INVALID, "The license key is invalid.", false);
        }
    }

    public static DataCaptureContext forLicenseKey(String licenseKey) {
        return new DataCaptureContext(licenseKey);
    }

    public ContextStatus getStatus() {
        return status;
    }

    /** Whether the licence lets the capture modes recognise codes. */
    public boolean isLicenseValid() {
        return status.isValid();
    }

    public FrameSource getFrameSource() {
        return frameSource;
    }

    public void setFrameSource(FrameSource source) {
        setFrameSource(source, null);
    }

    public void setFrameSource(FrameSource source, Consumer<Boolean> whenDone) {
        frameSource = source;
        for (DataCaptureContextListener listener : listeners) {
            listener.onFrameSourceChanged(this, source);
        }
        if (whenDone != null) {
            whenDone.accept(true);
        }
    }

    /** Adds a listener; it is told the current status right after. */
    public void addListener(DataCaptureContextListener listener) {
        if (listeners.addIfAbsent(listener)) {
            listener.onObservationStarted(this);
            mainHandler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onStatusChanged(this, status);
                }
            });
        }
    }

    public void removeListener(DataCaptureContextListener listener) {
        if (listeners.remove(listener)) {
            listener.onObservationStopped(this);
        }
    }
}
