// Stand-in for the barcode-scanning camera classes of com.code.barcodescan (a copy of the ML Kit
// showcase that is only partly in the tree; ML Kit is not served here):
// the size, rotation and facing of one preview frame.
package com.code.barcodescan.camera;

public class FrameMetadata {
    public final int width;
    public final int height;
    public final int rotation;
    public final int cameraFacing;

    public FrameMetadata(int width, int height, int rotation, int cameraFacing) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.cameraFacing = cameraFacing;
    }
}
