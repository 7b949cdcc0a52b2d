/*
 * Settings for a set of models listed in one alternation pattern. It inherits from
 * CameraSettingsBase and reports the preview as mirrored.
 */
package com.belritra.datacapture.core;

public final class SmG991Device extends CameraSettingsBase {
    private static final String pattern = "sm-g991.*|sc-51b|scg09|sm-g998.*|sc-52b";
    public static final SmG991Device instance = new SmG991Device();

    private SmG991Device() {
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
