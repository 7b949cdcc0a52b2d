// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// A beep played as feedback, with its length.
package com.belritra.datacapture.core.common.feedback;

public final class Sound {
    private final int durationMillis;

    public Sound(int durationMillis) {
        this.durationMillis = durationMillis;
    }

    public static Sound defaultSound() {
        return new Sound(150);
    }

    public int getDurationMillis() {
        return durationMillis;
    }
}
