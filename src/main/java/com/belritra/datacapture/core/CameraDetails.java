/*
 * Describes a camera by a string id plus an integer width and height.
 */
package com.belritra.datacapture.core;

public interface CameraDetails {
    String getId();

    int getWidth();

    int getHeight();
}
