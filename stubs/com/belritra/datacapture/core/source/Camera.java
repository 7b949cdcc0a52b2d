// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// A camera of the device as a frame source. Cameras are looked up through the CameraManager
// (none when the device has no camera facing that way); switching on and off only changes the
// state reported to the listeners, since no frames are analysed without a valid licence.
package com.belritra.datacapture.core.source;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment;

import java.util.concurrent.CopyOnWriteArrayList;

public final class Camera implements FrameSource {
    private final String cameraId;
    private final CameraPosition position;
    private final boolean torchAvailable;
    private CameraSettings settings;
    private TorchState desiredTorchState = TorchState.OFF;
    private FrameSourceState currentState = FrameSourceState.OFF;
    private FrameSourceState desiredState = FrameSourceState.OFF;
    private final CopyOnWriteArrayList<FrameSourceListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Camera(String cameraId, CameraPosition position, boolean torchAvailable, CameraSettings settings) {
        this.cameraId = cameraId;
        this.position = position;
        this.torchAvailable = torchAvailable;
        this.settings = settings == null ? new CameraSettings() : new CameraSettings(settings);
    }

    public static Camera getDefaultCamera() {
        return getCamera(CameraPosition.WORLD_FACING, null);
    }

    public static Camera getDefaultCamera(CameraSettings settings) {
        return getCamera(CameraPosition.WORLD_FACING, settings);
    }

    public static Camera getCamera(CameraPosition position) {
        return getCamera(position, null);
    }

    /** The device camera facing that way, or null when there is none. */
    public static Camera getCamera(CameraPosition position, CameraSettings settings) {
        Context context = AppAndroidEnvironment.getApplicationContext();
        CameraManager manager = context == null ? null : context.getSystemService(CameraManager.class);
        if (manager == null) {
            return null;
        }
        int facing = position == CameraPosition.USER_FACING
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == facing) {
                    Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    CameraPosition actual = position == CameraPosition.USER_FACING ? CameraPosition.USER_FACING : CameraPosition.WORLD_FACING;
                    return new Camera(id, actual, flash != null && flash, settings);
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
        return null;
    }

    public String getCameraId() {
        return cameraId;
    }

    public CameraPosition getPosition() {
        return position;
    }

    public boolean isTorchAvailable() {
        return torchAvailable;
    }

    public TorchState getDesiredTorchState() {
        return desiredTorchState;
    }

    public void setDesiredTorchState(TorchState state) {
        desiredTorchState = state;
    }

    public CameraSettings getSettings() {
        return settings;
    }

    public void applySettings(CameraSettings newSettings, Runnable whenDone) {
        settings = new CameraSettings(newSettings);
        if (whenDone != null) {
            mainHandler.post(whenDone);
        }
    }

    @Override
    public FrameSourceState getCurrentState() {
        return currentState;
    }

    @Override
    public FrameSourceState getDesiredState() {
        return desiredState;
    }

    /** Switches on or off; the new state reaches the listeners on the main thread. */
    @Override
    public void switchToDesiredState(FrameSourceState state) {
        desiredState = state;
        mainHandler.post(() -> {
            if (currentState == desiredState) {
                return;
            }
            currentState = desiredState;
            for (FrameSourceListener listener : listeners) {
                listener.onStateChanged(this, currentState);
            }
        });
    }

    @Override
    public void addListener(FrameSourceListener listener) {
        if (listeners.addIfAbsent(listener)) {
            listener.onObservationStarted(this);
        }
    }

    @Override
    public void removeListener(FrameSourceListener listener) {
        if (listeners.remove(listener)) {
            listener.onObservationStopped(this);
        }
    }
}
