/*
 * Holds what one firmware file download step needs and, when the call completes, passes all of it
 * with the outcome to EnvoyFirmwareManager$downloadFirmwareRelatedFiles$1.onUpgradeFilesReady.
 * Every value is fixed at construction, and onComplete adds only the result.
 */
package com.dalvaza.installer.firmwaredownload;

import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;

import java.util.HashMap;

public final class DownloadFilesCallback implements CallCompleteListener {
    public final EnvoyFirmwareManager firmwareManager;
    public final EnvoyFirmwareVersion firmwareVersion;
    public final EnvoyUpgradeFilesResponse filesResponse;
    /**
     * A raw HashMap that this class never reads. Its key and value types are set only by
     * onUpgradeFilesReady.
     */
    public final HashMap fileMap;
    public final CallCompleteListener callback;

    /**
     * The parameter order differs from the forwarding order: callback comes before fileMap here,
     * while onUpgradeFilesReady receives fileMap before callback. Match arguments by position when
     * changing either signature.
     */
    public DownloadFilesCallback(EnvoyFirmwareManager firmwareManager, EnvoyFirmwareVersion firmwareVersion, EnvoyUpgradeFilesResponse filesResponse, CallCompleteListener callback, HashMap fileMap) {
        this.firmwareManager = firmwareManager;
        this.firmwareVersion = firmwareVersion;
        this.filesResponse = filesResponse;
        this.fileMap = fileMap;
        this.callback = callback;
    }

    @Override // com.dalvaza.installer.utils.listeners.CallCompleteListener
    public final void onComplete(Boolean bool, Object result) {
        // bool and result from the finished call are appended after the stored values. This class
        // does no checking of either before forwarding them.
        EnvoyFirmwareManager$downloadFirmwareRelatedFiles$1.onUpgradeFilesReady(this.firmwareManager, this.firmwareVersion, this.filesResponse, this.fileMap, this.callback, bool, result);
    }
}
