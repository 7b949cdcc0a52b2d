// Stand-in for ESP-IDF provisioning for Android (com.espressif.provisioning, which no registry
// here serves; two of its classes are in the tree): a device stand-in. BLE scanning and the GATT
// connection are real; the provisioning session (protocomm security 1) is not spoken, so Wi-Fi
// scans and provisioning report failure.
// One device: connects over GATT and posts DeviceConnectionEvent on the EventBus.
package com.espressif.provisioning;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.espressif.provisioning.listeners.ProvisionListener;
import com.espressif.provisioning.listeners.WiFiScanListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.UUID;

public class ESPDevice {
    private final Context context;
    private final ESPConstants.TransportType transportType;
    private final ESPConstants.SecurityType securityType;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt gatt;
    private String deviceName;
    private String primaryServiceUuid;
    private String proofOfPossession;
    private String versionInfo;
    private final ArrayList<String> deviceCapabilities = new ArrayList<>();
    private boolean connected;

    ESPDevice(Context context, ESPConstants.TransportType transportType, ESPConstants.SecurityType securityType) {
        this.context = context;
        this.transportType = transportType;
        this.securityType = securityType;
    }

    public void setBluetoothDevice(BluetoothDevice device) {
        bluetoothDevice = device;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public String getPrimaryServiceUuid() {
        return primaryServiceUuid;
    }

    public void setProofOfPossession(String pop) {
        proofOfPossession = pop;
    }

    public String getProofOfPossession() {
        return proofOfPossession;
    }

    /** Version information the device reported; null until a session has read it. */
    public String getVersionInfo() {
        return versionInfo;
    }

    /** Capabilities the device reported; empty until a session has read them. */
    public ArrayList<String> getDeviceCapabilities() {
        return deviceCapabilities;
    }

    public ESPConstants.TransportType getTransportType() {
        return transportType;
    }

    public ESPConstants.SecurityType getSecurityType() {
        return securityType;
    }

    public void connectBLEDevice(BluetoothDevice device, String primaryServiceUuid) {
        this.bluetoothDevice = device;
        this.primaryServiceUuid = primaryServiceUuid;
        try {
            if (deviceName == null) {
                deviceName = device.getName();
            }
            gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!g.discoverServices()) {
                            post(ESPConstants.EVENT_DEVICE_CONNECTION_FAILED);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        g.close();
                        post(connected ? ESPConstants.EVENT_DEVICE_DISCONNECTED : ESPConstants.EVENT_DEVICE_CONNECTION_FAILED);
                        connected = false;
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    boolean found = status == BluetoothGatt.GATT_SUCCESS && ESPDevice.this.primaryServiceUuid != null
                            && g.getService(UUID.fromString(ESPDevice.this.primaryServiceUuid)) != null;
                    if (found) {
                        connected = true;
                        post(ESPConstants.EVENT_DEVICE_CONNECTED);
                    } else {
                        g.disconnect();
                    }
                }
            }, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException | IllegalArgumentException e) {
            post(ESPConstants.EVENT_DEVICE_CONNECTION_FAILED);
        }
    }

    private static void post(short event) {
        EventBus.getDefault().post(new DeviceConnectionEvent(event));
    }

    public void disconnectDevice() {
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (SecurityException ignored) {
                // Permission withdrawn: the link is dropped with the app's Bluetooth access.
            }
        }
    }

    public void scanNetworks(WiFiScanListener listener) {
        listener.onWiFiScanFailed(new UnsupportedOperationException(
                "Wi-Fi scan needs the provisioning session, which this stand-in does not speak"));
    }

    public void provision(String ssid, String passphrase, ProvisionListener listener) {
        listener.createSessionFailed(new UnsupportedOperationException(
                "Provisioning needs the provisioning session, which this stand-in does not speak"));
    }
}
