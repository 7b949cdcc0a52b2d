/*
 * Settings for the models in an alternation pattern. It inherits from CameraSettingsBase and
 * reports the preview as mirrored.
 */
package com.belritra.datacapture.core;

public final class SmS901Device extends CameraSettingsBase {
    private static final String pattern = "sm-s901.*|sm-s906.*|sm-s908";
    public static final SmS901Device instance = new SmS901Device();

    private SmS901Device() {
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
