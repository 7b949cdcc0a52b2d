/*
 * Seven PLS instruction constants covering duration, scan start, refresh, the stop variants and
 * inventory fetch.
 */
package com.dalvaza.installer.utils.talletia

enum class PLSInstruction {
    DURATION,
    SCAN_START,
    SCAN_REFRESH,
    SCAN_STOP_INIT,
    SCAN_STOP,
    SCAN_STOP_SILENTLY,
    FETCH_INVENTORY
}
