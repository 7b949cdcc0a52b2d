// Stand-in for the barcode-scanning camera classes of com.code.barcodescan (a copy of the ML Kit
// showcase that is only partly in the tree; ML Kit is not served here):
// the state of the scanning workflow and the codes read, shared by the screen and the processor.
package com.code.barcodescan.camera;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class WorkflowModel extends AndroidViewModel {

    public enum WorkflowState {
        NOT_STARTED,
        DETECTING,
        DETECTED,
        CONFIRMING,
        CONFIRMED,
        SEARCHING,
        SEARCHED
    }

    private final MutableLiveData<WorkflowState> workflowState = new MutableLiveData<>();
    /** Every code read, as read. */
    private final MutableLiveData<String> scannedBarcode = new MutableLiveData<>();
    /** The value the screen's verifier accepted. */
    private final MutableLiveData<String> verifiedBarcode = new MutableLiveData<>();
    private boolean isCameraLive = false;
    private boolean graphicOverlayOff = false;

    public WorkflowModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<WorkflowState> getWorkflowState() {
        return workflowState;
    }

    public MutableLiveData<String> getScannedBarcode() {
        return scannedBarcode;
    }

    public MutableLiveData<String> getVerifiedBarcode() {
        return verifiedBarcode;
    }

    public void setWorkflowState(WorkflowState state) {
        workflowState.setValue(state);
    }

    public void markCameraLive() {
        isCameraLive = true;
    }

    public boolean isCameraLive() {
        return isCameraLive;
    }

    public void setCameraLive(boolean live) {
        isCameraLive = live;
    }

    /** True hides the scanning frame drawn over the preview. */
    public void turnoffGraphicOverlay(boolean off) {
        graphicOverlayOff = off;
    }

    public boolean isGraphicOverlayOff() {
        return graphicOverlayOff;
    }
}
