/*
 * Settings for models fitting the pattern (sm-g390|sm-g398).*. Both needsWorkaround and
 * needsTorchWorkaround report true; everything else is inherited.
 */
package com.belritra.datacapture.core;

public final class DeviceSmG390 extends ModelCameraSettings {
    private static final String pattern = "(sm-g390|sm-g398).*";
    public static final DeviceSmG390 instance = new DeviceSmG390();

    private DeviceSmG390() {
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
    public final boolean needsTorchWorkaround() {
        return true;
    }
}
