/*
 * Health states for an EVSE, produced from the raw status by SelreRoUtils.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.data

enum class SelreRoIxroLiaState {
    NORMAL,
    EVSE_NOT_REPORTING,
    WARNING,
    ERROR,
    RETIRED,
    UNKNOWN
}
