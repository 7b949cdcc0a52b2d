// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The barcode symbologies the app enables.
package com.belritra.datacapture.barcode.data;

public enum Symbology {
    EAN13_UPCA,
    EAN8,
    UPCE,
    QR,
    CODE39,
    CODE128,
    INTERLEAVED_TWO_OF_FIVE
}
