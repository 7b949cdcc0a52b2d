/*
 * Holds a preview size and an optional picture size, both converted to Play services Size; picture
 * stays null when no picture size is given.
 */
package com.code.barcodescan.camera;

import android.hardware.Camera;

import com.google.android.gms.common.images.Size;

public final class CameraSizePair {

    public final Size preview;
    public final Size picture;

    public CameraSizePair(Camera.Size previewSize, Camera.Size pictureSize) {
        this.preview = new Size(previewSize.width, previewSize.height);
        this.picture = pictureSize != null ? new Size(pictureSize.width, pictureSize.height) : null;
    }
}
