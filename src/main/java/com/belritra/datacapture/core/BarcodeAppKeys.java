/*
 * Holds one vendor-specific camera2 capture request key that takes an Integer value, reached
 * through the shared instance's getBarcodeAppKey().
 */
package com.belritra.datacapture.core;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

public final class BarcodeAppKeys {
    public static final BarcodeAppKeys instance = new BarcodeAppKeys();

    /**
     * Built from a fixed vendor key name; the annotation marks it for API level 29 (Q) and up.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private static final CaptureRequest.Key<Integer> barcodeAppKey =
            new CaptureRequest.Key<>("samsung.android.control.setBarcodeApp", Integer.TYPE);

    private BarcodeAppKeys() {
        super();
    }

    public final CaptureRequest.Key<Integer> getBarcodeAppKey() {
        return barcodeAppKey;
    }
}
