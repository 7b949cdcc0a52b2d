/*
 * Five PLS action constants with no data or behaviour of their own.
 */
package com.dalvaza.installer.utils.talletia

enum class PLSAction {
    ERROR_MESSAGE, DATA, SCAN_TIMER, STATUS_CODE,
    ENVOY_REPORT
}
