/*
 * Drives an EVSE's Bluetooth onboarding from a WebView page. It checks and requests location,
 * Bluetooth and camera permissions, scans for BLE provisioning devices through
 * ESPProvisionManager, connects to one, lists its Wi-Fi networks and sends Wi-Fi credentials,
 * reporting results by calling named JavaScript functions in the static webView. The class itself
 * is the BLE-scan, Wi-Fi-scan and provisioning listener, so library results arrive in its
 * callbacks and reach the UI thread through the Activity kept in context. That Activity and
 * provisionManager are shared state set up by scanBleDevices, which later steps such as
 * connectBleDevices, wifiScan, setPassCode and provision rely on.
 */
package com.mivinix.evselib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.security.crypto.a;

import com.mivinix.evselib.ble.EvseBleDevice;
import com.mivinix.evselib.models.BleDevice;
import com.espressif.provisioning.ESPConstants;
import com.espressif.provisioning.ESPDevice;
import com.espressif.provisioning.ESPProvisionManager;
import com.espressif.provisioning.WiFiAccessPoint;
import com.espressif.provisioning.listeners.BleScanListener;
import com.espressif.provisioning.listeners.ProvisionListener;
import com.espressif.provisioning.listeners.WiFiScanListener;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvseManager implements BleScanListener, WiFiScanListener, ProvisionListener {
    private final static String TAG = "EvseManager";

    private static EvseManager instance = null;
    /**
     * Devices recorded during the current BLE scan, in the order found; a new list is created
     * whenever getInstance builds a new instance.
     */
    private static ArrayList<BleDevice> deviceList = null;
    /**
     * Maps each recorded BluetoothDevice to its first advertised service UUID, so repeat sightings
     * of the same device within a scan are skipped.
     */
    private static HashMap<BluetoothDevice, String> bluetoothDevices = null;
    private BluetoothAdapter bleAdapter;
    /**
     * Set only by initEvseDevice; changeProvisioningMode, scanforEvseDevice and sendEvseNonce
     * dereference it, so initEvseDevice has to run before them.
     */
    private static EvseBleDevice evseDevice = null;
    /**
     * Emptied by wifiScan and replaced by onWifiListReceived; serialised into the
     * didFindEvseWifiNetworks callback.
     */
    private ArrayList<WiFiAccessPoint> wiFiAccessPoints;
    private ESPProvisionManager provisionManager;
    /**
     * Keeps scanBleDevices from starting a second search; cleared by stopScan, by a newly found
     * peripheral and by each scan end or failure callback.
     */
    private boolean isScanning = false;
    /**
     * Activity stored by scanBleDevices; every listener callback uses it to get onto the UI thread
     * before touching the WebView.
     */
    Activity context = null;
    protected BluetoothGatt bluetoothGatt = null;
    static WebView webView;
    /**
     * The webView argument is stored only when the instance is created; later calls return the
     * existing instance and ignore it until deleteInstance clears the singleton.
     */
    public static EvseManager getInstance(WebView webView) {
        if (instance == null) {
            EvseManager.webView = webView;
            deviceList = new ArrayList<>();
            instance = new EvseManager();
            bluetoothDevices = new HashMap<>();
        }
        return instance;
    }

    /**
     * Only the singleton and WebView are cleared; the static device collections stay until the
     * next getInstance replaces them.
     */
    public static void deleteInstance() {
        if (webView != null) {
            webView = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Builds one object per device with keys macAddress, name and serviceUUid; a device whose put
     * throws is left out without stopping the loop, and an empty list gives an empty array.
     */
    final JSONArray convertDeviceListToJson() {
        final JSONArray array = new JSONArray();
        for (int i = 0; i < deviceList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            BleDevice bleDevice = deviceList.get(i);
            try {
                jsonObject.put("macAddress", bleDevice.getMacAddress());
                jsonObject.put("name", bleDevice.getName());
                jsonObject.put("serviceUUid", bleDevice.getServiceUUid());
                array.put(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }


    public void cameraPermissionResult(int status) {
        // The status code is sent as a string argument to didGotCameraPermissions.
        EvseHelper.jsFunction(webView, String.valueOf(status), "javascript:didGotCameraPermissions(");
    }

    public void changeProvisioningMode(final int mode) {
       evseDevice.changeProvisioningMode(mode);
    }

    public void checkPermission(Activity context, String status) {
        if (bleAdapter == null) {
            // The adapter is looked up once and cached in bleAdapter for later checks.
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bleAdapter = bluetoothManager.getAdapter();
        }
        // status is a result code in string form: when it equals RESULT_CANCELED the enable prompt
        // is shown again; otherwise a disabled adapter is reported as cancelled, and an enabled
        // one moves on to the location permission request or, if already granted, the device
        // location settings check.
        if (status != null && status.equals(String.valueOf(Activity.RESULT_CANCELED))) {
            requestBluetoothEnable(context);
        } else if (!bleAdapter.isEnabled()) {
            bluetoothPermissionResult(Activity.RESULT_CANCELED);
        } else if (bleAdapter != null && bleAdapter.isEnabled()) {
            if (!hasLocationPermissions(context)) {
                requestLocationPermission(context);
            } else {
                requestDeviceLocationSettings(context);
            }
        } else {
            requestBluetoothEnable(context);
        }
    }

    public void bluetoothPermissionResult(int status) {
        // The raw result code is mapped through Util.getBlePermissionStatus before it reaches
        // didFindEvseBluetooth.
        int resultStatus = Util.getBlePermissionStatus(status);
        EvseHelper.jsFunction(webView, String.valueOf(resultStatus), "javascript:didFindEvseBluetooth(");
    }

    public void locationPermissionResult(int status) {
        EvseHelper.jsFunction(webView, String.valueOf(status), "javascript:didGotLocationPermissions(");
    }

    /**
     * Joins the denied names with commas, e.g. {CAMERA, BLUETOOTH_SCAN} gives
     * "android.permission.CAMERA,android.permission.BLUETOOTH_SCAN"; an empty array sends an empty
     * string.
     */
    public void onDenyPermission(String[] perm) {
        StringBuilder permission = new StringBuilder();
        if (perm.length > 0) {
            permission.append(perm[0]);

            for (int i = 1; i < perm.length; i++) {
                permission.append(",").append(perm[i]);
            }
        }
        WebView webview = webView;
        EvseHelper.jsFunction(webview, permission.toString(), "javascript:didDenyPermission(");
    }

    private void requestBluetoothEnable(Activity context) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // On Android 12 and later the enable intent is held back until BLUETOOTH_CONNECT is
        // granted, and the permission request is made instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission(context);
                return;
            }
        }
        // The user's answer returns to the Activity's onActivityResult with request code
        // Constant.PERMISSION_REQUEST_BLUETOOTH.
        context.startActivityForResult(enableBtIntent, Constant.PERMISSION_REQUEST_BLUETOOTH);
    }

    /**
     * Returns true only when location permissions are granted and the adapter exists and is
     * enabled; otherwise it starts the matching request and returns false, so callers retry once
     * that result arrives.
     */
    public boolean hasPermissions(Activity context) {
        if (!hasLocationPermissions(context)) {
            requestLocationPermission(context);
            return false;
        }

        if (bleAdapter == null || !bleAdapter.isEnabled()) {
            requestBluetoothEnable(context);
            return false;
        }
        return true;
    }

    public void requestLocationPermission(Activity context) {
        // On Android 12 and later, only the permissions whose check result is not
        // PERMISSION_GRANTED are collected and requested, and nothing is requested when the list
        // is empty; older versions always request ACCESS_FINE_LOCATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ArrayList<String> missingPermissionList = new ArrayList<>();

            if (a.u(context) != PackageManager.PERMISSION_GRANTED) {
                missingPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (a.x(context) != PackageManager.PERMISSION_GRANTED) {
                missingPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (a.A(context) != PackageManager.PERMISSION_GRANTED) {
                missingPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (missingPermissionList.size() > 0) {
                a.j(context, missingPermissionList.toArray(new String[]{}));
            }
        } else {
            a.j(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }


    public void requestCameraPermission(Activity context) {
        // When the permission is already held, 1 goes straight to didGotCameraPermissions;
        // otherwise a request is started and its result comes back separately. Below Android M
        // nothing is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasCameraPermissions(context)) {
                EvseHelper.jsFunction(webView, String.valueOf(1), "javascript:didGotCameraPermissions(");
            } else {
                a.w(context, new String[]{Manifest.permission.CAMERA});
            }
        }
    }

    public boolean hasLocationPermissions(Context context) {
        // From Android 12 three check results must each equal PERMISSION_GRANTED; older versions
        // require only the first one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return a.b(context) == PackageManager.PERMISSION_GRANTED && a.v(context) == PackageManager.PERMISSION_GRANTED && a.y(context) == PackageManager.PERMISSION_GRANTED;
        }
        return a.b(context) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermissions(Context context) {
        // Before Android M there are no runtime permissions, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return a.B(context) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void requestDeviceLocationSettings(final Activity context) {
        // Asks the location settings client whether balanced-power location with BLE needed is
        // satisfied on the device.
        LocationRequest.Builder request = new LocationRequest.Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request.build());
                builder.setNeedBle(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(context).checkLocationSettings(builder.build());

        // Both listeners are tied to the Activity, so the Tasks API detaches them when that
        // Activity stops.
        result.addOnSuccessListener(context, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Checked again because location settings can be satisfied while permissions are
                // missing or Bluetooth is off; on success the page gets location 1 and Bluetooth
                // RESULT_OK.
                if (hasPermissions(context)) {
                    locationPermissionResult(1);
                    bluetoothPermissionResult(Activity.RESULT_OK);
                } else {
                    requestLocationPermission(context);
                }
            }

        });
        result.addOnFailureListener(context, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The system dialog's answer returns to the Activity with request code
                        // REQUEST_CHECK_LOCATION_SETTINGS; failures that are not resolvable are
                        // dropped.
                        resolvable.startResolutionForResult(context, EvseConstants.REQUEST_CHECK_LOCATION_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });

    }

    public void scanforEvseDevice() {
        evseDevice.startScan();
    }

    /**
     * Disconnects any current ESP device and discards the old EvseBleDevice before building one
     * named "ENPH_" plus serialId, e.g. serialId "1234" gives "ENPH_1234".
     */
    public void initEvseDevice(Activity context, String serialId) {
        Log.d("EvseManager", "Inside initEvseDevice revised Library 21072023");
        disConnectDevice();
        EvseBleDevice.deleteInstance();
        evseDevice = EvseBleDevice.getInstance( webView,context, "ENPH_" + serialId);
        if(evseDevice != null){
            Log.d("EvseManager", "evseDevice is not null");
        }
    }


    public void sendEvseNonce(String nonce, String responseNonce){
        evseDevice.sendNonce(nonce, responseNonce);
    }

    public ESPProvisionManager getProvisionManager(Activity context) {
        if(provisionManager == null){
            // Built from the application context, so the manager does not hold on to the Activity.
            provisionManager = ESPProvisionManager.getInstance(context.getApplicationContext());
        }
        return  provisionManager;
    }


    public void scanBleDevices(Activity context, String service) {
        // A BLE, security-1 ESP device is created on every call, before any permission or scanning
        // check.
        getProvisionManager(context).createESPDevice(ESPConstants.TransportType.TRANSPORT_BLE, ESPConstants.SecurityType.SECURITY_1);

        if(bleAdapter == null){
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bleAdapter = bluetoothManager.getAdapter();
        }

        // A search starts only when permissions pass and no scan is running; earlier results are
        // cleared and the Activity is stored for the callbacks.
        if(hasPermissions(context)) {
            if(!isScanning){
                isScanning = true;
                deviceList.clear();
                bluetoothDevices.clear();
                this.context = context;
                // Both checks are repeated just before searchBleEspDevices; if either fails, no
                // search starts.
                if (!hasLocationPermissions(context)) {
                    return;
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                getProvisionManager(context).searchBleEspDevices(service, this);
            }
        }
    }

    public void stopScan(Activity context) {
        // isScanning is cleared before the permission checks, so it is reset even when the stop is
        // skipped; deviceList keeps its entries and only the duplicate map is emptied.
        isScanning = false;
        if (hasLocationPermissions(context)) {

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            getProvisionManager(context).stopBleScan();
            bluetoothDevices.clear();
        } else {
            Log.e("TAG", "Not able to stop scan as Location permission is not granted.");
        }
    }

    public void disConnectDevice(){
        if(provisionManager != null && provisionManager.getEspDevice() != null){
            provisionManager.getEspDevice().disconnectDevice();
        }
    }

    /**
     * removeBond is a hidden BluetoothDevice method, so it is found and invoked by reflection; any
     * exception is printed and ignored.
     */
    public void unpairDevice(){
        if(provisionManager != null && provisionManager.getEspDevice() != null) {
            Log.d(TAG, "Removing bond with "+ provisionManager.getEspDevice().getDeviceName());
            BluetoothDevice bluetoothDevice = provisionManager.getEspDevice().getBluetoothDevice();

            try {
                Method m = bluetoothDevice.getClass()
                        .getMethod("removeBond", (Class[]) null);
                m.invoke(bluetoothDevice, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*            -------                    Call back           ------------------------*/

    @Override
    public void onPeripheralFound(BluetoothDevice bluetoothDevice, ScanResult scanResult) {
        Log.d(TAG, "====== onPeripheralFound ===== " + bluetoothDevice.hashCode());
        String serviceUUID = "";
        // Only the first advertised service UUID is used; a device that advertises none is
        // ignored.
        List<ParcelUuid> serviceUuids = scanResult.getScanRecord().getServiceUuids();
        if (serviceUuids != null && !scanResult.getScanRecord().getServiceUuids().isEmpty()) {
            serviceUUID = scanResult.getScanRecord().getServiceUuids().get(0).toString();
        }

        Log.d(TAG, "Add service UUID : " + serviceUUID);

        if (serviceUUID.isEmpty()) {
            Log.d(TAG, "ERROR : Service UUID was not found in the scan record");
            return;
        }

        isScanning = false;
        boolean deviceExists = false;

        // BluetoothDevice.equals compares hardware addresses, so the same device reported again
        // within a scan is matched here.
        if (bluetoothDevices.containsKey(bluetoothDevice)) {
            Log.d(TAG, "Device already exists in the list");
            deviceExists = true;
        }

        // A new device is stored in both collections and the scan is stopped right away, using the
        // Activity saved by scanBleDevices.
        if(!deviceExists){
            BleDevice bleDevice = new BleDevice();
            bleDevice.setName(scanResult.getScanRecord().getDeviceName());
            bleDevice.setServiceUUid(serviceUUID);
            bleDevice.setBluetoothDevice(bluetoothDevice);
            bleDevice.setMacAddress(bluetoothDevice.getAddress());
            deviceList.add(bleDevice);
            bluetoothDevices.put(bluetoothDevice, serviceUUID);
            stopScan(context);
        }
    }

    @Override
    public void scanCompleted() {
        Log.d(TAG, "scanCompleted: " );
        isScanning = false;
        // Waits 500 ms on the main looper, then, if the WebView is still set, sends the device
        // list to didFindEvsebox with the string "null" as its error argument.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(webView != null){
                    context.runOnUiThread(() -> runDeviceListCallback());
                }
            }

            private void runDeviceListCallback() {
                EvseHelper.jsObjFunction(webView, convertDeviceListToJson(),"null", "javascript:didFindEvsebox(");
            }
        }, 500);
    }

    @Override
    public void onFailure(Exception e) {
        Log.d(TAG, "onFailure: " );
        isScanning = false;
        // Sends the devices found so far together with the exception's message to the same
        // didFindEvsebox function.
        context.runOnUiThread(() -> runFailure(e));
    }

    private void runFailure(Exception e) {
        EvseHelper.jsObjFunction(webView, convertDeviceListToJson(),e.getLocalizedMessage(),"javascript:didFindEvsebox(");
    }


    /**
     * Callback when the BLE scan could not be started.
     */
    @Override
    public void scanStartFailed() {
        isScanning = false;
        context.runOnUiThread(() -> runScanStartFailed());
        Log.d(TAG, "scanStartFailed: " );
    }

    private void runScanStartFailed() {
        // Uses the fixed error text "Scan Failed" with whatever devices are already listed.
        EvseHelper.jsObjFunction(webView, convertDeviceListToJson(), "Scan Failed", "javascript:didFindEvsebox(");
    }


    public boolean isScanning(){
        return isScanning;
    }

    public void setPassCode(String passCode){
        // Sets the proof of possession used by the security-1 session; provisionManager and its
        // ESP device come from an earlier scanBleDevices.
        provisionManager.getEspDevice().setProofOfPossession(passCode);
    }

    public ESPDevice getEspDevice(){

        return provisionManager.getEspDevice();
    }

    public void connectBleDevices(BluetoothDevice device, String name) {
        // With no ESP device, the page receives didFailedToConnectToEvsebox with
        // "JS_DID_FAILED_TO_CONNECT" as an argument and no connection is attempted.
        if(provisionManager.getEspDevice() != null) {
            provisionManager.getEspDevice().setBluetoothDevice(device);
            provisionManager.getEspDevice().connectBLEDevice(device, name);
        }else{
            EvseHelper.jsFunction(webView, null, "JS_DID_FAILED_TO_CONNECT", "javascript:didFailedToConnectToEvsebox(");
        }
    }

    public void displayLocationAlert(Activity context) {


        // Dialog that can be cancelled: "Yes" opens the system location source settings and both
        // buttons dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("User has not set authorisation for the location services. Please enable in settings and try again");

        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent (Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public BluetoothDevice getBleDevice(String name) {
        if(deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                // The name argument is compared with each stored MAC address; null is returned
                // when none matches or the list is unset.
                if (deviceList.get(i).getMacAddress().equals(name)) {
                    return deviceList.get(i).getBluetoothDevice();
                }
            }
        }
        return null;
    }

    /*--------------------------------------- Device CallBacks------------------------------------------------*/
    @Override
    public void onWiFiScanFailed(Exception e) {
        // Wi-Fi callbacks move onto the UI thread through the stored Activity before calling into
        // the WebView.
        context.runOnUiThread(() -> runWiFiScanFailed(e));
    }
    private void runWiFiScanFailed(Exception e) {
        // Reports the access points held so far, an empty list right after wifiScan, along with
        // the error message.
        EvseHelper.jsFunction(webView, Util.convertObjectToString(wiFiAccessPoints), e.getLocalizedMessage(),"javascript:didFindEvseWifiNetworks(");
    }


    @Override
    public void onWifiListReceived(ArrayList<WiFiAccessPoint> arrayList) {
        wiFiAccessPoints = arrayList;
        context.runOnUiThread(() -> runWifiListReceived());
    }
    private void runWifiListReceived() {
        EvseHelper.jsFunction(webView, Util.convertObjectToString(wiFiAccessPoints),null, "javascript:didFindEvseWifiNetworks(");
    }
    /**
     * Emptying the list first means a failed scan reports no networks rather than the previous
     * result.
     */
    public void wifiScan(){
        wiFiAccessPoints = new ArrayList<>();
        provisionManager.getEspDevice().scanNetworks(this);
    }

    @Override
    public void wifiConfigSent() {
        Log.d(TAG, "wifiConfigSent");
        onProvisionResults("Config Sent", null);
    }

    @Override
    public void wifiConfigFailed(Exception e) {
        Log.d(TAG, "wifiConfigFailed");
        onProvisionResults(null, e.getLocalizedMessage());
    }

    @Override
    public void wifiConfigApplied() {
        Log.d(TAG, "wifiConfigApplied");
        onProvisionResults("Config Applied", null);
    }

    @Override
    public void wifiConfigApplyFailed(Exception e) {
        Log.d(TAG, "wifiConfigApplyFailed");
        onProvisionResults(null, e.getLocalizedMessage());
    }

    private void onProvisionResults(String status, String errorMessage) {
        // Every provisioning outcome goes through here to evseProvision: successes pass a status
        // and a null error, failures a null status and the message.
        context.runOnUiThread(() -> runProvisionResults(status, errorMessage));
    }

    private static void runProvisionResults(String status, String errorMessage) {
        EvseHelper.jsFunction(webView, status, errorMessage, "javascript:evseProvision(");
    }

    @Override
    public void createSessionFailed(Exception e) {
        Log.d(TAG, "createSessionFailed");
        onProvisionResults(null, e.getLocalizedMessage());
    }

    @Override
    public void onProvisioningFailed(Exception e) {
        Log.d(TAG, "onProvisioningFailed");
        onProvisionResults(null, e.getLocalizedMessage());
    }

    /**
     * Public entry for error text produced outside the library; it takes the same path as the
     * library's failure callbacks.
     */
    public void onProvisioningFailedWithError(String e) {
        Log.d(TAG, "onProvisioningFailed");
        onProvisionResults(null, e);
    }

    public void provision(String ssid, String passphrase){
        Log.d(TAG, "Password : <hidden>");
        // The passphrase is kept out of the log; this object is passed as the ProvisionListener,
        // so the config and provisioning callbacks below report progress.
        provisionManager.getEspDevice().provision(ssid, passphrase, this);
    }

    @Override
    public void deviceProvisioningSuccess() {
        Log.d(TAG, "Wi-Fi provisioned successfully");
        onProvisionResults("Provisioned", null);
        // After success the bond with the device is removed through unpairDevice.
        unpairDevice();
    }

    @Override
    public void provisioningFailedFromDevice(ESPConstants.ProvisionFailureReason failureReason) {
        Log.d(TAG, "provisioningFailedFromDevice, failureReason : " + failureReason.toString());
        // The failure reason's toString value is forwarded as the error text.
        onProvisionResults(null, failureReason.toString());
    }
}
