// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The zoom and resolution asked of a camera.
package com.belritra.datacapture.core.source;

public final class CameraSettings {
    private float zoomFactor = 1f;
    private VideoResolution preferredResolution = VideoResolution.AUTO;

    public CameraSettings() {
    }

    public CameraSettings(CameraSettings other) {
        this.zoomFactor = other.zoomFactor;
        this.preferredResolution = other.preferredResolution;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public VideoResolution getPreferredResolution() {
        return preferredResolution;
    }

    public void setPreferredResolution(VideoResolution preferredResolution) {
        this.preferredResolution = preferredResolution;
    }
}
