// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// A length of time.
package com.belritra.datacapture.core.time;

public final class TimeInterval {
    private final long millis;

    private TimeInterval(long millis) {
        this.millis = millis;
    }

    public static TimeInterval millis(long millis) {
        return new TimeInterval(millis);
    }

    public static TimeInterval seconds(float seconds) {
        return new TimeInterval((long) (seconds * 1000));
    }

    public long asMillis() {
        return millis;
    }
}
