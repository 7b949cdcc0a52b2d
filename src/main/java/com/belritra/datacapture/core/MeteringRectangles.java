package com.belritra.datacapture.core;

import android.hardware.camera2.params.MeteringRectangle;

import com.belritra.datacapture.core.common.geometry.Rect;

public final class MeteringRectangles {

    /**
     * INTERNAL USE ONLY. Maps a relative {@link com.belritra.datacapture.core.common.geometry.Rect}
     * to a {@link MeteringRectangle} in the coordinates of the given preview rectangle.
     *
     * @param rect         The rectangle to convert.
     * @param previewRect  The coordinates of the preview we're mapping to.
     * @return A new instance of a {@link MeteringRectangle} in the preview coordinate system.
     */
    public static final MeteringRectangle toMeteringRectangle(Rect rect, android.graphics.Rect previewRect) {
        // rect is relative, 0..1 of the preview; e.g. origin 0.25 on width 400 gives x=100.
        int previewWidth = previewRect.width();
        int previewHeight = previewRect.height();

        float rectX = rect.getOrigin().getX() * previewWidth;
        float rectY = rect.getOrigin().getY() * previewHeight;
        float rectWidth = rect.getSize().getWidth() * previewWidth;
        float rectHeight = rect.getSize().getHeight() * previewHeight;

        // Casting truncates toward zero, so fractional pixels are dropped.
        int x = (int) rectX;
        int y = (int) rectY;
        int width = (int) rectWidth;
        int height = (int) rectHeight;

        // move a rectangle starting at the preview's left or top edge one pixel inwards
        if (x == 0) {
            x += 1;
            width -= 1;
        }
        if (y == 0) {
            y += 1;
            height -= 1;
        }

        // shrink a rectangle reaching the preview's right or bottom edge by one pixel
        if (x + width == previewRect.width()) {
            width -= 1;
        }
        if (y + height == previewRect.height()) {
            height -= 1;
        }
        return new MeteringRectangle(x, y, width, height, MeteringRectangle.METERING_WEIGHT_MAX);
    }
}
