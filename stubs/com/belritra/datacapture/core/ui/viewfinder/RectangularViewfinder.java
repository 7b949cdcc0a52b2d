// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// A centred rectangle drawn over the preview.
package com.belritra.datacapture.core.ui.viewfinder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class RectangularViewfinder implements Viewfinder {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectangularViewfinder() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        float w = width * 0.8f;
        float h = Math.min(height * 0.8f, w * 0.6f);
        canvas.drawRect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2, paint);
    }
}
