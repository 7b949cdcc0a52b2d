/*
 * Settings for the model pattern sm-j327, which reports needsWorkaround as true and otherwise
 * inherits everything.
 */
package com.belritra.datacapture.core;

public final class SmJ327Device extends ModelCameraSettings {
    private static final String pattern = "sm-j327";
    public static final SmJ327Device instance = new SmJ327Device();

    private SmJ327Device() {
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
