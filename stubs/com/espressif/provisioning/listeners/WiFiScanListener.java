// Stand-in for ESP-IDF provisioning for Android (com.espressif.provisioning, which no registry
// here serves; two of its classes are in the tree): a device stand-in. BLE scanning and the GATT
// connection are real; the provisioning session (protocomm security 1) is not spoken, so Wi-Fi
// scans and provisioning report failure.
// Result of a Wi-Fi scan done by the device.
package com.espressif.provisioning.listeners;

import com.espressif.provisioning.WiFiAccessPoint;

import java.util.ArrayList;

public interface WiFiScanListener {
    void onWifiListReceived(ArrayList<WiFiAccessPoint> wifiList);

    void onWiFiScanFailed(Exception e);
}
