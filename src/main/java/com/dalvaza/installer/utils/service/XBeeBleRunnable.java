/*
 * Defers one of two XBee BLE manager actions as a Runnable. actionId 0 retries sending link keys,
 * and any other id runs the stop-scan step. Both actions receive only the stored manager.
 */
package com.dalvaza.installer.utils.service;

public final class XBeeBleRunnable implements Runnable {
    public final int actionId;
    public final XBeeBLEManager manager;

    public XBeeBleRunnable(XBeeBLEManager xBeeBLEManager, int i) {
        this.actionId = i;
        this.manager = xBeeBLEManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.actionId;
        XBeeBLEManager xBeeBLEManager = this.manager;
        // An id other than 0, including out-of-range values, falls through to the stop-scan call.
        switch (i) {
            case 0:
                XBeeBLEManager$sendLinkKeysToEnsemble$1$6.retrySendLinkKeys(xBeeBLEManager);
                return;
            default:
                XBeeBLEManager.runStopScanRunnable(xBeeBLEManager);
                return;
        }
    }
}
