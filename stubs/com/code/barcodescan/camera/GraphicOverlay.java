// Stand-in for the barcode-scanning camera classes of com.code.barcodescan (a copy of the ML Kit
// showcase that is only partly in the tree; ML Kit is not served here):
// the view over the camera preview; it draws the scanning frame while one is shown.
package com.code.barcodescan.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GraphicOverlay extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showFrame = false;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
    }

    public void setShowFrame(boolean show) {
        if (showFrame != show) {
            showFrame = show;
            postInvalidate();
        }
    }

    /** The scanning frame: centred, 80% of the width and 40% of the height. */
    public RectF getFrameRect() {
        float w = getWidth() * 0.8f;
        float h = getHeight() * 0.4f;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showFrame) {
            float r = 8f * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(getFrameRect(), r, r, paint);
        }
    }
}
