// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// A rectangle given by its origin and size.
package com.belritra.datacapture.core.common.geometry;

public final class Rect {
    private final Point origin;
    private final Size2 size;

    public Rect(Point origin, Size2 size) {
        this.origin = origin;
        this.size = size;
    }

    public Point getOrigin() {
        return origin;
    }

    public Size2 getSize() {
        return size;
    }
}
