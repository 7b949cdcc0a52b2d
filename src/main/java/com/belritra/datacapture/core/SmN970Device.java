/*
 * Settings for the model pattern sm-n970*, based on CameraSettingsBase. It reports both autofocus
 * support and a mirrored preview as true and otherwise inherits.
 */
package com.belritra.datacapture.core;

public final class SmN970Device extends CameraSettingsBase {
    private static final String pattern = "sm-n970*";
    public static final SmN970Device instance = new SmN970Device();

    private SmN970Device() {
        super();
    }

    @Override
    public final String getModelPattern() {
        return pattern;
    }

    @Override
    public final boolean isAutoFocusSupported() {
        return true;
    }

    @Override
    public final boolean isPreviewMirrored() {
        return true;
    }

}
