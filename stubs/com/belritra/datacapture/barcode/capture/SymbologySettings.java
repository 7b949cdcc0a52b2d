// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The settings of one symbology.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Symbology;

public final class SymbologySettings {
    private final Symbology symbology;
    private boolean enabled;
    private boolean colorInvertedEnabled;

    public SymbologySettings(Symbology symbology) {
        this.symbology = symbology;
    }

    public Symbology getSymbology() {
        return symbology;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isColorInvertedEnabled() {
        return colorInvertedEnabled;
    }

    public void setColorInvertedEnabled(boolean enabled) {
        this.colorInvertedEnabled = enabled;
    }
}
