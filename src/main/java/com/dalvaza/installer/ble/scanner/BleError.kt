/*
 * Lists BLE failure kinds: authentication, connection, communication and generic error.
 */
package com.dalvaza.installer.ble.scanner

enum class BleError {
    AUTH_FAILED,
    CONN_ERROR,
    COMM_ERROR,
    ERROR
}
