// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// Codes are selected by aiming at them.
package com.belritra.datacapture.barcode.selection.capture;

public final class BarcodeSelectionAimerSelection implements BarcodeSelectionType {
    private BarcodeSelectionStrategy selectionStrategy = new BarcodeSelectionAutoSelectionStrategy();

    public BarcodeSelectionStrategy getSelectionStrategy() {
        return selectionStrategy;
    }

    public void setSelectionStrategy(BarcodeSelectionStrategy strategy) {
        selectionStrategy = strategy;
    }
}
