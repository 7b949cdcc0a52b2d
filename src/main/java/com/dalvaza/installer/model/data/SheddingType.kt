/*
 * Turns shedding-mode strings into enum values and picks a localized heading for a mode string.
 */
package com.dalvaza.installer.model.data

import android.content.Context
import com.dalvaza.installer.R

enum class SheddingType(val text: String) {
    PV("pv"),
    LOAD("load"),
    NONE("none");

    companion object {
        fun fromValue(value: String?): SheddingType {
            // Matching is exact and case-sensitive, so a null or unmatched string falls through to
            // NONE.
            SheddingType.values().forEach {
                if (value == it.text) {
                    return it
                }
            }
            return NONE
        }

        /**
         * Only "load" gets the load heading; "pv", "none", null or any other string shows the PV
         * heading.
         */
        fun getHeading(context: Context, value: String?): String = if (value == PV.text)
            context.getString(R.string.pv_shedding)
        else if (value == SheddingType.LOAD.text)
            context.getString(R.string.load_shedding)
        else
            context.getString(R.string.pv_shedding)
    }
}
