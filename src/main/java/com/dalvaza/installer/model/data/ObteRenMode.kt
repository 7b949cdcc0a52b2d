/*
 * Maps mode strings to constants; fromValue is case-sensitive and returns MANUAL for null or
 * unmatched input, so fromValue("SOC") returns MANUAL.
 */
package com.dalvaza.installer.model.data

enum class ObteRenMode(val text: String) {
    MANUAL("manual"),
    SOC("soc"),
    FORCE_OFF("force_off"),
    OTHER("other");

    companion object {
        fun fromValue(value: String?): ObteRenMode {
            values().forEach {
                if (value == it.text) return it
            }
            return MANUAL
        }
    }
}
