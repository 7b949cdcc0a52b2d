/*
 * Lets one CallCompleteListener class serve two completion handlers, chosen by mode. target
 * carries whatever the chosen handler needs.
 */
package com.dalvaza.installer.firmwaredownload;

import com.dalvaza.installer.utils.listeners.CallCompleteListener;

public final class FirmwareCallbackRouter implements CallCompleteListener {
    /* selects the handler: 0 forwards to a listener, anything else to the firmware manager */
    public final int mode;
    /**
     * Must be a CallCompleteListener when mode is 0 and an EnvoyFirmwareManager otherwise. A
     * mismatch only shows up as a ClassCastException when onComplete runs, not at construction.
     */
    public final Object target;

    public FirmwareCallbackRouter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // com.dalvaza.installer.utils.listeners.CallCompleteListener
    public final void onComplete(Boolean bool, Object result) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                EnvoyFirmwareManager$upgradeFirmware$2.notifyCompletion((CallCompleteListener) obj, bool, result);
                return;
            default:
                // result is cast to FirmwareVersions here. Any call that reports to a router with
                // a nonzero mode must deliver that type or null.
                EnvoyFirmwareManager.handleUpgradeCheckResult((EnvoyFirmwareManager) obj, bool, (FirmwareVersions) result);
                return;
        }
    }
}
