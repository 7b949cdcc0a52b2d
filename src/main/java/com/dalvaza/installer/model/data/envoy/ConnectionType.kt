/*
 * Four connection kinds, each tied to a string resource that getText resolves through the Context
 * passed in.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class ConnectionType(@StringRes val text: Int) {
    NONE(R.string.no_connection),
    CELLULAR(R.string.cellular),
    WIFI(R.string.wifi),
    ETHERNET(R.string.ethernet);

    /**
     * Text is looked up on each call, so it follows that Context's resources.
     */
    fun getText(context: Context): String {
        return context.getString(text)
    }
}
