/*
 * Formats an epoch value with a pattern in the default locale, reading a ten-digit value as
 * seconds and any other as milliseconds.
 */
package com.dalvaza.installer.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long.toTimeOfType(dateFormatParam: String = "dd MMM yyyy"): String? {
    var timeValue: Long = this
    // Appending three zeros turns seconds into milliseconds, e.g. 1234567890 becomes
    // 1234567890000.
    if (timeValue.toString().length == 10) {
        val milliSeconds: String = (timeValue.toString() + "000")
        timeValue = try {
            milliSeconds.toLongOrNull() ?: 0L
        } catch (e: NumberFormatException) {
            0
        }
    }
    val date = Date(timeValue)
    val format: DateFormat = SimpleDateFormat(dateFormatParam, Locale.getDefault())
    return try {
        format.format(date)
    } catch (e: Exception) {
        null
    }
}
