/*
 * Talks to one Bluetooth LE device on behalf of a WebView page, either to write a one-byte
 * provisioning mode or to write a provisioning URL and a nonce and then read the nonce back to
 * confirm it. When a GATT connection is already up, each operation writes at once. Otherwise it
 * chains scan, connect, forced service discovery, write and read, and parks each step's
 * continuation in one of five callback queues that the BluetoothGattCallback and the scan hooks
 * drain. Outcomes reach JavaScript on the UI thread through EvseHelper.jsFunction as "1" or "0". A
 * shared retry counter restarts the whole chain after every queue is cleared, and a static
 * singleton keyed by prefix holds the connection state.
 */
package com.mivinix.evselib.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.mivinix.evselib.EvseHelper;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class EvseBleDevice extends ENHOBleDeviceCommHandler {

    /**
     * UUID strings that the write helpers parse with UUID.fromString. UUID.toString() yields
     * lowercase hex, so these lowercase literals can be compared with equals() against a
     * characteristic's getUuid().toString(), which onCharacteristicWrite and the nonce callback
     * rely on.
     */
    public static final String EVSE_DEVICE_CHARS_SET_NONCE_UUID = "6d1b33f8-0302-11eb-a8b3-0242ac130003";
    public static final String EVSE_DEVICE_CHARS_RESET_PROVISION_UUID = "6d1b33f8-0301-11eb-a8b3-0242ac130003";
    public static final String EVSE_DEVICE_CHARS_SERIAL_NUMBER_UUID = "00002A25-0000-1000-8000-00805f9b34fb";
    public static final String EVSE_DEVICE_CHARS_PROVISIONING_URL_UUID = "6d1b33f8-0303-11eb-a8b3-0242ac130003";
    public static final String EVSE_DEVICE_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    /**
     * Service passed to every write in this class; the reset-provision, nonce and provisioning-URL
     * characteristics are looked up under it.
     */
    public static final String EVSE_DEVICE_SERVICE_COMMAND_UUID = "6d1b33f8-0003-11eb-a8b3-0242ac130003";
    /**
     * Continuations for connection changes. Unlike the other queues, onConnectionStateChange does
     * not remove entries after calling them, so a listener stays until clearCallbacks empties the
     * queue.
     */
    Queue<ENHOBleCallback> connectionStateChangeListenerQueue = new ArrayDeque<>();
    /**
     * Singleton created by getInstance and dropped by deleteInstance; the success and
     * final-failure paths call deleteInstance, so the next getInstance builds a fresh object.
     */
    private static EvseBleDevice instance = null;
    /**
     * Each entry is called once, with the result of the next onServicesDiscovered, and is then
     * removed.
     */
    private Queue<ENHOBleCallback> servicesDiscoveredChangeListenerQueue = new ArrayDeque<>();
    private Queue<ENHOBleCallback> characteristicReadListenerQueue = new ArrayDeque<>();
    /**
     * Callbacks for the next write completion. Entries are removed on each completion except one
     * for the provisioning-URL characteristic, which keeps the nonce callback alive for the nonce
     * write that follows.
     */
    Queue<ENHOBleCallback> characteristicWriteListenerQueue = new ArrayDeque<>();
    /**
     * Filled just before startScan and drained by whichever scan hook fires first: scanCompleted,
     * onFailure or scanStartFailed.
     */
    private Queue<ENHOBleCallback> deviceScanListenerQueue = new ArrayDeque<>();
    /**
     * Set only when the provisioning-mode write went through the scan-and-connect path; the
     * success callback then waits 10 seconds before reporting and clears the flag.
     */
    boolean scanDelayRequired = false;
    /**
     * Retry counter shared by changeProvisioningMode and sendNonce. A failure below 3 adds one and
     * restarts; a failure at 3 reports to JavaScript and resets to 0. The first attempt plus three
     * retries gives four attempts in all.
     */
    int mRetries = 0;

    /**
     * Single GATT callback passed to connectGatt. Each event is turned into onSuccess or onFailure
     * calls on the matching queue, which is how the nested continuations below advance.
     */
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("ENHO", "onCharacteristicRead, UUID : " + characteristic.getUuid().toString() + ";status : " + status);
            // Every queued read callback receives this one result and is removed, so a read
            // listener must be queued only for the read it waits on.
            for (Iterator<ENHOBleCallback> iterator = characteristicReadListenerQueue.iterator(); iterator.hasNext(); ) {
                ENHOBleCallback cb = iterator.next();
                iterator.remove();

                try {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onSuccess(characteristic);
                    } else {
                        Log.w("ENHO", "failed to read characteristic | " + characteristic.getUuid().toString());
                        cb.onFailure(status);
                    }
                } catch (ENHOBleCallbackException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.d("ENHO", "onCharacteristicWrite, UUID : " + characteristic.getUuid().toString() + ";status : " + status);
            // Every queued write callback is invoked for each completed write, not only the oldest
            // one. Each callback therefore checks the characteristic UUID itself when it needs to.
            for (Iterator<ENHOBleCallback> iterator = characteristicWriteListenerQueue.iterator(); iterator.hasNext(); ) {
                ENHOBleCallback cb = iterator.next();
                // The nonce write callback stays queued after the provisioning URL write
                if (!characteristic.getUuid().toString().equals(EVSE_DEVICE_CHARS_PROVISIONING_URL_UUID)) {
                    iterator.remove();
                }

                try {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onSuccess(characteristic);
                    } else {
                        Log.w("ENHO", "failed to write characteristic | " + characteristic.getUuid().toString() + ";status = " + status);
                        cb.onFailure(status);
                    }
                } catch (ENHOBleCallbackException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("ENHO", "onConnectionStateChange, status : " + status + ";newState : " + newState);
            Log.d("ENHO", "No. of listeneres : " + connectionStateChangeListenerQueue.size());
            // The callback's own handle is closed on disconnect, since disconnect() has already
            // cleared bluetoothGatt by the time this arrives.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closes the handle passed to this event whether or not any listener is queued.
                gatt.close();
            }
            // Only STATE_CONNECTED and STATE_DISCONNECTED reach a listener; other states, such as
            // connecting, are logged and dropped.
            for (ENHOBleCallback cb : connectionStateChangeListenerQueue) {
                try {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.d("ENHO", "Connected to Evse GATT server");
                        cb.onSuccess(newState);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.d("ENHO", "Disconnected from Evse GATT server");
                        // The shared bluetoothGatt is closed and set to null before the listener
                        // runs, so listener code on disconnect must not use it.
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                        cb.onFailure(newState);
                    }
                } catch (ENHOBleCallbackException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A successful discovery sets isServiceDiscoveryComplete before the callback runs, so
            // a callback can call writeCharacteristicBytes or writeCharacteristicString straight
            // away, since both return false until that flag is set.
            for (Iterator<ENHOBleCallback> iterator = servicesDiscoveredChangeListenerQueue.iterator(); iterator.hasNext(); ) {
                ENHOBleCallback cb = iterator.next();
                iterator.remove();

                try {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.w("ENHO", "onServicesDiscovered received: " + status);
                        isServiceDiscoveryComplete = true;
                        cb.onSuccess(status);
                    } else {
                        Log.w("ENHO", "onServicesDiscovered received: " + status);
                        cb.onFailure(status);
                    }
                } catch (ENHOBleCallbackException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Private so that instances come only from getInstance; the WebView, Activity and prefix are
     * kept by the superclass and read through the inherited webView, activity and prefix.
     */
    private EvseBleDevice(WebView webView, Activity activity, String prefix) {
        super(webView, activity, prefix);
    }

    /**
     * Formats each byte as two uppercase hex digits with no separator. For example {0x0A,
     * (byte)0xFF} gives "0AFF", because %02X treats a negative byte as its unsigned value. An
     * empty array gives "". Used only for logging the payload.
     */
    public static String convertByteToHexadecimal(byte[] byteArray) {
        String hex = "";

        // Iterating through each byte in the array
        for (byte i : byteArray) {
            hex += String.format("%02X", i);
        }

        return hex;
    }

    /**
     * Disconnects the current instance, if there is one, before dropping the reference; calling it
     * with no instance only sets the field to null.
     */
    public static void deleteInstance() {
        if (instance != null) {
            instance.disconnect();
        }
        instance = null;
    }

    /**
     * Reuses the singleton only while the prefix matches. A call with another prefix builds a new
     * instance and replaces the old one without calling disconnect on it. _prefix must not be
     * null, because equals is called on it.
     */
    public static EvseBleDevice getInstance(WebView webView, Activity _activity, String _prefix) {
        if ((instance == null) || !_prefix.equals(instance.prefix)) {
            instance = new EvseBleDevice(webView, _activity, _prefix);
        }
        return instance;
    }

    /**
     * Calls BluetoothDevice's removeBond through reflection; any failure, including a missing
     * method, is only printed.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Log.d("ENHO", "Trying to remove the pairing for : " + device.getName());
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one byte to the reset-provision characteristic and reports the outcome to
     * didSetProvisioningMode. It returns false only for an unknown mode or when the immediate
     * write on an open connection cannot be issued. Starting a scan returns true even though the
     * outcome comes later through JavaScript.
     */
    public boolean changeProvisioningMode(int mode) {
        byte[] value = new byte[1];
        // Mode 1 maps to 0x00, 2 to 0xFF and 3 to 0xA5; any other mode is rejected before any
        // Bluetooth work starts.
        switch (mode) {
            case 1:
                value[0] = (byte) 0x00;
                break;

            case 2:
                value[0] = (byte) 0xFF;
                break;

            case 3:
                value[0] = (byte) 0xA5;
                break;

            default:
                Log.d("ENHO", "Invalid action");
                return false;
        }

        // Both the direct and the scan paths end here. Success tears the connection down; failure
        // either retries the whole call or gives up once mRetries reaches 3.
        ENHOBleCallback writeProvisioningModeCallback = new ENHOBleCallback() {
            @Override
            public void onSuccess(Object msg) {
                try {
                    // disconnect followed by deleteInstance means the next getInstance creates a
                    // new object; this callback still uses its own activity and webView
                    // afterwards.
                    disconnect();
                    deleteInstance();
                    if (scanDelayRequired) {
                        // Blocks the thread that delivered the write completion for 10 seconds
                        // before the page is told.
                        Thread.sleep(10000);
                        scanDelayRequired = false;
                    }
                    // The JavaScript call is posted to the UI thread because WebView must be used
                    // from the thread it was created on.
                    activity.runOnUiThread(() -> EvseHelper.jsFunction(webView, "1", "javascript:didSetProvisioningMode("));
                } catch (InterruptedException e) {
                    Log.e("ENHO", "Caught exception : ", e);
                }
            }

            @Override
            public void onFailure(Object msg) {
                try {
                    // With mRetries at 0, a first failure retries with 1, then 2, then 3, and the
                    // next failure reports. A scan miss sets the counter to 3 first, so it reports
                    // at once.
                    if (mRetries >= 3) {
                        Log.d("ENHO", "changeProvisioningMode, Failed to write provisioning mode");
                        disconnect();
                        deleteInstance();
                        activity.runOnUiThread(() -> EvseHelper.jsFunction(webView, "0", "reset provision failed", "javascript:didSetProvisioningMode("));
                        mRetries = 0;
                    } else {
                        disconnect();
                        mRetries += 1;
                        // Clearing every queue before the recursive call stops callbacks from the
                        // failed attempt from firing during the new one.
                        clearCallbacks();
                        // After disconnect the state is no longer STATE_CONNECTED, so the
                        // recursive call takes the scan path and the mode byte is re-derived from
                        // the same mode.
                        changeProvisioningMode(mode);
                    }
                } catch (Exception e) {
                    Log.e("ENHO", "Caught exception", e);
                }
            }
        };

        // Without a connection, the write is deferred through nested callbacks: the scan result
        // triggers connect, the connection triggers discovery, and discovery triggers the write.
        if (getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            ENHOBleCallback deviceFoundInScanCallback = new ENHOBleCallback() {
                @Override
                public void onSuccess(Object msg) {
                    try {
                        super.onSuccess(msg);
                        Log.d("ENHO", "changeProvisioningMode, Device found in scan");
                        ENHOBleCallback connectionStateCallback = new ENHOBleCallback() {
                            @Override
                            public void onSuccess(Object msg) {
                                try {
                                    Log.d("ENHO", "changeProvisioningMode, connected to GATT server");

                                    ENHOBleCallback servicesDiscoveredCallback = new ENHOBleCallback() {
                                        @Override
                                        public void onSuccess(Object msg) {
                                            try {
                                                super.onSuccess(msg);

                                                Log.d("ENHO", "changeProvisioningMode, discovered services");

                                                List<BluetoothGattService> gattServices = bluetoothGatt.getServices();
                                                displayGattServices(gattServices);
                                                // The first argument is the service and the second
                                                // the characteristic; a false return means no write
                                                // was issued, so no completion event will arrive and
                                                // failure is raised directly.
                                                if (!writeCharacteristicBytes(EVSE_DEVICE_SERVICE_COMMAND_UUID,
                                                        EVSE_DEVICE_CHARS_RESET_PROVISION_UUID,
                                                        value
                                                )) {
                                                    Log.d("ENHO", "changeProvisioningMode, write error in provisioning mode");
                                                    writeProvisioningModeCallback.onFailure(0);

                                                } else {
                                                    // The write callback is queued only when a write is
                                                    // pending, so onCharacteristicWrite has something to
                                                    // deliver to.
                                                    characteristicWriteListenerQueue.add(writeProvisioningModeCallback);
                                                    scanDelayRequired = true;
                                                }

                                            } catch (ENHOBleCallbackException e) {
                                                Log.e("ENHO", "Connection check already handled", e);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Object msg) {
                                            try {
                                                super.onFailure(msg);
                                                Log.d("ENHO", "changeProvisioningMode, Service discovery failed");
                                                writeProvisioningModeCallback.onFailure(0);
                                            } catch (ENHOBleCallbackException e) {
                                                Log.e("ENHO", "Connection check already handled", e);
                                            }
                                        }
                                    };
                                    // Sleeps on the thread that delivered the connection callback
                                    // before starting the forced discovery, which itself sleeps a
                                    // further 10 seconds.
                                    Thread.sleep(200);
                                    discoverServciesForced(servicesDiscoveredCallback);

                                } catch (InterruptedException e) {
                                    Log.e("ENHO", "Connection check already handled", e);
                                }

                            }

                            @Override
                            public void onFailure(Object msg) {
                                try {
                                    Log.d("ENHO", "changeProvisioningMode, failed to connect to device");
                                    writeProvisioningModeCallback.onFailure(0);
                                } catch (ENHOBleCallbackException e) {
                                    Log.e("ENHO", "Connection check already handled", e);
                                }
                            }
                        };

                        // Connect to the device
                        if (connectToGATTServer()) {
                            connectionStateChangeListenerQueue.add(connectionStateCallback);
                        } else {
                            writeProvisioningModeCallback.onFailure(0);
                        }

                    } catch (ENHOBleCallbackException e) {
                        Log.e("ENHO", "Connection check already handled", e);
                    }
                }

                @Override
                public void onFailure(Object msg) {
                    try {
                        super.onFailure(msg);
                        // Forcing the counter to the limit makes the next line report failure to
                        // JavaScript rather than start another scan.
                        mRetries = 3;
                        writeProvisioningModeCallback.onFailure("");
                        Log.d("ENHO", "failed to find device");
                    } catch (ENHOBleCallbackException e) {
                        Log.e("ENHO", "Connection check already handled", e);
                    }
                }
            };

            // The callback is queued before startScan so that a scan hook fired during startScan
            // still finds it.
            deviceScanListenerQueue.add(deviceFoundInScanCallback);

            // Device is not connected, look out for the device
            startScan();
        } else {
            // On a live connection the byte is written directly, with no scan, reconnect or
            // discovery, and scanDelayRequired stays false.
            if (writeCharacteristicBytes(EVSE_DEVICE_SERVICE_COMMAND_UUID,
                    EVSE_DEVICE_CHARS_RESET_PROVISION_UUID,
                    value
            )) {
                characteristicWriteListenerQueue.add(writeProvisioningModeCallback);
                return true;

            } else {
                try {
                    writeProvisioningModeCallback.onFailure("");
                } catch (ENHOBleCallbackException e) {
                    Log.e("ENHO", "Connection check already handled", e);
                }

                return false;
            }
        }

        // Reached only on the scan path; true means the scan was started, not that the mode was
        // written.
        return true;
    }

    /**
     * Empties all five queues, including connection listeners, which are otherwise never removed;
     * both retry paths call this before restarting.
     */
    public void clearCallbacks() {
        connectionStateChangeListenerQueue.clear();
        deviceScanListenerQueue.clear();
        servicesDiscoveredChangeListenerQueue.clear();
        characteristicWriteListenerQueue.clear();
        characteristicReadListenerQueue.clear();
    }

    @Override
    public boolean connectToGATTServer() {
        if (bleDevice == null || bluetoothGattCallback == null) return false;

        try {
            bluetoothGatt = bleDevice.connectGatt(activity, false, bluetoothGattCallback);
            return true;
        } catch (IllegalArgumentException ex) {
            Log.w("ENHO", "Device not found with provided address.  Unable to connect.");
            return false;
        }
    }

    /**
     * Refreshes the GATT object through its hidden refresh method, then waits 10 seconds and
     * starts service discovery, queuing onComplete just before discoverServices. onComplete is
     * queued only if bluetoothGatt is present and refresh returns true.
     */
    public void discoverServciesForced(ENHOBleCallback onComplete) {
        if (bluetoothGatt == null) {
            return;
        }
        try {

            // getMethod throws NoSuchMethodException when the method is absent, so that case is
            // handled by the outer catch.
            Method localMethod = bluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean result = (Boolean) localMethod.invoke(bluetoothGatt);
                if (result) {
                    Log.d("ENHO", "Waiting " + 10000 + " milliseconds before discovering services");
                    // The wait blocks the calling thread, which in the provisioning and nonce
                    // flows is the thread delivering the connection callback.
                    Thread.sleep(10000);
                    // Re-checked after the sleep because a disconnect event during the wait sets
                    // bluetoothGatt to null.
                    if (bluetoothGatt == null) return;
                    try {
                        // Discover services only if there is an active connection
                        servicesDiscoveredChangeListenerQueue.add(onComplete);
                        bluetoothGatt.discoverServices();
                    } catch (Exception e) {
                        Log.e("ENHO", "refreshDeviceCache Failed after delay", e);
                    }
                }
            } else {
                Log.w("ENHO", "Refresh method not found on gatt");
            }
        } catch (Exception localException) {
            Log.e("ENHO", "Refresh and service discovery Failed", localException);
        }
    }

    /**
     * Turns pairs of hex digits into bytes, high nibble first, for example "1a2B" gives {0x1A,
     * 0x2B}. The input must have even length and contain only hex digits: an odd length reads past
     * the end, and Character.digit returns -1 for a non-hex character.
     */
    public byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    @Override
    public void scanCompleted() {
        Log.d("ENHO", "scanCompleted: ");
        for (Iterator<ENHOBleCallback> iterator = deviceScanListenerQueue.iterator(); iterator.hasNext(); ) {
            ENHOBleCallback cb = iterator.next();
            iterator.remove();

            try {
                if (isDeviceFound) {
                    cb.onSuccess("");
                } else {
                    cb.onFailure("");
                }
            } catch (ENHOBleCallbackException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        Log.d("ENHO", "onFailure: ");
        for (Iterator<ENHOBleCallback> iterator = deviceScanListenerQueue.iterator(); iterator.hasNext(); ) {
            ENHOBleCallback cb = iterator.next();
            iterator.remove();

            try {
                cb.onFailure("");
            } catch (ENHOBleCallbackException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void scanStartFailed() {
        Log.d("ENHO", "scanStartFailed: ");
        for (Iterator<ENHOBleCallback> iterator = deviceScanListenerQueue.iterator(); iterator.hasNext(); ) {
            ENHOBleCallback cb = iterator.next();
            iterator.remove();

            try {
                cb.onFailure("");
            } catch (ENHOBleCallbackException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivers a nonce and confirms it by reading it back. The scan path first writes a
     * provisioning URL and then the nonce. A live connection skips the URL and writes the nonce at
     * once. The outcome reaches didWriteNonce; the return value only says whether the first step
     * started.
     */
    public boolean sendNonce(String provUrl, String nonceStr) {

        // Final stage and the single failure sink for the whole nonce flow: every error path in
        // sendNonce ends in its onFailure, which owns the retry and give-up logic.
        ENHOBleCallback readNonceCb = new ENHOBleCallback() {
            @Override
            public void onSuccess(Object msg) {
                try {
                    super.onSuccess(msg);
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg;
                    String characteristicValue = characteristic.getStringValue(0);
                    Log.d("ENHO", "Nonce : " + nonceStr + "; Characteristic value : " + characteristicValue);
                    // Confirmation succeeds only when the value read back, decoded as a string
                    // from offset 0, equals nonceStr exactly.
                    if (characteristicValue.equals(nonceStr)) {
                        disconnect();
                        deleteInstance();
                        activity.runOnUiThread(() -> EvseHelper.jsFunction(webView, "1", "javascript:didWriteNonce("));
                    } else {
                        // A mismatch is treated like any other failure, so it counts against
                        // mRetries and may restart the whole flow.
                        onFailure("");
                    }
                } catch (ENHOBleCallbackException e) {
                    Log.e("ENHO", "Connection check already handled", e);
                }
            }

            @Override
            public void onFailure(Object msg) {
                try {
                    // Same limit as changeProvisioningMode: three retries after the first try,
                    // then a "0" report and a reset of the counter.
                    if (mRetries >= 3) {
                        super.onFailure(msg);
                        disconnect();
                        deleteInstance();
                        activity.runOnUiThread(() -> EvseHelper.jsFunction(webView, "0", "reset provision failed", "javascript:didWriteNonce("));
                        mRetries = 0;
                    } else {
                        mRetries += 1;
                        disconnect();
                        clearCallbacks();
                        sendNonce(provUrl, nonceStr);
                    }
                } catch (ENHOBleCallbackException e) {
                    Log.e("ENHO", "Connection check already handled", e);
                }
            }
        };

        // Handles two write completions in turn. The URL write completion issues the nonce write,
        // with this callback still queued; the nonce write completion then issues the read-back.
        // Completions for any other characteristic are ignored.
        ENHOBleCallback writeNonceCallback = new ENHOBleCallback() {
            @Override
            public void onSuccess(Object msg) {
                try {
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) msg;
                    if (characteristic.getUuid().toString().equals(EVSE_DEVICE_CHARS_PROVISIONING_URL_UUID)) {
                        Log.d("ENHO", "sendNonce : Writing characteristic for nonce");
                        if (!writeCharacteristicString(EVSE_DEVICE_SERVICE_COMMAND_UUID,
                                EVSE_DEVICE_CHARS_SET_NONCE_UUID,
                                nonceStr
                        )) {
                            Log.d("ENHO", "sendNonce : Failed to write nonce");
                            readNonceCb.onFailure("");
                        }
                    } else if (characteristic.getUuid().toString().equals(EVSE_DEVICE_CHARS_SET_NONCE_UUID)) {
                        if (bluetoothGatt.readCharacteristic(characteristic)) {
                            characteristicReadListenerQueue.add(readNonceCb);
                        } else {
                            readNonceCb.onFailure("");
                        }
                    }

                } catch (ENHOBleCallbackException e) {
                    Log.e("ENHO", "Connection check already handled", e);
                }
            }

            @Override
            public void onFailure(Object msg) {
                try {
                    super.onFailure(msg);
                    readNonceCb.onFailure("");
                } catch (ENHOBleCallbackException e) {
                    Log.e("ENHO", "Connection check already handled", e);
                }
            }
        };

        // Without a connection the steps run as scan, connect, forced discovery, URL write, nonce
        // write and read-back, each started from the previous step's callback.
        if (getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            ENHOBleCallback deviceFoundInScanCallback = new ENHOBleCallback() {
                @Override
                public void onSuccess(Object msg) {
                    try {
                        super.onSuccess(msg);
                        Log.d("ENHO", "sendNonce : Device found in scan");
                        ENHOBleCallback connectionStateCallback = new ENHOBleCallback() {
                            @Override
                            public void onSuccess(Object msg) {
                                try {
                                    Log.d("ENHO", "sendNonce : Connected to GATT server");

                                    ENHOBleCallback servicesDiscoveredCallback = new ENHOBleCallback() {
                                        @Override
                                        public void onSuccess(Object msg) {
                                            try {
                                                super.onSuccess(msg);

                                                Log.d("ENHO", "sendNonce : Discovered services");

                                                List<BluetoothGattService> gattServices = bluetoothGatt.getServices();
                                                displayGattServices(gattServices);
                                                Log.d("ENHO", "sendNonce : Writing characteristic for provUrl");
                                                String writeProvUrl = provUrl;
                                                if (provUrl == null || provUrl.isEmpty()) {
                                                    writeProvUrl = "https://provisioning-qa.example";
                                                } else {
                                                    Uri uri = Uri.parse(provUrl);
                                                    writeProvUrl = provUrl.replace(uri.getPath(), "");
                                                }
                                                Log.d("ENHO", "sendNonce : Writing characteristic for provUrl : " + provUrl + " to " + writeProvUrl);
                                                if (!writeCharacteristicString(EVSE_DEVICE_SERVICE_COMMAND_UUID,
                                                        EVSE_DEVICE_CHARS_PROVISIONING_URL_UUID,
                                                        writeProvUrl
                                                )) {
                                                    Log.d("ENHO", "sendNonce : Failed to write nonce");
                                                    readNonceCb.onFailure("");
                                                } else {
                                                    // Queued only after the URL write was issued, so the
                                                    // first completion it sees is the URL write, which
                                                    // onCharacteristicWrite keeps it queued for.
                                                    characteristicWriteListenerQueue.add(writeNonceCallback);
                                                }

                                            } catch (ENHOBleCallbackException e) {
                                                Log.e("ENHO", "Connection check already handled", e);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Object msg) {
                                            try {
                                                super.onFailure(msg);
                                                readNonceCb.onFailure("");
                                            } catch (ENHOBleCallbackException e) {
                                                Log.e("ENHO", "Connection check already handled", e);
                                            }
                                        }
                                    };
                                    Thread.sleep(200);
                                    discoverServciesForced(servicesDiscoveredCallback);

                                } catch (InterruptedException e) {
                                    Log.e("ENHO", "Connection check already handled", e);
                                }

                            }

                            @Override
                            public void onFailure(Object msg) {
                                try {
                                    Log.d("ENHO", "sendNonce, Failed to connect to device");
                                    readNonceCb.onFailure("");
                                } catch (ENHOBleCallbackException e) {
                                    Log.e("ENHO", "Connection check already handled", e);
                                }
                            }

                        };

                        // Unlike changeProvisioningMode, the listener is queued before connecting;
                        // if connectGatt throws, it stays queued until the retry's clearCallbacks.
                        connectionStateChangeListenerQueue.add(connectionStateCallback);
                        // Connect to the device
                        if (!connectToGATTServer()) {
                            readNonceCb.onFailure("");
                        }

                    } catch (ENHOBleCallbackException e) {
                        Log.e("ENHO", "Connection check already handled", e);
                    }
                }

                @Override
                public void onFailure(Object msg) {
                    try {
                        super.onFailure(msg);
                        // A missed scan goes straight to the give-up branch of readNonceCb rather
                        // than scanning again.
                        mRetries = 3;
                        readNonceCb.onFailure("");
                        Log.d("ENHO", "failed to find device");
                    } catch (ENHOBleCallbackException e) {
                        Log.e("ENHO", "Connection check already handled", e);
                    }
                }
            };

            deviceScanListenerQueue.add(deviceFoundInScanCallback);

            // Device is not connected, look out for the device
            startScan();

            // True means only that the scan started; confirmation or failure arrives later through
            // didWriteNonce.
            return true;
        } else {
            // With a live connection only the nonce is written; provUrl is not sent on this path.
            if (writeCharacteristicString(EVSE_DEVICE_SERVICE_COMMAND_UUID,
                    EVSE_DEVICE_CHARS_SET_NONCE_UUID,
                    nonceStr
            )) {
                characteristicWriteListenerQueue.add(writeNonceCallback);
                return true;
            } else {
                try {
                    readNonceCb.onFailure("");
                } catch (ENHOBleCallbackException e) {
                    Log.e("ENHO", "Connection check already handled", e);
                }
                return false;
            }
        }

    }

    /**
     * Writes an int as the bytes of its hex form with no leading zeros, for example 4660 gives
     * "1234", which gives {0x12, 0x34}. Unlike the other write helpers, it does not check
     * isServiceDiscoveryComplete.
     */
    public boolean writeCharacteristicInt(String serviceStr, String characteristicStr, int value) {
        UUID serviceUUID = null;
        UUID charUUID = null;

        try {
            serviceUUID = UUID.fromString(serviceStr);
            charUUID = UUID.fromString(characteristicStr);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        // Relies on hexStringToByteArray getting an even number of digits, as for 255 ("ff") or
        // 4660 ("1234").
        byte[] data = hexStringToByteArray(Integer.toHexString(value));

        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);

        if (service == null) return false;

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUUID);
        if (characteristic == null) return false;
        if (!characteristic.setValue(data)) return false;

        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Stores the payload on the characteristic and queues a GATT write. false means nothing was
     * sent: bad UUID text, discovery not yet complete, or a missing service or characteristic.
     * true only means the write was issued; completion comes through onCharacteristicWrite.
     */
    public boolean writeCharacteristicBytes(String serviceStr, String characteristicStr, byte[] bytePayload) {
        UUID serviceUUID = null;
        UUID charUUID = null;

        try {
            serviceUUID = UUID.fromString(serviceStr);
            charUUID = UUID.fromString(characteristicStr);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        // The flag is set only by a successful onServicesDiscovered, so on the scan paths a write
        // cannot go out before discovery has finished.
        if (!isServiceDiscoveryComplete) return false;

        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);

        if (service == null) return false;

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUUID);

        if (characteristic == null) return false;

        Log.d("ENHO", "Writing characteristic value : " + convertByteToHexadecimal(bytePayload));

        if (!characteristic.setValue(bytePayload)) return false;

        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Same checks and return rules as writeCharacteristicBytes, but the value is stored with the
     * String form of setValue; used for the provisioning URL and the nonce.
     */
    public boolean writeCharacteristicString(String serviceStr, String characteristicStr, String value) {
        UUID serviceUUID = null;
        UUID charUUID = null;

        try {
            serviceUUID = UUID.fromString(serviceStr);
            charUUID = UUID.fromString(characteristicStr);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        if (!isServiceDiscoveryComplete) return false;


        BluetoothGattService service = bluetoothGatt.getService(serviceUUID);

        if (service == null) return false;

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUUID);

        if (characteristic == null) return false;
        if (!characteristic.setValue(value)) return false;

        return bluetoothGatt.writeCharacteristic(characteristic);
    }
}
