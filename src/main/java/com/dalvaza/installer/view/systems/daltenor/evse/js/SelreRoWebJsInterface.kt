/*
 * Lets JavaScript running in a WebView drive the setup of an EVSE device: Wi-Fi and BLE scanning,
 * BLE connection, Wi-Fi provisioning, device mode changes, permissions and navigation. Every
 * public method only logs and posts its work to the UI thread with runOnUiThread, so the
 * JavaScript call returns before the work runs and no result is handed back. Most methods fetch
 * the shared EvseManager with getInstance(webView). Device commands call initEvseDevice with the
 * serial number before acting, so the manager is bound to that device first. The navigation calls
 * pop the active tab's child back stack, which requires the host activity to be a MainActivity.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.js

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dalvaza.installer.view.home.MainActivity
import com.mivinix.evselib.EvseManager
import com.mivinix.evselib.JsNativeBridgeComm
import com.mivinix.evselib.Util
import com.mivinix.evselib.models.BleDevice
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * The nullable webView is passed on to every EvseManager.getInstance call. The context field is
 * read only for the camera permission check, and the activity is used for threading, permissions,
 * settings and navigation.
 */
class SelreRoWebJsInterface(
    private var context: Context,
    private var activity: Activity,
    private var webView: WebView?
) {


    @JavascriptInterface
    fun scanWifiNetworks() {
        // WebView invokes @JavascriptInterface methods on a background thread, so the work is
        // posted to the main thread instead of being run inline.
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: SCAN_WIFI")
            val evseManager = EvseManager.getInstance(webView)
            evseManager.wifiScan()
        }
    }

    @JavascriptInterface
    fun scanBleDevices(serialNumber: String) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: SCAN")
            scanDevice(activity, serialNumber)
        }
    }

    @JavascriptInterface
    fun connectBleDevice(deviceId: String?) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: CONNECT")
            val evseManager = EvseManager.getInstance(webView)
            // deviceId is expected to be Base64 of a JSON BleDevice carrying at least macAddress
            // and serviceUUid.
            val deviceData = Util.convertBase64ToString(deviceId)
            // Any running scan is stopped before the connection attempt starts.
            if (evseManager.isScanning) stopScan(activity)

            val device =  Gson().fromJson<BleDevice>(deviceData, BleDevice::class.java)
            // The MAC address from the decoded JSON is resolved by the manager into the
            // BluetoothDevice it connects to.
            val dev: BluetoothDevice = evseManager.getBleDevice(device.macAddress)
            Timber.i("#IQSelreRoWeb: Device Address: ${dev.address}")
            Timber.i("#IQSelreRoWeb: Device UUID: ${device.serviceUUid}")
            evseManager.connectBleDevices(dev, device.serviceUUid)
        }
    }

    @JavascriptInterface
    fun selectWifiNetwork(data: String?) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: NETWORK_SELECT")
            val evseManager = EvseManager.getInstance(webView)
            try {
                if (data != null) {
                    // Provisioning starts only when the parsed object has both "name" and "psk". A
                    // non-null payload missing either key does nothing and reports nothing. A null
                    // payload reports "Invalid request parameters", and a JSONException is
                    // reported through onProvisioningFailed.
                    val json: JSONObject? = JsNativeBridgeComm.getJsonFromuri(data)
                    if (json != null && json.has("name") && json.has("psk"))
                        evseManager.provision(
                            json.getString("name"),
                            json.getString("psk")
                        )
                } else evseManager.onProvisioningFailedWithError("Invalid request parameters")
            } catch (e: JSONException) {
                Timber.e("Exception : " + e.localizedMessage)
                evseManager.onProvisioningFailed(e)
            }
        }
    }

    @JavascriptInterface
    fun cancelScan() {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: CANCEL_SCAN")
            stopScan(activity)
        }
    }

    @JavascriptInterface
    fun cancelProvision() {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: CANCEL_PROVISION")
            val evseManager = EvseManager.getInstance(webView)
            // Unlike most methods here, this one checks the manager for null before disconnecting.
            if (evseManager != null)
                evseManager.disConnectDevice()
        }
    }

    @JavascriptInterface
    fun getBleStatus() {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: getBleStatus")
            val evseManager = EvseManager.getInstance(webView)
            // getBleStatus passes "" as the second argument, while setBleStatus passes "0".
            evseManager.checkPermission(activity, "")
        }
    }

    @JavascriptInterface
    fun setBleStatus(value: Int) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: setBleStatus")
            val evseManager = EvseManager.getInstance(webView)
            evseManager.checkPermission(activity, "0")
        }
    }

    @JavascriptInterface
    fun handleBackButtonPress() {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: handleBackButtonPress")
            // The cast throws ClassCastException if the host activity is not a MainActivity.
            // Popping the child back stack leaves the current fragment of the active tab.
            val manager =
                (activity as MainActivity).getActiveTab().fragment.childFragmentManager
            manager.popBackStack()
        }
    }

    @JavascriptInterface
    fun evsescan(serialNumber: String?) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: evsescan")
            val evseManager = EvseManager.getInstance(webView)
            // The serial number is bound to the manager before the scan, so the scan targets that
            // device.
            evseManager.initEvseDevice(activity, serialNumber)
            evseManager.scanforEvseDevice()
        }
    }

    @JavascriptInterface
    fun sendNonce(nonceStr: String, serialNumber: String, provUrl: String) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: SEND_NONCE")
            val evseManager = EvseManager.getInstance(webView)
            Timber.i("#IQSelreRoWeb: Weˀb view $webView Activity $activity SerialNumber $serialNumber")
            Timber.i("#IQSelreRoWeb: nonceStr $nonceStr provUrl $provUrl")
            if (evseManager != null) {
                Timber.i("#IQSelreRoWeb: sendNonce: evseManager is not null")
                // initEvseDevice must come before sendEvseNonce so the nonce goes to the device
                // with this serial number.
                evseManager.initEvseDevice(activity, serialNumber)
                evseManager.sendEvseNonce(provUrl, nonceStr)
                Timber.i("#IQSelreRoWeb: sendNonce: evseManager steps done")
            }
        }
    }

    @JavascriptInterface
    fun requestCameraPermission() {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: CAMERA")
            val evseManager = EvseManager.getInstance(webView)
            evseManager.requestCameraPermission(activity)
            // The permission state is logged right after the request call, so it reflects whatever
            // the check returns at that moment.
            Timber.i("#IQSelreRoWeb: hasCameraPermissions >>>> ${evseManager.hasCameraPermissions(context)}")
        }
    }

    @JavascriptInterface
    fun openAppSettings(value: String) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: SETTINGS")
            switchToAppSettings(activity, value)
        }
    }

    @JavascriptInterface
    fun resetProvisioningMode(serialNumber: String?) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: RESET_PROVISION")
            val evseManager = EvseManager.getInstance(webView)
            if (evseManager != null) {
                evseManager.initEvseDevice(activity, serialNumber)
                // resetProvisioningMode and resetProvision both send mode 1, reboot sends 2 and
                // resetIdentity sends 3. Each first binds the serial number, as sendNonce does.
                evseManager.changeProvisioningMode(1)
            }
        }
    }

    @JavascriptInterface
    fun resetIdentity(serialNumber: String?) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: RESET_IDENTITY")
            val evseManager = EvseManager.getInstance(webView)
            if (evseManager != null) {
                evseManager.initEvseDevice(activity, serialNumber)
                evseManager.changeProvisioningMode(3)
            }
        }
    }

    @JavascriptInterface
    fun reboot(serialNumber: String?) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: REBOOT")
            val evseManager = EvseManager.getInstance(webView)
            if (evseManager != null) {
                evseManager.initEvseDevice(activity, serialNumber)
                evseManager.changeProvisioningMode(2)
            }
        }
    }

    @JavascriptInterface
    fun resetProvision(serialNumber: String?) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: RESET_PROVISION")
            val evseManager = EvseManager.getInstance(webView)
            if (evseManager != null) {
                evseManager.initEvseDevice(activity, serialNumber)
                evseManager.changeProvisioningMode(1)
            }
        }
    }

    @JavascriptInterface
    fun onCompletion() {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: onCompletion")
            val manager =
                (activity as MainActivity).getActiveTab().fragment.childFragmentManager
            // This performs the same back stack pop as handleBackButtonPress, with the same
            // MainActivity requirement.
            manager.popBackStack()
        }
    }

    @JavascriptInterface
    fun sendPasscode(value: String?) {
        activity.runOnUiThread() {
            Timber.i("#IQSelreRoWeb: Received API call: PASSCODE")
            val evseManager = EvseManager.getInstance(webView)
            // The passcode string, which may be null, is handed to the manager unchanged.
            evseManager.setPassCode(value)
        }
    }

    private fun switchToAppSettings(context: Activity, value: String) {
        val appSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        appSettings.data = Uri.fromParts("package", context.packageName, null)
        // "0" opens this app's details settings with request code 3 and "1" with request code 4,
        // so the activity's result handling can tell the two apart. Any other value opens nothing.
        if (value.equals("0"))
            context.startActivityForResult(appSettings, 3)
        else if (value.equals("1"))
            context.startActivityForResult(appSettings, 4)
    }

    // Scans for BLE devices named after the serial number with an "EVSE_" prefix
    private fun scanDevice(context: Activity, deviceIdentifier: String) {
        EvseManager.getInstance(webView).scanBleDevices(
            context,
            "EVSE_$deviceIdentifier"
        )
    }

    /**
     * This uses the same manager instance as scanDevice, so it stops the scan that scanDevice
     * started.
     */
    private fun stopScan(context: Activity) {
        EvseManager.getInstance(webView).stopScan(context)
    }
}
