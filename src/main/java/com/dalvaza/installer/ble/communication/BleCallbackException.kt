package com.dalvaza.installer.ble.communication

/**
 * Triggered whenever an error occurs while having communication with the device.
 *
 */

class BleCallbackException : Exception() {
}
