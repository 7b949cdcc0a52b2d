/*
 * Two-level signal strength rating for a device: poor or good.
 */
package com.dalvaza.installer.model.data;

public enum DeviceSignalStrength {
    POOR,
    GOOD,
}
