/*
 * Read-only camera facts: facing, orientation, numeric id and name.
 */
package com.belritra.datacapture.core;

public interface CameraInfo {
    boolean isFrontFacing();

    int getOrientation();

    int getCameraId();

    String getName();
}
