/*
 * Lists the control cable wiring diagrams, each pairing a numeric id with a drawable and a title
 * string resource. The entries fall into three groups of header plus wiring rows (ROW, NA, EMEA).
 * CableWiringData carries one entry as the target handed on when an item's link is tapped.
 */
package com.dalvaza.installer.view.systems.provision

import androidx.annotation.DrawableRes
import com.dalvaza.installer.R

/**
 * Ids run 1 to 10 with no repeats, while drawables and titles are shared between entries.
 */
enum class CableWiringEnum(val id: Int, @DrawableRes val imgRes: Int, val title: Int) {

    CONTROL_CABLE_HEADER_ROW(
        1,
        R.drawable.control_cable_header_row,
        R.string.control_cable_header
    ),
    STORAGE_SYSTEM_WIRING_ROW_1(
        2,
        R.drawable.control_cable_wiring_row_1,
        R.string.storage_system_wiring
    ),
    STORAGE_SYSTEM_WIRING_ROW_2(
        3,
        R.drawable.control_cable_wiring_row_2,
        R.string.storage_system_wiring
    ),
    IQ_GATEWAY_CONNECTION_ROW(
        4,
        R.drawable.iq_gateway_connection_row,
        R.string.iq_gateway_connection
    ),
    CONTROL_CABLE_HEADER_NA(
        5,
        R.drawable.control_cable_header_na,
        R.string.control_cable_header
    ),
    STORAGE_SYSTEM_WIRING_NA_1(
        6,
        R.drawable.storage_system_wiring_na,
        R.string.storage_system_wiring
    ),
    STORAGE_SYSTEM_WIRING_NA_2(
        7,
        R.drawable.storage_system_wiring_na_2,
        R.string.storage_system_wiring
    ),
    /**
     * Reuses the ROW header drawable, so it shows the same image as CONTROL_CABLE_HEADER_ROW.
     */
    CONTROL_CABLE_HEADER_EMEA(
        8,
        R.drawable.control_cable_header_row,
        R.string.control_cable_header
    ),
    STORAGE_SYSTEM_WIRING_EMEA_1(
        9,
        R.drawable.control_cable_emea,
        R.string.storage_system_wiring
    ),
    /**
     * Uses the same drawable as STORAGE_SYSTEM_WIRING_EMEA_1, so both open the same image.
     */
    STORAGE_SYSTEM_WIRING_EMEA_2(
        10,
        R.drawable.control_cable_emea,
        R.string.storage_system_wiring
    )
}
