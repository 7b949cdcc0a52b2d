/*
 * Defers one of three dialog actions as a Runnable. The untyped target is cast according to
 * actionId when run executes. Id 0 retries the CAN scan device-list refresh, id 1 runs a
 * refresh-button countdown on a View, and any other id runs an Encharge raw-data fetch.
 */
package com.dalvaza.installer.view.custom;

import android.view.View;

public final class DialogActionRunnable implements Runnable {
    public final int actionId;
    public final Object target;

    public DialogActionRunnable(Object obj, int i) {
        this.actionId = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The target must match its case's type, otherwise the cast throws ClassCastException on
        // the thread that runs this.
        switch (this.actionId) {
            case 0:
                CANScanDialog$startRefreshDeviceList$1.onRetryRefresh((CANScanDialog) this.target);
                return;
            case 1:
                AdvancedAutoScanDialog.startRefreshButtonCountdownLambda((View) this.target);
                return;
            default:
                EnchargeStatusFunctionValidationDialog.runEnchargeRawFetchRunnableLambda((EnchargeStatusFunctionValidationDialog) this.target);
                return;
        }
    }
}
