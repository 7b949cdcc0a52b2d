/*
 * Profile shared by a fixed list of models. Its settings are the inherited defaults changed by
 * CameraParams.create with fixed values, computed once.
 */
package com.belritra.datacapture.core;

public final class JapanDevicesProfile extends ModelCameraSettings {
    /**
     * An alternation of exact model names with no trailing wildcard, unlike the other patterns
     * here.
     */
    private static final String pattern =
            "501so|e6603|e6653|so-01h|sov32|e5803|e5823|so-02h|e6853|so-03h|e6833|e6883|e6633|e6683";
    public static final JapanDevicesProfile instance = new JapanDevicesProfile();

    /**
     * Relies on instance being declared above; in the other order, instance would still be null
     * and static initialization would throw.
     */
    private static final CameraParams settings =
            CameraParams.create(instance.defaultSettings(), false, 0, false, false, 57);

    private JapanDevicesProfile() {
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
        // Reads the parent's settings, because this class's own getSettings() returns the field
        // still being initialized.
        return super.getSettings();
    }
}
