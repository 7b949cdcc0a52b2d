/*
 * Four BLE failure kinds, from AUTH_FAILED to a generic ERROR.
 */
package com.dalvaza.installer.utils.service

enum class BleError {
    AUTH_FAILED,
    CONN_ERROR,
    COMM_ERROR,
    ERROR
}
