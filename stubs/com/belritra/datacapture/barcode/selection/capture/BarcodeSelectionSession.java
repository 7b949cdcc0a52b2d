// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The codes barcode selection selected in the last frame.
package com.belritra.datacapture.barcode.selection.capture;

import com.belritra.datacapture.barcode.data.Barcode;

import java.util.Collections;
import java.util.List;

public final class BarcodeSelectionSession {
    private final List<Barcode> newlySelectedBarcodes;

    public BarcodeSelectionSession(List<Barcode> newlySelectedBarcodes) {
        this.newlySelectedBarcodes = Collections.unmodifiableList(newlySelectedBarcodes);
    }

    public List<Barcode> getNewlySelectedBarcodes() {
        return newlySelectedBarcodes;
    }
}
