/*
 * Carries a firmware version, its manager and a downstream listener until a call completes. It
 * then hands them with the outcome to
 * EnvoyFirmwareManager$downloadFirmwareRelatedFiles$1.onDownloadFinished.
 */
package com.dalvaza.installer.firmwaredownload;

import com.dalvaza.installer.utils.listeners.CallCompleteListener;

public final class FirmwareVersionCallback implements CallCompleteListener {
    public final EnvoyFirmwareVersion firmwareVersion;
    public final EnvoyFirmwareManager firmwareManager;
    public final CallCompleteListener callback;

    /**
     * The constructor takes callback before firmwareManager, but onDownloadFinished receives the
     * manager before the callback. Match arguments by position, not by order of appearance, when
     * editing.
     */
    public FirmwareVersionCallback(EnvoyFirmwareVersion firmwareVersion, CallCompleteListener callback, EnvoyFirmwareManager firmwareManager) {
        this.firmwareVersion = firmwareVersion;
        this.firmwareManager = firmwareManager;
        this.callback = callback;
    }

    @Override // com.dalvaza.installer.utils.listeners.CallCompleteListener
    public final void onComplete(Boolean bool, Object result) {
        EnvoyFirmwareManager$downloadFirmwareRelatedFiles$1.onDownloadFinished(this.firmwareVersion, this.firmwareManager, this.callback, bool, result);
    }
}
