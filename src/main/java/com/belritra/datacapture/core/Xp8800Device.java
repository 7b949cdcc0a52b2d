/*
 * Settings for the model pattern xp8800. Its parameters are the inherited defaults changed by
 * CameraParams.create; unlike most profiles here, the fifth argument is true.
 */
package com.belritra.datacapture.core;

public final class Xp8800Device extends ModelCameraSettings {
    private static final String pattern = "xp8800";
    public static final Xp8800Device instance = new Xp8800Device();

    /**
     * Kept below instance, since static initialization runs in order and instance must be non-null
     * here.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, false, true, 31);

    private Xp8800Device() {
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
        // Uses the parent's getSettings(), because this class's override returns the still-unset
        // field.
        return super.getSettings();
    }

}
