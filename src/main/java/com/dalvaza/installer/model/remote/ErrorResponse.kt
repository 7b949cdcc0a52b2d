/*
 * Holds server error strings and turns them into one display message, falling back to a string
 * resource.
 */
package com.dalvaza.installer.model.remote

import android.content.Context
import android.text.TextUtils
import androidx.annotation.StringRes

data class ErrorResponse(
    var errors: ArrayList<String>,
    var nonBlockingToastError: String? = null
) {
    /**
     * An empty list gives the default resource; otherwise the entries are joined by the platform
     * line separator and every double quote is removed, e.g. ["\"a\"", "b"] becomes "a" and "b" on
     * separate lines.
     */
    fun getMessage(context: Context, @StringRes defaultMessage: Int): String {
        if (errors.isEmpty()) {
            return context.getString(defaultMessage)
        }
        return TextUtils.join(System.getProperty("line.separator") as CharSequence, errors)
            .replace("\"", "")
    }
}
