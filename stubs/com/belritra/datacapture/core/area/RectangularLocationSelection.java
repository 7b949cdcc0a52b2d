// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// A centred rectangle of the frame in which codes are read.
package com.belritra.datacapture.core.area;

import com.belritra.datacapture.core.common.geometry.FloatWithUnit;

public final class RectangularLocationSelection implements LocationSelection {
    private final FloatWithUnit width;
    private final float heightToWidthAspectRatio;

    private RectangularLocationSelection(FloatWithUnit width, float heightToWidthAspectRatio) {
        this.width = width;
        this.heightToWidthAspectRatio = heightToWidthAspectRatio;
    }

    public static RectangularLocationSelection withWidthAndAspectRatio(FloatWithUnit width, float heightToWidthAspectRatio) {
        return new RectangularLocationSelection(width, heightToWidthAspectRatio);
    }

    public FloatWithUnit getWidth() {
        return width;
    }

    public float getHeightToWidthAspectRatio() {
        return heightToWidthAspectRatio;
    }
}
