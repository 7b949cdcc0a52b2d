/*
 * Holds shared string keys, status names, Bluetooth state codes and permission request codes for
 * the EVSE library; the private constructor blocks instantiation.
 */
package com.mivinix.evselib;

public class Constant {
    public static final String PROVISIONED = "Provisioned";
    public static final String EVENT_DEVICE_DISCONNECTED = "EVENT_DEVICE_DISCONNECTED";
    /**
     * Same name as the EvseHelper constant, but this one is a bare token, not a javascript: call
     * prefix.
     */
    public static final String JS_DID_FAILED_TO_CONNECT = "JS_DID_FAILED_TO_CONNECT";
    public static final String VALUE = "val";

    /**
     * Enabled is -1, disabled 0 and unsupported 1, so compare against these names and never treat
     * the value as a boolean.
     */
    public static final int BLE_DISABLED = 0;
    public static final int BLE_ENABLED = -1;
    public static final int BLE_NOT_SUPPORTED = 1;

    private Constant() {
    }

    /**
     * An inner class used only as a namespace for its string constants.
     */
    public class STATUS {
        public static final String BLE = "ble";
        public static final String SCAN = "scan";
        public static final String CANCEL_SCAN = "cancelscan";
        public static final String SCAN_WIFI = "scanwifi";
        public static final String PASSCODE = "passcode";
        public static final String NETWORK_SELECT = "networkselect";
        public static final String CANCEL_PROVISION = "cancelProvision";
        public static final String RESET_PROVISION = "resetProvision";
        public static final String CONNECT = "connect";
        public static final String GET_OJAS_SERIAL_NUMBER = "getOjasSerialNumber";
    }

    public static final String NAME = "name";
    public static final String DEVICE = "device";

    public static final String CONFIG_SENT = "Config Sent";
    public static final String CONFIG_APPLIED = "Config Applied";

    // Permission
    public static final int PERMISSION_REQUEST_BLUETOOTH = 1;
    /**
     * Codes 1 and 2 sit beside 3 to 5 in EvseConstants; keep all of them distinct so permission
     * results can be told apart.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 2;

    public static final String PASSWORD="password";

}
