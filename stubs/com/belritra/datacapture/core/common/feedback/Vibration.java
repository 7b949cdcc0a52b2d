// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// A vibration played as feedback, with its length.
package com.belritra.datacapture.core.common.feedback;

public final class Vibration {
    private final long durationMillis;

    public Vibration(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public static Vibration defaultVibration() {
        return new Vibration(100);
    }

    public long getDurationMillis() {
        return durationMillis;
    }
}
