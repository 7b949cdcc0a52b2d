/*
 * Settings for the model pattern "nexus 4", built once from the inherited defaults and fixed
 * CameraParams.create values.
 */
package com.belritra.datacapture.core;

public final class Nexus4Device extends ModelCameraSettings {
    private static final String pattern = "nexus 4";
    public static final Nexus4Device instance = new Nexus4Device();

    /**
     * Stays below instance: static initialization runs in order, and instance must already exist
     * for defaultSettings() to be called.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, true, false, 47);

    private Nexus4Device() {
        super();
    }

    @Override
    public final String getModelPattern() {
        return pattern;
    }

    @Override
    public final CameraParams getSettings() {
        return settings;
    }

    // The inherited settings, used as the base for this device's own settings.
    private CameraParams defaultSettings() {
        // Bypasses the override, which would return this class's still-null settings field.
        return super.getSettings();
    }

}
