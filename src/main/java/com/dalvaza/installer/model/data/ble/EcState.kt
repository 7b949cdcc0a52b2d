/*
 * Maps an EC state index to an enum constant and its localized label, giving null instead of
 * throwing for a missing context or unknown index.
 */
package com.dalvaza.installer.model.data.ble

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class EcState(
    @StringRes private val displayStringId: Int? = null
) {
    EC_STATE_NON_OPERATIONAL(R.string.non_operational),
    EC_STATE_OPERATIONAL(R.string.operational),
    EC_STATE_PARTIALLY_OPERATIONAL(R.string.partially_operational),
    EC_STATE_INVALID(R.string.invalid);

    /**
     * Without a context there is no way to resolve the string, so null is returned.
     */
    fun getDisplayText(context: Context?): String? {
        return if (context != null) {
            if (displayStringId != null)
                context.getString(displayStringId)
            else
                null
        } else
            null
    }

    companion object {
        fun getForIndex(id: Int?): EcState? {
            return if (id != null) {
                try {
                    // The index is the declaration ordinal: 1 gives EC_STATE_OPERATIONAL, while -1
                    // or 4 throws out of bounds and yields null.
                    values()[id]
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
