// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The feedback barcode capture gives on a successful read.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.common.feedback.Feedback;

public final class BarcodeCaptureFeedback {
    private Feedback success = Feedback.defaultFeedback();

    public Feedback getSuccess() {
        return success;
    }

    public void setSuccess(Feedback success) {
        this.success = success;
    }
}
