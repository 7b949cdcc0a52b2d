// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The capture mode that selects barcodes by aiming. Without a valid licence it selects nothing.
package com.belritra.datacapture.barcode.selection.capture;

import com.belritra.datacapture.core.capture.DataCaptureContext;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BarcodeSelection {
    private final DataCaptureContext context;
    private BarcodeSelectionSettings settings;
    private boolean enabled = true;
    private final BarcodeSelectionFeedback feedback = new BarcodeSelectionFeedback();
    private final CopyOnWriteArrayList<BarcodeSelectionListener> listeners = new CopyOnWriteArrayList<>();

    private BarcodeSelection(DataCaptureContext context, BarcodeSelectionSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public static BarcodeSelection forDataCaptureContext(DataCaptureContext context, BarcodeSelectionSettings settings) {
        return new BarcodeSelection(context, settings);
    }

    public DataCaptureContext getDataCaptureContext() {
        return context;
    }

    public BarcodeSelectionSettings getSettings() {
        return settings;
    }

    public void applySettings(BarcodeSelectionSettings settings) {
        this.settings = settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BarcodeSelectionFeedback getFeedback() {
        return feedback;
    }

    public void addListener(BarcodeSelectionListener listener) {
        if (listeners.addIfAbsent(listener)) {
            listener.onObservationStarted(this);
        }
    }

    public void removeListener(BarcodeSelectionListener listener) {
        if (listeners.remove(listener)) {
            listener.onObservationStopped(this);
        }
    }
}
