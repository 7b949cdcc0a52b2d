// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The overlay of barcode capture: it draws the viewfinder over the preview.
package com.belritra.datacapture.barcode.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.core.ui.DataCaptureOverlay;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.viewfinder.Viewfinder;

public final class BarcodeCaptureOverlay extends View implements DataCaptureOverlay {
    private final BarcodeCapture barcodeCapture;
    private Viewfinder viewfinder;

    private BarcodeCaptureOverlay(Context context, BarcodeCapture barcodeCapture) {
        super(context);
        this.barcodeCapture = barcodeCapture;
    }

    /** Creates the overlay and adds it to the view when one is given. */
    public static BarcodeCaptureOverlay newInstance(BarcodeCapture barcodeCapture, DataCaptureView view) {
        if (view == null) {
            throw new IllegalArgumentException("A data capture view is needed for the overlay's context");
        }
        BarcodeCaptureOverlay overlay = new BarcodeCaptureOverlay(view.getContext(), barcodeCapture);
        view.addOverlay(overlay);
        return overlay;
    }

    public BarcodeCapture getBarcodeCapture() {
        return barcodeCapture;
    }

    public Viewfinder getViewfinder() {
        return viewfinder;
    }

    public void setViewfinder(Viewfinder viewfinder) {
        this.viewfinder = viewfinder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewfinder != null) {
            viewfinder.draw(canvas, getWidth(), getHeight());
        }
    }
}
