/*
 * Groups live status enums. SolrovoStatus maps status labels received as text onto constants.
 */
package com.dalvaza.installer.utils.livestatus

class LiveStatusEnumData {

    enum class SolrovoStatus(val string: String) {
        ENPWR_STATE_GRID_PROFILE_UPD("ENPWR_STATE_GRID_PROFILE_UPD"), ENPWR_STATE_GRID_PROFILE_SET(
            "ENPWR_STATE_GRID_PROFILE_SET"
        ),
        ENCHG_STATE_GRID_PROFILE_END("ENCHG_STATE_GRID_PROFILE_END");

        companion object {
            /**
             * Scans every constant and compares label with its string exactly, case-sensitive. It
             * returns null for a null, unknown or differently cased label.
             */
            fun getSolrovoStatus(label: String?): SolrovoStatus? {
                for (solrovoStatus in values()) {
                    if (solrovoStatus.string == label) {
                        return solrovoStatus
                    }
                }
                return null
            }
        }
    }
}
