/*
 * Maps numeric operating-state ids, which run from 1 to 8 rather than following the ordinal, onto
 * enum constants with localized labels.
 */
package com.dalvaza.installer.model.data.ble

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class PcuOperatingState(val id: Int, @StringRes private val displayStringId: Int) {
    OP_ST_OFF(1, R.string.off),
    OP_ST_SLEEPING(2, R.string.sleeping),
    OP_ST_STARTING(3, R.string.starting),
    OP_ST_MPPT(4, R.string.mppt),
    OP_ST_THROTTLED(5, R.string.producing_power),
    OP_ST_SHUTTING_DOWN(6, R.string.shutting_down),
    OP_ST_FAULT(7, R.string.fault),
    OP_ST_STANDBY(8, R.string.stand_by);

    companion object {
        /**
         * Scans every constant for a matching id, so 4 gives OP_ST_MPPT. A null id, 0 or anything
         * above 8 falls through to null.
         */
        fun getForId(id: Int?): PcuOperatingState? {
            if (id != null) {
                values().forEach {
                    if (id == it.id) {
                        return it
                    }
                }
            }
            return null
        }
    }

    /**
     * Returns null when no Context is given instead of throwing.
     */
    fun getDisplayText(context: Context?): String? {
        if (context == null) {
            return null
        }
        return context.getString(displayStringId)
    }
}
