// Stand-in for ESP-IDF provisioning for Android (com.espressif.provisioning, which no registry
// here serves; two of its classes are in the tree): a device stand-in. BLE scanning and the GATT
// connection are real; the provisioning session (protocomm security 1) is not spoken, so Wi-Fi
// scans and provisioning report failure.
// Creates the device and scans for devices whose BLE name starts with a prefix (5 seconds).
package com.espressif.provisioning;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.espressif.provisioning.listeners.BleScanListener;

import java.util.Collections;

public class ESPProvisionManager {
    private static final long SCAN_TIMEOUT_MS = 5000;
    private static ESPProvisionManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ESPDevice espDevice;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanListener scanListener;

    private ESPProvisionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ESPProvisionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ESPProvisionManager(context);
        }
        return instance;
    }

    public ESPDevice createESPDevice(ESPConstants.TransportType transportType, ESPConstants.SecurityType securityType) {
        espDevice = new ESPDevice(context, transportType, securityType);
        return espDevice;
    }

    public ESPDevice getEspDevice() {
        return espDevice;
    }

    public void searchBleEspDevices(String prefix, BleScanListener listener) {
        stopBleScan();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.scanStartFailed();
            return;
        }
        scanListener = listener;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
                if (name != null && (prefix == null || name.startsWith(prefix))) {
                    listener.onPeripheralFound(result.getDevice(), result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                stopScanOnly();
                listener.onFailure(new RuntimeException("BLE scan failed with error code " + errorCode));
            }
        };
        try {
            scanner.startScan(Collections.emptyList(),
                    new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(), scanCallback);
        } catch (SecurityException e) {
            scanCallback = null;
            listener.scanStartFailed();
            return;
        }
        handler.postDelayed(this::stopBleScan, SCAN_TIMEOUT_MS);
    }

    private void stopScanOnly() {
        handler.removeCallbacksAndMessages(null);
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException ignored) {
                // The adapter was switched off or the permission withdrawn; the scan has ended.
            }
        }
        scanCallback = null;
    }

    /** Stops a running scan and reports it completed. */
    public void stopBleScan() {
        if (scanCallback == null) {
            return;
        }
        stopScanOnly();
        BleScanListener listener = scanListener;
        scanListener = null;
        if (listener != null) {
            listener.scanCompleted();
        }
    }
}
