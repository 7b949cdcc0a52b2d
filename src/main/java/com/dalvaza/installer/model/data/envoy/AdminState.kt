/*
 * Admin states each carry a numeric id and a string resource that getText resolves through a
 * Context, while getValue turns an int back into a state.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class AdminState(val id: Int, @StringRes private val stringResId: Int = -1) {
    NOT_DETECTED(1, R.string.not_detected), DISCOVERED(2, R.string.discoverd), CONNECTED(3, R.string.connected),
    READY(4, R.string.ready), UNKNOWN(-1, R.string.unknown);

    fun getText(context: Context): String {
        return context.getString(stringResId)
    }

    companion object {
        // Looks the state up by its position in the enum; out-of-range values map to UNKNOWN
        fun getValue(value: Int): AdminState {
            return try {
                // The int indexes by ordinal, not by id, so getValue(0) gives NOT_DETECTED and
                // getValue(4) gives UNKNOWN.
                values()[value]
            } catch (e: ArrayIndexOutOfBoundsException) {
                UNKNOWN
            }
        }
    }
}
