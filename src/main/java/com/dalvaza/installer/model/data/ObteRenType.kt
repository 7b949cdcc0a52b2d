/*
 * Maps type strings to constants; fromValue is case-sensitive and returns NO1 for null or
 * unmatched input.
 */
package com.dalvaza.installer.model.data

enum class ObteRenType(val text: String) {
    NC1("nc1"),
    NC2("nc2"),
    NO1("no1"),
    NO2("no2");

    companion object {
        fun fromValue(value: String?): ObteRenType {
            values().forEach {
                if (value == it.text) return it
            }
            return NO1
        }
    }
}
