package com.dalvaza.installer.model.data

/**
 * Connection states for a range test device: requested, available or connected.
 */
enum class RangeTestDeviceConnection {
    REQUESTED,
    AVAILABLE,
    CONNECTED
}
