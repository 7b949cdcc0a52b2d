/*
 * Settings for the model pattern fz-n1, based on CameraSettingsBase. Its parameters are the
 * inherited defaults changed by CameraParams.create with fixed values.
 */
package com.belritra.datacapture.core;

public final class FzN1Device extends CameraSettingsBase {
    private static final String pattern = "fz-n1";
    public static final FzN1Device instance = new FzN1Device();

    /**
     * Must follow instance, because static fields initialize top to bottom and instance is used
     * here.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, false, false, 61);

    private FzN1Device() {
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
        // Uses super.getSettings() because the override returns this class's own field, which is
        // unset at this point.
        return super.getSettings();
    }
}
