/*
 * Settings for models fitting (sm-a530|sm-a730).*, based on ExtendedModelCameraSettings.
 * needsWorkaround is true, and the parameters are the inherited defaults changed by fixed
 * CameraParams.create values.
 */
package com.belritra.datacapture.core;

public final class SmA530Device extends ExtendedModelCameraSettings {
    private static final String pattern = "(sm-a530|sm-a730).*";
    public static final SmA530Device instance = new SmA530Device();

    /**
     * Must remain after instance, because static fields initialize in declaration order and
     * instance is dereferenced here.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, false, false, 61);

    private SmA530Device() {
        super();
    }

    @Override
    public final String getModelPattern() {
        return pattern;
    }

    @Override
    public final boolean needsWorkaround() {
        return true;
    }

    @Override
    public final CameraParams getSettings() {
        return settings;
    }

    // The inherited settings, used as the base for this device's own settings.
    private CameraParams defaultSettings() {
        // Goes to the parent because this class's getSettings() returns the field under
        // construction.
        return super.getSettings();
    }

}
