// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The overlay of barcode selection: the aimer, and a hint on how to select when hints are shown.
package com.belritra.datacapture.barcode.selection.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belritra.datacapture.barcode.selection.capture.BarcodeSelection;
import com.belritra.datacapture.core.ui.DataCaptureOverlay;
import com.belritra.datacapture.core.ui.DataCaptureView;

public final class BarcodeSelectionBasicOverlay extends View implements DataCaptureOverlay {
    private final BarcodeSelection barcodeSelection;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean shouldShowHints = true;

    private BarcodeSelectionBasicOverlay(Context context, BarcodeSelection barcodeSelection) {
        super(context);
        this.barcodeSelection = barcodeSelection;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f);
        paint.setTextSize(14f * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Creates the overlay and adds it to the view. */
    public static BarcodeSelectionBasicOverlay newInstance(BarcodeSelection barcodeSelection, DataCaptureView view) {
        if (view == null) {
            throw new IllegalArgumentException("A data capture view is needed for the overlay's context");
        }
        BarcodeSelectionBasicOverlay overlay = new BarcodeSelectionBasicOverlay(view.getContext(), barcodeSelection);
        view.addOverlay(overlay);
        return overlay;
    }

    public BarcodeSelection getBarcodeSelection() {
        return barcodeSelection;
    }

    public boolean getShouldShowHints() {
        return shouldShowHints;
    }

    public void setShouldShowHints(boolean show) {
        shouldShowHints = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = 12f * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r, paint);
        if (shouldShowHints) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText("Aim at a barcode to select it", cx, cy + 4 * r, paint);
        }
    }
}
