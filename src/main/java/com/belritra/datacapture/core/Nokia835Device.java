/*
 * Settings for the model pattern nokia_8_3_5g. Behaviour is inherited from CameraSettingsBase
 * except that the preview reports as mirrored.
 */
package com.belritra.datacapture.core;

public final class Nokia835Device extends CameraSettingsBase {
    private static final String pattern = "nokia_8_3_5g";
    public static final Nokia835Device instance = new Nokia835Device();

    private Nokia835Device() {
        super();
    }

    @Override
    public final String getModelPattern() {
        return pattern;
    }

    @Override
    public final boolean isPreviewMirrored() {
        return true;
    }
}
