/*
 * Holds JavaScript call prefixes for a WebView, plus static wrappers that forward to Util. Each
 * prefix ends with an open parenthesis, so the string needs arguments and a closing parenthesis
 * before it is a complete call. The wrappers pass the WebView, function name and payload straight
 * to Util.jsFunction or Util.jsObjFunction and do no work of their own.
 */
package com.mivinix.evselib;

import android.webkit.WebView;

import org.json.JSONArray;

public class EvseHelper {
    /**
     * Constants used for Java to JavaScript communication
     */

    // OJAS
    public static final String JS_DID_FAILED_TO_CONNECT = "javascript:didFailedToConnectToEvsebox(";
    public static final String JS_DID_FIND_NW = "javascript:didFindEvseWifiNetworks(";
    public static final String JS_DID_FAILED_WIFI_SCAN = "javascript:didFailedWifiScan(";
    public static final String JS_DID_CONNECT_TO_OJSABOX = "javascript:didConnectToEvsebox(";
    public static final String JS_VALIDATE_PASSCODE = "javascript:didValidatePasscode(";
    public static final String JS_CANCEL_EVSE_PROVISION = "javascript:cancelEvseProvision(";
    public static final String JS_DID_WRITE_RESET_PROVISION = "javascript:didWriteResetProvision(";
    public static final String JS_PROVISION = "javascript:evseProvision(";
    public static final String JS_DID_FIND_BLUETOOTH = "javascript:didFindEvseBluetooth(";
    public static final String JS_DID_FIND_EVSEBOX = "javascript:didFindEvsebox(";


    /* OTHER */
    public static final String JS_DID_DENY_PERMISSION = "javascript:didDenyPermission(";
    public static final String JS_DID_GOT_LOCATION_PERMISSIONS = "javascript:didGotLocationPermissions(";
    public static final String JS_DID_GOT_CAMERA_PERMISSIONS = "javascript:didGotCameraPermissions(";
    public static final String JS_DID_SET_PROVISIONING_MODE = "javascript:didSetProvisioningMode(";
    public static final String JS_DID_WRITE_NONCE = "javascript:didWriteNonce(";

    public static final String TAG = "EvseHelper";

    /**
     * Helper methods
     */

    private EvseHelper() {
    }

    public static void jsFunction(final WebView wv, final String name, final String success) {
        Util.jsFunction(wv, name, success);
    }

    /**
     * The two-string overload; which jsFunction runs is chosen at compile time by the number of
     * string arguments.
     */
    public static void jsFunction(final WebView wv, final String name, final String data0, final String data1) {
        Util.jsFunction(wv, name, data0, data1);
    }

    /**
     * The JSONArray comes first here, ahead of name and success, unlike in the two jsFunction
     * overloads; callers must keep this order.
     */
    public static void jsObjFunction(final WebView wv, final JSONArray data0, final String name, final String success) {
        Util.jsObjFunction(wv, data0, name, success);
    }
}
