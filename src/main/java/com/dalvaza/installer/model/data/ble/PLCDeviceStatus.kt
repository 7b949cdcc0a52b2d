/*
 * Maps numeric device status codes onto enum constants by position and gives a localized label for
 * each.
 */
package com.dalvaza.installer.model.data.ble

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class PLCDeviceStatus(@StringRes val resId: Int) {
    UNKNOWN(R.string.unknown),
    UNRESPONSIVE(R.string.unresponsive),
    DISASSOCIATED(R.string.disassociated),
    DISCOVERED(R.string.discoverd),
    ASSOCIATED(R.string.associated),
    INITIALIZED(R.string.initialized),
    READY(R.string.ready),
    FAULTY(R.string.faulty);


    companion object {
        /**
         * The index is the ordinal, so 0 gives UNKNOWN and 7 gives FAULTY. A null index returns
         * null, and a negative or too-large index also returns null through the caught
         * out-of-bounds exception.
         */
        fun getForIndex(index: Int?): PLCDeviceStatus? {
            return if (index != null) {
                try {
                    values()[index]
                } catch (e: Exception) {
                    null
                }
            } else null
        }
    }

    fun getDisplayText(context: Context?): String? {
        if (context == null) {
            return null
        }

        return context.getString(resId)
    }
}
