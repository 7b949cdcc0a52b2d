/*
 * Lists the tariff structure choices, each tied to a string resource that getText resolves through
 * a Context.
 */
package com.dalvaza.installer.model.data

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

/** Enumerated type for single or tou rate */
enum class TariffStruct(@StringRes @JvmField val mText: Int) {
    SINGLE_RATE(R.string.single_rate),
    TIME_OF_USE(R.string.time_of_use),
    NONE(R.string.not_selected);
    fun getText(context: Context): String {
        return context.getString(mText)
    }
}
