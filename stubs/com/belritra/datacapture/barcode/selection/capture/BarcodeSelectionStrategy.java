// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// How the aimer picks a code.
package com.belritra.datacapture.barcode.selection.capture;

public interface BarcodeSelectionStrategy {
}
