// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// A length with its unit.
package com.belritra.datacapture.core.common.geometry;

public final class FloatWithUnit {
    private final float value;
    private final MeasureUnit unit;

    public FloatWithUnit(float value, MeasureUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public float getValue() {
        return value;
    }

    public MeasureUnit getUnit() {
        return unit;
    }
}
