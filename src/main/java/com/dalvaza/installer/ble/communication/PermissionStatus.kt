/*
 * Bluetooth support, on/off and permission states as enum values.
 */
package com.dalvaza.installer.ble.communication

enum class PermissionStatus {
    BLUETOOTH_ENABLED,
    BLUETOOTH_DISABLED,
    BLUETOOTH_NOT_SUPPORTED,
    BLUETOOTH_PERMISSION_GRANTED,
    BLUETOOTH_PERMISSION_DENIED
}
