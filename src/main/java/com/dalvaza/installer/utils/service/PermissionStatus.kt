package com.dalvaza.installer.utils.service

/**
 * Enum class to hold the state of a particular permission
 */
enum class PermissionStatus {
    /**
     * Permission grant and whether location is switched on are tracked as separate states.
     */
    LOCATION_PERMISSION_GRANTED,
    LOCATION_PERMISSION_DENIED,
    LOCATION_ENABLED,
    LOCATION_DISABLED,


    BLUETOOTH_ENABLED,
    BLUETOOTH_DISABLED,
    BLUETOOTH_NOT_SUPPORTED,



    BLUETOOTH_PERMISSION_GRANTED,
    BLUETOOTH_PERMISSION_DENIED
}
