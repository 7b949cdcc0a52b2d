/*
 * Settings for models fitting sm-n950.*, based on ExtendedModelCameraSettings. Its parameters are
 * derived once from the inherited defaults with fixed CameraParams.create values.
 */
package com.belritra.datacapture.core;

public final class SmN950Device extends ExtendedModelCameraSettings {
    private static final String pattern = "sm-n950.*";
    public static final SmN950Device instance = new SmN950Device();

    /**
     * Has to follow instance: static fields initialize top to bottom, and a null instance would
     * throw here.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, false, false, 61);

    private SmN950Device() {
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
        // Calls super because the override returns the field still being built.
        return super.getSettings();
    }

}
