/*
 * Panel states passed to the fragment's showLayout to choose what the live-details screen
 * displays.
 */
package com.dalvaza.installer.view.detail

enum class LayoutView {

    NONE, LIVE_DATA, NO_DEVICE, LOCATION, BLUETOOTH
}
