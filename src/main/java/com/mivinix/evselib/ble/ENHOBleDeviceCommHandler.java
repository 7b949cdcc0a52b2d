/*
 * Bridges a WebView page and one Bluetooth LE peripheral: it checks permissions and reports the
 * outcome to the page, toggles or queries the adapter, scans with a name filter, keeps the device
 * the scan reports, then connects to its GATT server and reads or writes characteristics by UUID
 * string. Scanning is delegated to BleScanner, which calls back into onPeripheralFound when this
 * object is its listener. Connection, discovery, read and write results arrive asynchronously in
 * bluetoothGattCallback, which hands each event to every listener waiting in the matching queue
 * and removes them. Reads and writes need a stored device, a live bluetoothGatt and a successful
 * service discovery.
 */
package com.mivinix.evselib.ble;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.mivinix.evselib.Constant;
import com.mivinix.evselib.ENHOCallback;
import com.mivinix.evselib.ENHOCallbackException;
import com.mivinix.evselib.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@TargetApi(18)
public abstract class ENHOBleDeviceCommHandler implements ENHOBleScanListener {

    protected final static String TAG = "ENHO";
    /**
     * Used as the function prefix when bluetoothPermissionResult reports a status to the page
     * through Utils.jsFunction.
     */
    final String JS_DID_FIND_BLUETOOTH = "javascript:didFindBluetooth(";
    /**
     * Obtained from BluetoothManager in the first constructor; the second constructor leaves it
     * null until checkPermission fetches it, and hasPermissions and setBleDevice(String) treat
     * null as unavailable.
     */
    private BluetoothAdapter bleAdapter;
    protected BluetoothDevice bleDevice = null;
    /**
     * Cleared by stopScan and onPeripheralFound; startScan returns early while it is true.
     */
    protected boolean isScanning = false;
    /**
     * Set when onPeripheralFound stores a device; nothing in this class clears it.
     */
    protected boolean isDeviceFound = false;
    /**
     * Gate for readCharacteristic and writeCharacteristic: set by onServicesDiscovered on success
     * and cleared by disconnect together with the handle, so the read and write paths never reach
     * a nulled bluetoothGatt through it.
     */
    protected boolean isServiceDiscoveryComplete = false;
    protected WebView webView;
    protected Activity activity = null;
    /**
     * Device name used as the scan filter; an empty string adds no name criterion.
     */
    protected String prefix = "";
    protected BleScanner bleScanner = null;
    /**
     * Set by connectToGATTServer and nulled by disconnect; the read and write paths dereference it
     * once discovery is flagged complete.
     */
    protected BluetoothGatt bluetoothGatt = null;
    /**
     * One-shot listener queues: each GATT handler removes every listener it serves, so a listener
     * fires for at most one event and must be queued again for the next connect, discovery, read
     * or write.
     */
    protected Queue<ENHOBleCallback> connectionStateChangeListenerQueue = new ArrayDeque<>();
    protected Queue<ENHOBleCallback> servicesDiscoveredChangeListenerQueue = new ArrayDeque<>();
    protected Queue<ENHOBleCallback> characteristicReadListenerQueue = new ArrayDeque<>();
    protected Queue<ENHOBleCallback> characteristicWriteListenerQueue = new ArrayDeque<>();
    protected Queue<ENHOBleCallback> deviceScanListenerQueue = new ArrayDeque<>();

    /**
     * Fetches the adapter from the system BluetoothManager and registers this object as the
     * scanner's listener, so scan hits land in onPeripheralFound.
     */
    public ENHOBleDeviceCommHandler(WebView webView, Activity activity, String prefix) {
        this.webView = webView;
        this.activity = activity;
        this.prefix = prefix;
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bleAdapter = bluetoothManager.getAdapter();
        this.bleScanner = new BleScanner(activity, this.prefix, this);
    }

    /**
     * Routes scan results to an outside listener instead of this object; bleAdapter stays null
     * here, so hasPermissions and setBleDevice(String) fail until checkPermission has fetched it.
     */
    public ENHOBleDeviceCommHandler(WebView webView, Activity activity, String prefix, ENHOBleScanListener listener) {
        this.webView = webView;
        this.activity = activity;
        this.prefix = prefix;
        this.bleScanner = new BleScanner(activity, listener);
    }

    /**
     * Change Ble activation state.
     *
     * @param activity
     * @param enable
     * @param callback
     */
    public static void changeBleAdapterState(final Activity activity, int enable, ENHOCallback callback) {
        // enable 0 calls disable() and 1 calls enable(); any other value, a null adapter or a
        // false return from the adapter ends in onFailure("0"). Example: enable=2 skips both
        // calls, result stays false and the callback fails.
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();

        // On S and later the adapter calls need BLUETOOTH_CONNECT, so without it the callback
        // fails first and the permission request follows; callback exceptions are only printed, so
        // the request still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

            try {
                callback.onFailure("0");
            } catch (ENHOCallbackException e) {
                e.printStackTrace();
            }
            // Permission is not granted
            requestLocationPermission(activity);
            return;
        }

        boolean result = false;

        // The else-if binds to the inner if, so both adapter calls sit under the null check.
        if (bleAdapter != null)
            if (enable == 0)
                result = bleAdapter.disable();
            else if (enable == 1)
                result = bleAdapter.enable();

        if (result) {
            try {
                callback.onSuccess("");
            } catch (ENHOCallbackException e) {
                e.printStackTrace();
            }
        } else {
            try {
                callback.onFailure("0");
            } catch (ENHOCallbackException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Verify Ble activation state.
     *
     * @param activity
     * @param callback
     */
    public static void isBleEnabled(Activity activity, ENHOCallback callback) {
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();

        // A missing adapter is reported the same way as a disabled one, through onFailure("0").
        if (bleAdapter != null && bleAdapter.isEnabled())
            try {
                callback.onSuccess("");
            } catch (ENHOCallbackException e) {
                e.printStackTrace();
            }
        else
            try {
                callback.onFailure("0");
            } catch (ENHOCallbackException e) {
                e.printStackTrace();
            }

    }

    /**
     * Verify Ble activation state.
     *
     * @param activity
     * @return true if Ble adapter exists and is enabled.
     */
    public static boolean isBleEnabled(Activity activity) {
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();

        // Same test as the callback form, returned directly without raising any request.
        return (bleAdapter != null && bleAdapter.isEnabled());
    }

    /**
     * Send request to enable Ble
     *
     * @param activity
     */
    private void requestBluetoothEnable(Activity activity) {

        // The intent is built first but started only when connect permission is present on S and
        // later; the activity receives the outcome under Constant.PERMISSION_REQUEST_BLUETOOTH.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestLocationPermission(activity);
            return;
        }
        activity.startActivityForResult(enableBtIntent, Constant.PERMISSION_REQUEST_BLUETOOTH);
    }

    /**
     * Send permission requst to user on enable location and Bluetooth.
     *
     * @param activity
     */
    private static void requestLocationPermission(Activity activity) {
        // The array handed over holds fine location plus BLUETOOTH_SCAN and BLUETOOTH_CONNECT on S
        // and later, and fine location alone on earlier releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            androidx.security.crypto.a.z(
                    activity,
                    new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT});
        } else {
            androidx.security.crypto.a.z(
                    activity,
                    new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    /**
     * Process Bluetooth permission request result & send consequence to web page.
     *
     * @param requestCode result of request
     */
    public void bluetoothPermissionResult(int requestCode) {
        // The request code is turned into a status number by Utils.getBlePermissionStatus and sent
        // to the page as a string; checkPermission passes 0 for a disabled adapter and -1 when
        // everything is in place.
        int bleEnabledStatus = Utils.getBlePermissionStatus(requestCode);
        Utils.jsFunction(webView, String.valueOf(bleEnabledStatus), JS_DID_FIND_BLUETOOTH);
    }

    /**
     * Check Permission for Bluetooth & Location.
     *
     * @param activity
     * @param mac
     */
    public void checkPermission(Activity activity, String mac) {

        // Lazy fetch, needed after the listener constructor left the adapter null.
        if (this.bleAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            this.bleAdapter = bluetoothManager.getAdapter();
        }

        // A mac equal to "0" asks for Bluetooth to be switched on rather than naming a device;
        // otherwise a disabled adapter reports code 0, missing location permissions raise a
        // request, and with everything granted code -1 is reported.
        if (mac != null && mac.equals(String.valueOf(0))) {
            requestBluetoothEnable(activity);
        } else if (!bleAdapter.isEnabled()) {
            bluetoothPermissionResult(0);
        } else if (bleAdapter == null || !bleAdapter.isEnabled()) {
            requestBluetoothEnable(activity);
        } else if (!hasLocationPermissions(activity)) {
            requestLocationPermission(activity);
        } else {
            bluetoothPermissionResult(-1);
        }
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connectToGATTServer() {
        // Needs a device from setBleDevice or a scan; true only means connectGatt was started,
        // since the connection itself is reported later in onConnectionStateChange.
        if (bleDevice == null || bluetoothGattCallback == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestLocationPermission(activity);
                return false;
            }
            // autoConnect is false, so the stack makes one direct attempt; the returned handle is
            // kept for discovery, reads and writes.
            bluetoothGatt = this.bleDevice.connectGatt(activity, false, bluetoothGattCallback);
            return true;
        } catch (IllegalArgumentException exception) {
            // connectGatt rejected the device; the caller sees false and no handle is stored.
            Log.w(TAG, "Device not found with provided address.  Unable to connect.");
            return false;
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // The device reference is dropped before the permission check, so it is cleared even when
        // the method returns early.
        if (bleDevice != null) {
            bleDevice = null;
        }
        if (bluetoothGatt != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestLocationPermission(activity);
                return;
            }
            bluetoothGatt.disconnect();
            // The handle is cleared straight after disconnect(); close() runs in the disconnected
            // callback. A later connectToGATTServer() makes a fresh BluetoothGatt.
            bluetoothGatt = null;
            // With the flag reset, read and write calls return false until a new discovery
            // succeeds.
            isServiceDiscoveryComplete = false;
        }
    }

    /**
     * Verify if app hold permission to access Location and if Ble is active.
     *
     * @param activity
     * @return true if having permission & Ble activated.
     */
    public boolean hasPermissions(Activity activity) {
        // Location is checked before the adapter, so each call raises at most one request and
        // returns false on the first missing piece.
        if (!hasLocationPermissions(activity)) {
            requestLocationPermission(activity);
            return false;
        } else if (bleAdapter == null || !bleAdapter.isEnabled()) {
            requestBluetoothEnable(activity);
            return false;
        }
        return true;
    }

    /**
     * Verify if app hold permission to access Location.
     *
     * @param ContextReceiver
     * @return true if having permission.
     */
    public boolean hasLocationPermissions(Context ContextReceiver) {
        // On S and later all three results must equal PERMISSION_GRANTED; earlier releases test
        // only the first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return
                    androidx.security.crypto.a.b(ContextReceiver) == PackageManager.PERMISSION_GRANTED &&
                            androidx.security.crypto.a.v(ContextReceiver) == PackageManager.PERMISSION_GRANTED &&
                            androidx.security.crypto.a.y(ContextReceiver) == PackageManager.PERMISSION_GRANTED;
        } else {
            return androidx.security.crypto.a.b(ContextReceiver) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Start scanning BleDevice corresponding to prefix.
     */
    public void startScan() {

        Log.e(TAG, "Searching for BLE devices");

        // hasPermissions may already have raised a permission or enable request; the scan is not
        // started then and must be asked for again.
        if (!hasPermissions(activity)) {
            return;
        }
        if (isScanning) {
            return;
        }
        // ScanFilter.setDeviceName matches the whole advertised name, so a device is kept only if
        // its name equals prefix; with an empty prefix the filter has no criteria and matches
        // every device.
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Filter devices that have corresponding prefix
        if (!prefix.isEmpty()) {
            builder.setDeviceName(prefix);
        }
        bleScanner.startScan(builder.build());
    }

    /**
     * Stop scanning BleDevice with prefix.
     *
     * @param activity
     */
    public void stopScan(Activity activity) {

        // The flag is cleared even when the scanner cannot be stopped for lack of fine location
        // permission.
        isScanning = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            bleScanner.stopScan();
        } else {
            Log.e("TAG", "Not able to stop scan as Location permission is not granted.");
        }
    }

    /**
     * Walks each discovered service and its characteristics and logs their UUIDs between START and
     * END markers; a null list returns at once.
     */
    public void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        String uuid = null;
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData
                = new ArrayList<ArrayList<HashMap<String, String>>>();
        // getName can raise a permission request on S and later when connect permission is
        // missing.
        Log.d(TAG, "Listing discovered Services : START" + getName());
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            uuid = gattService.getUuid().toString();
            currentServiceData.put("name", "UnknownSevice");
            currentServiceData.put("uuid", uuid);
            gattServiceData.add(currentServiceData);
            Log.d(TAG, "Service | " + uuid);
            ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                    new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas =
                    new ArrayList<BluetoothGattCharacteristic>();
            // Loops through available Characteristics.
            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                HashMap<String, String> currentCharaData = new HashMap<String, String>();
                uuid = gattCharacteristic.getUuid().toString();
                currentCharaData.put("name", "UnknownCharacteristic");
                currentCharaData.put("uuid", uuid);
                Log.d(TAG, "chars | " + uuid);
                gattCharacteristicGroupData.add(currentCharaData);
            }
            gattCharacteristicData.add(gattCharacteristicGroupData);
        }

        Log.d(TAG, "Listing discovered Services : END");

    }

    public String getAddress() {
        // null when no device is stored.
        return bleDevice == null ? null : bleDevice.getAddress();
    }

    /**
     * Returns the connection state of a remote device.
     *
     * @return Connection State of this device
     */
    public int getConnectionState() {
        // Returns DEVICE_TYPE_UNKNOWN with no device and -1 without connect permission; otherwise
        // the GATT profile state constant, such as STATE_CONNECTED.
        if (bleDevice == null) return BluetoothDevice.DEVICE_TYPE_UNKNOWN;
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestLocationPermission(activity);
            return -1;
        }
        return bluetoothManager.getConnectionState(bleDevice, BluetoothProfile.GATT);
    }

    public String getName() {
        // Returns null with no device and an empty string when connect permission is missing.
        if (bleDevice == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestLocationPermission(activity);
            return "";
        }
        return this.bleDevice.getName();
    }

    public ParcelUuid[] getUuid() {
        // Returns null both with no device and without connect permission, and getUuids itself can
        // also return null.
        if (bleDevice == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestLocationPermission(activity);
            return null;
        }
        return this.bleDevice.getUuids();
    }

    /**
     * Stores the found device and stops scanning.
     */
    @Override
    public void onPeripheralFound(BluetoothDevice device, ScanResult scanResult) {

        // getScanRecord is dereferenced for logging; the second log shows the first advertised
        // service UUID, or an empty string when none is advertised.
        Log.d(TAG, "====== onPeripheralFound =====" + " " + scanResult.getScanRecord().getDeviceName());
        Log.d(TAG, "Add service UUID : " + (scanResult.getScanRecord().getServiceUuids() != null && !scanResult.getScanRecord().getServiceUuids().isEmpty() ? scanResult.getScanRecord().getServiceUuids().get(0).toString() : ""));
        // Marks the scan over and the device found, stores it, then asks the scanner to stop, so
        // later reads and connects use this device.
        isScanning = false;
        isDeviceFound = true;
        this.setBleDevice(device);
        stopScan(activity);

    }

    @Override
    public String toString() {
        // Empty string when no device is stored; otherwise name, UUID result and address joined by
        // "|".
        if (bleDevice == null) return "";
        return this.getName() + "|" + this.getUuid() + "|" + this.getAddress();
    }

    @TargetApi(18)
    public boolean readCharacteristic(String serviceUUIDString, String characteristicUUIDString) {
        // Malformed UUID strings return false before any Bluetooth state is touched; for example
        // "1234" throws in UUID.fromString, while the full dashed 36-character form parses.
        UUID serviceUUID = null;
        UUID characteristicUUID = null;
        try {
            serviceUUID = UUID.fromString(serviceUUIDString);
            characteristicUUID = UUID.fromString(characteristicUUIDString);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }

        // Discovery must have succeeded; this also guards the bluetoothGatt dereference below,
        // because disconnect nulls the handle and clears the flag together.
        if (!isServiceDiscoveryComplete)
            return false;

        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic charac = service
                .getCharacteristic(characteristicUUID);
        if (charac == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestLocationPermission(activity);
            return false;
        }

        // true only means the read was queued; the value arrives in onCharacteristicRead and goes
        // to the listeners in characteristicReadListenerQueue.
        return this.bluetoothGatt.readCharacteristic(charac);
    }

    @TargetApi(18)
    public boolean writeCharacteristic(String readServiceUUIDString, String readCharacteristicUUIDString) {
        // Same UUID parsing, discovery check and service and characteristic lookup as
        // readCharacteristic; the two strings only choose the target.
        UUID serviceUUID = null;
        UUID characteristicUUID = null;
        try {
            serviceUUID = UUID.fromString(readServiceUUIDString);
            characteristicUUID = UUID.fromString(readCharacteristicUUIDString);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }

        if (!isServiceDiscoveryComplete)
            return false;

        // The payload written is always this fixed two-byte array; a false return from setValue
        // ends the call before the permission check.
        byte[] bytes = new byte[]{0, 0};
        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic charac = service
                .getCharacteristic(characteristicUUID);
        if (charac == null) {
            return false;
        }

        if (!charac.setValue(bytes)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestLocationPermission(activity);
            return false;
        }

        // true only means the write was queued; completion is reported in onCharacteristicWrite to
        // characteristicWriteListenerQueue.
        return this.bluetoothGatt.writeCharacteristic(charac);
    }

    /**
     * Sets Blue tooth device corresponding to MAC address of Ble device.
     *
     * @param address
     * @return
     */
    @TargetApi(18)
    public boolean setBleDevice(String address) {
        // checkBluetoothAddress accepts only the upper-case colon form, e.g. "01:23:45:67:89:AB";
        // the lower-case form returns false, as does a null adapter.
        if (bleAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return false;
        this.bleDevice = bleAdapter.getRemoteDevice(address);
        return true;
    }

    /**
     * Sets corresponding bleDevice.
     *
     * @param device
     * @return
     */
    public boolean setBleDevice(BluetoothDevice device) {
        // Always returns true and accepts null, in which case connectToGATTServer later returns
        // false.
        this.bleDevice = device;
        return true;
    }

    /**
     * One callback shared by every connection made through connectToGATTServer; each handler
     * drains its queue and gives every waiting listener the same outcome.
     */
    protected final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Iterator removal empties the queue while serving it, so each queued reader is
            // notified once; a non-success status goes to onFailure as the raw GATT status.
            Iterator<ENHOBleCallback> it = characteristicReadListenerQueue.iterator();
            while (it.hasNext()) {
                ENHOBleCallback callbackMessage = it.next();
                it.remove();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    try {
                        callbackMessage.onSuccess(characteristic);
                    } catch (ENHOBleCallbackException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "failed to read characteristic | "
                            + characteristic.getUuid().toString());
                    try {
                        callbackMessage.onFailure(status);
                    } catch (ENHOBleCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // After the base call, each write listener is removed and gets the characteristic on
            // GATT_SUCCESS or the status otherwise.
            super.onCharacteristicWrite(gatt, characteristic, status);
            Iterator<ENHOBleCallback> it = characteristicWriteListenerQueue.iterator();
            while (it.hasNext()) {
                ENHOBleCallback callbackMessage = it.next();
                it.remove();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    try {
                        callbackMessage.onSuccess(characteristic);
                    } catch (ENHOBleCallbackException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "failed to write characteristic | "
                            + characteristic.getUuid().toString());
                    try {
                        callbackMessage.onFailure(status);
                    } catch (ENHOBleCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Listeners get onSuccess(newState) for connected and onFailure(newState) for
            // disconnected; any other state still removes them without a call.
            Iterator<ENHOBleCallback> it = connectionStateChangeListenerQueue.iterator();
            while (it.hasNext()) {
                ENHOBleCallback callbackMessage = it.next();
                it.remove();
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d(TAG, "Connected to GATT server");
                    try {
                        callbackMessage.onSuccess(newState);
                    } catch (ENHOBleCallbackException e) {
                        e.printStackTrace();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d(TAG, "Disconnected from GATT server");
                    try {
                        callbackMessage.onFailure(newState);
                    } catch (ENHOBleCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs after the listeners are served and on every disconnect, even with an empty
            // queue, releasing the client that disconnect() stopped holding.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // isServiceDiscoveryComplete is set inside the loop, so it becomes true only when at
            // least one listener is queued at the moment discovery succeeds.
            Iterator<ENHOBleCallback> it = servicesDiscoveredChangeListenerQueue.iterator();
            while (it.hasNext()) {
                ENHOBleCallback callbackMessage = it.next();

                it.remove();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, "onServicesDiscovered received: " + status);
                    // disconnect() clears this flag when it drops the handle.
                    isServiceDiscoveryComplete = true;
                    try {
                        callbackMessage.onSuccess(status);
                    } catch (ENHOBleCallbackException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w(TAG, "onServicesDiscovered received: " + status);
                    try {
                        callbackMessage.onFailure(status);
                    } catch (ENHOBleCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
