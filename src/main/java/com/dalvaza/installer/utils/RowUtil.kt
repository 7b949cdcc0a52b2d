/*
 * Decides whether a scanned part number is an allowed microinverter. It shortens the part number,
 * maps it to a type string and checks whether that type contains "IQ6", "IQ7" or "IQ8".
 */
package com.dalvaza.installer.utils

import android.content.Context

object RowUtil {
    private val ALLOWED_MICROS_TYPES =
        listOf(
            "IQ6",
            "IQ7",
            "IQ8",
        )

    fun canAddMicroInverterBasedOnPartNumber(
        scannedPartNumber: String,
        context: Context?
    ): Boolean {
        // A null type, or a type containing none of the entries, returns false. Matching is by
        // substring, so a type such as "IQ7PLUS" passes through "IQ7".
        for (item in ALLOWED_MICROS_TYPES) {
            val type =
                Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(scannedPartNumber),
                )

            if (type?.contains(item) == true) {
                return true

            }
        }

        return false
    }
}
