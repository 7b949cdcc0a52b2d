/*
 * Holds a flags word, a Telemetry object, an inventory-updated value and a device UID, all set in
 * the constructor and exposed only through getters; toString prints each value on its own line.
 */
package com.dalvaza.installer.model.data.ble;

public class DalvazaMatrix {

    /**
     * Flags is kept as a raw int; this class does not read any meaning out of its bits.
     */
    private int flags;
    private Telemetry telemetry;
    private int inventoryUpdated;
    private int deviceUID;

    public DalvazaMatrix(int flags, Telemetry telemetry, int inventoryUpdated, int deviceUID) {
        this.flags = flags;
        this.telemetry = telemetry;
        this.inventoryUpdated = inventoryUpdated;
        this.deviceUID = deviceUID;
    }

    @Override
    public String toString() {
        return "DalvazaMatrix{" +
                "flags=" + flags +
                ", \n telemetry=" + telemetry +
                ", \n inventory_updated=" + inventoryUpdated +
                ", \n device_UID=" + deviceUID +
                '}';
    }

    public int getDeviceUID() {
        return deviceUID;
    }

    public int getFlags() {
        return flags;
    }

    public int getInventoryUpdated() {
        return inventoryUpdated;
    }

    public Telemetry getTelemetry() {
        return telemetry;
    }
}
