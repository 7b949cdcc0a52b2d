/*
 * Pairing stages of an EVSE before commissioning, in order from none to complete.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.data

enum class SelreRoPreCommissioningState {
    NOT_PAIRED,
    PAIRING_INCOMPLETE,
    PAIRED
}
