/*
 * Lists the device's cameras through the legacy android.hardware.Camera API. Each camera is
 * wrapped in a CameraInfoImpl, with its index as the string id. One shared instance serves all
 * callers, and each call builds a new list.
 */
package com.belritra.datacapture.core;

import android.hardware.Camera;

import java.util.ArrayList;

final class CameraInfoProvider implements CameraInfoSource {

    public static final CameraInfoProvider instance = new CameraInfoProvider();

    @Override
    public final Iterable<CameraInfo> getCameraInfos() {
        int numberOfCameras = Camera.getNumberOfCameras();

        ArrayList<CameraInfo> cameras = new ArrayList<>();

        // With zero cameras the do-while is skipped and an empty list is returned.
        if (numberOfCameras > 0) {
            int i = 0;
            do {
                try {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);
                    cameras.add(new CameraInfoImpl(Integer.toString(i), cameraInfo));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                i += 1;
            } while (i < numberOfCameras);
        }

        return cameras;
    }

    private CameraInfoProvider() {
    }

}
