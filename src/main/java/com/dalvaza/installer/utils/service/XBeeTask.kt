/*
 * Outcomes of XBee scan, data fetch, connection and blackstart request steps.
 */
package com.dalvaza.installer.utils.service

enum class XBeeTask {
    SCAN_COMPLETE,
    SCAN_FAILED,
    ENSEMBLE_DATA_FETCHED,
    ENSEMBLE_DATA_FETCH_FAILED,
    FAILED_CONNECT_TO_XBEEE,
    REQUEST_BLACKSTART_SUCCESS,
    REQUEST_FAILED
}
