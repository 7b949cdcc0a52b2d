/*
 * Open, closed or unknown state, each tied to a string resource that getText resolves.
 */
package com.dalvaza.installer.model.data

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class EnState(@StringRes val mText: Int)
{
    OPEN(R.string.open),
    CLOSED(R.string.closed),
    UNKNOWN(R.string.unknown);

    fun getText(context: Context): String
    {
        return context.getString(mText)
    }
}
