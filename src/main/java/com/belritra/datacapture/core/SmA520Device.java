/*
 * Settings for the model pattern sm-a520, which reports needsWorkaround as true and otherwise
 * keeps the inherited behaviour.
 */
package com.belritra.datacapture.core;

public final class SmA520Device extends ModelCameraSettings {
    private static final String pattern = "sm-a520";
    public static final SmA520Device instance = new SmA520Device();

    private SmA520Device() {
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
}
