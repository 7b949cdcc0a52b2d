/*
 * Settings for models fitting sm-n920.*. Its parameters are the inherited defaults passed through
 * CameraParams.create with fixed values, built once.
 */
package com.belritra.datacapture.core;

public final class SmN920Device extends ModelCameraSettings {
    private static final String pattern = "sm-n920.*";
    public static final SmN920Device instance = new SmN920Device();

    /**
     * Declared after instance so that instance is set when defaultSettings() is called during
     * static initialization.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, true, false, 47);

    private SmN920Device() {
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
        // Takes the parent's value, because the override would return this class's unset field.
        return super.getSettings();
    }

}
