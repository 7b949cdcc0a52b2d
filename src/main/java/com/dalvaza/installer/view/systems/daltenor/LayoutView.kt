/*
 * Six named layout states, from NONE to BLUETOOTH_PERMISSION, with no fields or behaviour.
 */
package com.dalvaza.installer.view.systems.daltenor

enum class LayoutView {
    NONE,
    LIVE_DATA,
    NO_DEVICE,
    LOCATION,
    BLUETOOTH,
    BLUETOOTH_PERMISSION
}
