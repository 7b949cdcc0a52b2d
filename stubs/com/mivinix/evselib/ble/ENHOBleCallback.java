// Stand-in for a missing class of the EVSE library com.mivinix.evselib (a renamed outside library
// that is only partly in the tree):
// a one-shot callback of a BLE step (as ENHOCallback is for the library's other steps): the first
// success or failure consumes it, a later answer throws.
package com.mivinix.evselib.ble;

public class ENHOBleCallback {
    private boolean isProcessed = false;

    public void onSuccess(Object obj) throws ENHOBleCallbackException {
        if (isProcessed) {
            throw new ENHOBleCallbackException();
        }
        isProcessed = true;
    }

    public void onFailure(Object obj) throws ENHOBleCallbackException {
        if (isProcessed) {
            throw new ENHOBleCallbackException();
        }
        isProcessed = true;
    }
}
