/*
 * Mutable holder pairing an Android BluetoothDevice with name, MAC address and service UUID
 * strings. Every field starts null and is read or written only through plain getters and setters,
 * with no checks.
 */
package com.mivinix.evselib.models;

import android.bluetooth.BluetoothDevice;


public class BleDevice {
    private String name;
    private String macAddress;
    private String serviceUUid;
    /**
     * Stored apart from macAddress and name, and nothing here keeps them consistent.
     */
    private BluetoothDevice bluetoothDevice;


    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public String getServiceUUid() {
        return serviceUUid;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceUUid(String serviceUUid) {
        this.serviceUUid = serviceUUid;
    }
}
