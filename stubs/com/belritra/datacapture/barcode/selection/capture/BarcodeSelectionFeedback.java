// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The feedback barcode selection gives when a code is selected.
package com.belritra.datacapture.barcode.selection.capture;

import com.belritra.datacapture.core.common.feedback.Feedback;

public final class BarcodeSelectionFeedback {
    private Feedback selection = Feedback.defaultFeedback();

    public Feedback getSelection() {
        return selection;
    }

    public void setSelection(Feedback selection) {
        this.selection = selection;
    }
}
