// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// One camera frame handed to the listeners of a capture mode.
package com.belritra.datacapture.core.data;

public interface FrameData {
    int getOrientation();
}
