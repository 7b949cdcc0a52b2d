/*
 * Maps the integer stage codes of a site to stages, each paired with a display string resource.
 */
package com.dalvaza.installer.model.data

import androidx.annotation.StringRes
import com.dalvaza.installer.R

enum class SiteStage(val value: Int, @StringRes val stringResId: Int) {
    UNKNOWN(-100, R.string.unknown),
    DEACTIVATED(-1, R.string.deactivated),
    NEW(0, R.string.new_),
    STARTED(1, R.string.started),
    CONNECTING(2, R.string.connecting),
    VERIFYING(3, R.string.verifying),
    READY(4, R.string.ready),
    COMPLETE(5, R.string.complete);

    companion object {
        /**
         * Looks for an exact code match: 4 returns READY, while null or 7 falls back to UNKNOWN.
         */
        fun fromValue(value: Int?): SiteStage {
            values().forEach {
                if (value == it.value) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
