/*
 * Groups provisioning action codes, more status names, short data keys and request codes for the
 * EVSE library; both nested classes serve only as namespaces.
 */
package com.mivinix.evselib;

public class EvseConstants {
    private EvseConstants() {
    }

    /**
     * Action codes start at 1; none of them uses 0.
     */
    public class PROVISIONING_ACTION {
        public static final int RESET_PROVISION = 1;
        public static final int REBOOT = 2;
        public static final int RESET_IDENTITY = 3;
    }

    public class STATUS {
        public static final String RESET_IDENTITY = "resetIdentity";
        public static final String REBOOT = "reboot";
        public static final String SEND_NONCE = "sendNonce";
        public static final String SETTINGS = "settings";
        public static final String CAMERA = "camera";
    }

    public static final String SERIAL_NUMBER = "sn";
    public static final String NONCE = "nonce";
    public static final String PROVISIONING_URL = "provUrl";

    /**
     * Carries on the numbering after Constant's request codes 1 and 2.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 3;
    public static final int PERMISSION_REQUEST_LOCATION_FOR_BLE = 4;
    public static final int REQUEST_CHECK_LOCATION_SETTINGS = 5;

}
