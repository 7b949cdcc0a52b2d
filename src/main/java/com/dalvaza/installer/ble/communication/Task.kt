/*
 * Outcomes of the scan, connect and data fetch steps, sent to TaskUpdateListener.
 */
package com.dalvaza.installer.ble.communication

enum class Task {
    SCAN_COMPLETE,
    SCAN_FAILED,
    ENSEMBLE_DATA_FETCHED,
    ENSEMBLE_DATA_FETCH_FAILED,
    FAILED_CONNECT_TO_XBEEE,
    CONNECTED
}
