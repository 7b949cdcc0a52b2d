/*
 * Eight PLS status values, running from INIT through scanning and completion to cancellation or
 * failure.
 */
package com.dalvaza.installer.utils.talletia

enum class PLSStatus {
    INIT,
    SCANNING,
    SCAN_COMPLETE,
    SCAN_CLOSURE,
    SCAN_CANCELLED_BY_USER,
    SCAN_STATUS,
    GET_SCAN_STATUS,
    SCAN_FAILED
}
