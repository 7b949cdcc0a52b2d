/*
 * Camera profile whose model pattern is a fixed profile name. Its settings are the inherited
 * defaults passed through CameraParams.create with fixed values, built once in a static field.
 */
package com.belritra.datacapture.core;

public final class ContinuousCustomMeteringDisabledProfile extends ModelCameraSettings {
    private static final String pattern = "belritra-default-continuous-custom_metering_disabled.*";
    public static final ContinuousCustomMeteringDisabledProfile instance = new ContinuousCustomMeteringDisabledProfile();

    /**
     * Must stay below instance. Static fields initialize in order, and calling
     * instance.defaultSettings() on a still-null instance would throw NullPointerException.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, true, false, 45);

    private ContinuousCustomMeteringDisabledProfile() {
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
        // Calls super because getSettings() is overridden to return the static field, which is
        // still unset while it is being built from this value.
        return super.getSettings();
    }

}
