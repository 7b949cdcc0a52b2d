/*
 * Camera profile for a fixed profile-name pattern. Its settings are built once from the inherited
 * defaults and fixed CameraParams.create values.
 */
package com.belritra.datacapture.core;

public final class ContinuousProfile extends ModelCameraSettings {
    private static final String pattern = "belritra-default-continuous.*";
    public static final ContinuousProfile instance = new ContinuousProfile();

    /**
     * Declared after instance on purpose: with the order reversed, instance would be null here and
     * initialization would fail.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, false, false, 61);

    private ContinuousProfile() {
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

    // The inherited settings, used as the base for this profile's own settings.
    private CameraParams defaultSettings() {
        // Uses super because this class's getSettings() returns the field that is still being
        // built.
        return super.getSettings();
    }

}
