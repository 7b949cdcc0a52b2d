// Stand-in for the obfuscated helper androidx.security.crypto.a that com.mivinix.evselib calls: a
// class merged by the shrinker, not part of the security-crypto library. Each method checks or
// requests the runtime permission its caller names beside it.
package androidx.security.crypto;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivinix.evselib.Constant;
import com.mivinix.evselib.EvseConstants;

public final class a {
    private a() {
    }

    /** Fine location. */
    public static int b(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Fine location. */
    public static int u(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Bluetooth scan. */
    public static int v(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Bluetooth scan. */
    public static int x(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Bluetooth connect. */
    public static int y(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Bluetooth connect. */
    public static int A(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Camera. */
    public static int B(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    /** Location (and Bluetooth) request of EvseManager. */
    public static void j(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, EvseConstants.PERMISSION_REQUEST_LOCATION_FOR_BLE);
    }

    /** Camera request of EvseManager. */
    public static void w(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, EvseConstants.PERMISSION_REQUEST_CAMERA);
    }

    /** Location (and Bluetooth) request of ENHOBleDeviceCommHandler. */
    public static void z(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, Constant.PERMISSION_REQUEST_LOCATION);
    }
}
