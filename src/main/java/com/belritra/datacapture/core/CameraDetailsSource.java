/*
 * Supplies camera descriptions as an iterable of CameraDetails.
 */
package com.belritra.datacapture.core;

public interface CameraDetailsSource {
    Iterable<CameraDetails> getCameraDetails();
}
