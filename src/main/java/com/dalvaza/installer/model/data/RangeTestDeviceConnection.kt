package com.dalvaza.installer.model.data

/**
 * Connection states for a range test device: requested or available.
 */
enum class RangeTestDeviceConnection {
    REQUESTED,
    AVAILABLE
}
