/*
 * Mutable record combining an Android BluetoothDevice, a chosen Espressif WiFiAccessPoint and a
 * list of access points with naming, UUID, version, index, count and proof-of-possession values.
 * Fields are read and written only through plain accessors with no validation. List setters keep
 * the reference they are given, so the caller and this object share the same ArrayList.
 */
package com.mivinix.evselib.models;

import android.bluetooth.BluetoothDevice;

import com.espressif.provisioning.WiFiAccessPoint;

import java.util.ArrayList;


public class Device {
    private String name;
    private String primaryServiceUuid;
    private String deviceName;
    private String serviceUUid;
    private int startIndex;
    private int totalCount;
    private WiFiAccessPoint wifiDevice;

    /**
     * Returns null until setVersionInfo is called, since the field declared below has no initial
     * value.
     */
    public String getVersionInfo() {
        return versionInfo;
    }

    private String versionInfo;
    private ArrayList<String> deviceCapabilities;
    /**
     * Stays null until setWifiApList is called, unlike deviceCapabilities.
     */
    private ArrayList<WiFiAccessPoint> wifiApList;

    /**
     * Starts as an empty string rather than null, so getProofOfPossession returns null only if
     * null is set.
     */
    private String proofOfPossession = "";

    private BluetoothDevice bluetoothDevice;

    /**
     * Only deviceCapabilities is created here, so its getter returns an empty list rather than
     * null on a fresh object.
     */
    public Device() {
        deviceCapabilities = new ArrayList<>();
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * Returns the live list, so adding to it changes this object.
     */
    public ArrayList<String> getDeviceCapabilities() {
        return deviceCapabilities;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryServiceUuid() {
        return primaryServiceUuid;
    }

    public String getProofOfPossession() {
        return proofOfPossession;
    }

    public String getServiceUUid() {
        return serviceUUid;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<WiFiAccessPoint> getWifiApList() {
        return wifiApList;
    }

    public WiFiAccessPoint getWifiDevice() {
        return wifiDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setDeviceCapabilities(ArrayList<String> deviceCapabilities) {
        this.deviceCapabilities = deviceCapabilities;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryServiceUuid(String primaryServiceUuid) {
        this.primaryServiceUuid = primaryServiceUuid;
    }

    public void setProofOfPossession(String proofOfPossession) {
        this.proofOfPossession = proofOfPossession;
    }

    public void setServiceUUid(String serviceUUid) {
        this.serviceUUid = serviceUUid;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setWifiApList(ArrayList<WiFiAccessPoint> wifiApList) {
        this.wifiApList = wifiApList;
    }

    public void setWifiDevice(WiFiAccessPoint wifiDevice) {
        this.wifiDevice = wifiDevice;
    }

}
