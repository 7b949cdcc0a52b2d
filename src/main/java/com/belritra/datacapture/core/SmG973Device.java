/*
 * Settings for models fitting sm-g973.*, based on ExtendedModelCameraSettings. Only
 * needsTorchWorkaround is changed, to true.
 */
package com.belritra.datacapture.core;

public final class SmG973Device extends ExtendedModelCameraSettings {
    private static final String pattern = "sm-g973.*";
    public static final SmG973Device instance = new SmG973Device();

    private SmG973Device() {
        super();
    }

    @Override
    public final String getModelPattern() {
        return pattern;
    }

    @Override
    public final boolean needsTorchWorkaround() {
        return true;
    }

}
