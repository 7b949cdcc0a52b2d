// Stand-in for ESP-IDF provisioning for Android (com.espressif.provisioning, which no registry
// here serves; two of its classes are in the tree): a device stand-in. BLE scanning and the GATT
// connection are real; the provisioning session (protocomm security 1) is not spoken, so Wi-Fi
// scans and provisioning report failure.
// Constants and enums of the library.
package com.espressif.provisioning;

public class ESPConstants {
    public static final short EVENT_DEVICE_CONNECTED = 1;
    public static final short EVENT_DEVICE_CONNECTION_FAILED = 2;
    public static final short EVENT_DEVICE_DISCONNECTED = 3;

    public enum TransportType {
        TRANSPORT_BLE,
        TRANSPORT_SOFTAP
    }

    public enum SecurityType {
        SECURITY_0,
        SECURITY_1,
        SECURITY_2
    }

    public enum ProvisionFailureReason {
        AUTH_FAILED,
        NETWORK_NOT_FOUND,
        DEVICE_DISCONNECTED,
        UNKNOWN
    }
}
