/*
 * Settings for models fitting sm-g355.*. Its parameters come from the inherited defaults with
 * fixed CameraParams.create values; unlike most profiles here, the first flag is true.
 */
package com.belritra.datacapture.core;

public final class SmG355Device extends ModelCameraSettings {
    private static final String pattern = "sm-g355.*";
    public static final SmG355Device instance = new SmG355Device();

    /**
     * Needs instance above it, since static initialization runs in order and a null instance would
     * throw here.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), true, 0, false, false, 56);

    private SmG355Device() {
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
        // Avoids the override, which returns this field before it is set.
        return super.getSettings();
    }

}
