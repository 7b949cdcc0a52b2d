/*
 * Supplies CameraInfo objects for the cameras it knows of.
 */
package com.belritra.datacapture.core;

public interface CameraInfoSource {
    Iterable<CameraInfo> getCameraInfos();
}
