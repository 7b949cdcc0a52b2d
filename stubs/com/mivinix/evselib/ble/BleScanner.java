// Stand-in for a missing class of the EVSE library com.mivinix.evselib (a renamed outside library
// that is only partly in the tree):
// scans for BLE devices (optionally only those whose name starts with a prefix) for 5 seconds,
// reports each match, and reports the scan completed when it stops.
package com.mivinix.evselib.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BleScanner {
    private static final long SCAN_TIME_OUT_MS = 5000;

    private final Context context;
    private final String prefix;
    private final ENHOBleScanListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private ScanCallback callback;

    public BleScanner(Activity activity, ENHOBleScanListener listener) {
        this(activity, "", listener);
    }

    public BleScanner(Activity activity, String prefix, ENHOBleScanListener listener) {
        this.context = activity.getApplicationContext();
        this.prefix = prefix == null ? "" : prefix;
        this.listener = listener;
    }

    public boolean isScanning() {
        return callback != null;
    }

    public void startScan(ScanFilter filter) {
        if (callback != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.scanStartFailed();
            return;
        }
        callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
                if (prefix.isEmpty() || (name != null && name.startsWith(prefix))) {
                    listener.onPeripheralFound(result.getDevice(), result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                end();
                listener.onFailure(new RuntimeException("BLE scan failed with error code " + errorCode));
            }
        };
        try {
            scanner.startScan(filter == null ? null : Collections.singletonList(filter),
                    new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), callback);
        } catch (SecurityException e) {
            callback = null;
            listener.scanStartFailed();
            return;
        }
        handler.postDelayed(this::stopScan, SCAN_TIME_OUT_MS);
    }

    private boolean end() {
        handler.removeCallbacksAndMessages(null);
        if (callback == null) {
            return false;
        }
        try {
            scanner.stopScan(callback);
        } catch (SecurityException | IllegalStateException ignored) {
            // Bluetooth was switched off or the permission withdrawn; the scan has ended anyway.
        }
        callback = null;
        return true;
    }

    /** Stops a running scan and reports it completed. */
    public void stopScan() {
        if (end()) {
            listener.scanCompleted();
        }
    }
}
