// Stand-in for ESP-IDF provisioning for Android (com.espressif.provisioning, which no registry
// here serves; two of its classes are in the tree): a device stand-in. BLE scanning and the GATT
// connection are real; the provisioning session (protocomm security 1) is not spoken, so Wi-Fi
// scans and provisioning report failure.
// Posted on the EventBus when the device connects, fails to connect or disconnects.
package com.espressif.provisioning;

public class DeviceConnectionEvent {
    private final short eventType;

    public DeviceConnectionEvent(short eventType) {
        this.eventType = eventType;
    }

    public short getEventType() {
        return eventType;
    }
}
