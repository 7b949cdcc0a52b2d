/*
 * Converts between epoch values, Date objects and formatted strings, measures hour and day gaps
 * from now, and renders times relative to now through PrettyTime. Every formatter comes fresh from
 * the nested DateFormat.get, which builds a new SimpleDateFormat in the default locale, so no
 * formatter is shared between calls. Most methods return null or an empty string instead of
 * throwing when input is null or parsing fails, often logging through Timber.
 * calculateTimeDifferenceWithCurrentDate chains getCurrentDate and getDate to compare calendar
 * days.
 */
package com.dalvaza.installer.utils

import android.content.Context

import com.dalvaza.installer.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.ocpsoft.prettytime.PrettyTime

import timber.log.Timber

object DateUtils {

    /**
     * Subtracts the given epoch milliseconds from now and truncates toward zero to whole hours, so
     * a future timestamp gives a negative count, e.g. 90 minutes ahead gives -1.
     */
    fun calculateHourDifferenceWithCurrentDate(dateToCompare: Long): Long {
        val expiryDate = Date()
        expiryDate.time = dateToCompare
        val currentDate = Date().time
        val diffInMillis = currentDate - expiryDate.time
        return TimeUnit.MILLISECONDS.toHours(diffInMillis)
    }

    /**
     * Today is formatted to dd-MM-yyyy and parsed back so both dates sit at local midnight; the
     * gap is absolute, so past and future dates count alike, and any exception, including a null
     * or unparsable input, yields null.
     */
    fun calculateTimeDifferenceWithCurrentDate(dateToCompare: String?): Long? {
        try {
            val currentDate = getDate(getCurrentDate("dd-MM-yyyy"), "dd-MM-yyyy")
            val expiryDate = getDate(dateToCompare, "dd-MM-yyyy")
            if (currentDate != null && expiryDate != null) {
                val diffInMillis = abs(currentDate.time - expiryDate.time)
                // 86,400,000 ms per day; adding half a day before dividing rounds a DST day of
                // 23 or 25 hours to the expected whole count.
                return (diffInMillis + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000)
            }
        } catch (e: Exception) {
        }
        return null
    }


    /**
     * Keeps only the text before the first 'T', parses it as yyyy-MM-dd and formats it as
     * dd-MMM-yyyy, and an unparsable part is logged.
     */
    fun formatCaseCreationDate(input: String?): String {
        return if (input != null) {
            val createdAt = input.split("T")[0]
            val inputFormat = DateFormat.get("yyyy-MM-dd")
            val outputFormat = DateFormat.get("dd-MMM-yyyy")
            var inputDate: Date? = null
            try {
                inputDate = inputFormat.parse(createdAt)
            } catch (e: Exception) {
                Timber.e("Exception : ${e.localizedMessage}")
            }
            // If parsing failed, inputDate is still null here and the result is empty, as for a
            // null input.
            val outputString = inputDate?.let { outputFormat.format(it) } ?: ""
            // Replacing every dash gives the dd MMM yyyy form with spaces.
            outputString.replace("-", " ")
        } else {
            ""
        }
    }

    fun formatDate(date: Date?): String {
        return when {
            date == null -> ""
            else -> DateFormat.get("dd MMM yyyy").format(date)
        }
    }

    /**
     * The default pattern uses hh with a, so hours are on a 12-hour clock with a marker; a null
     * date gives null, unlike formatDate(Date?), which gives an empty string.
     */
    fun formatDateTime(date: Date?, dateFormat: String = "dd MMM yyyy, hh:mm a"): String? {
        return date?.let { DateFormat.get(dateFormat).format(it) }
    }

    /**
     * The Long is read as epoch milliseconds, since SimpleDateFormat.format accepts a Number; null
     * gives an empty string.
     */
    fun formatDateToString(date: Long?, dateFormat: SimpleDateFormat): String {
        return date?.let { dateFormat.format(it) } ?: ""
    }

    @Suppress("LintLogPiiVersion")
    fun formatDuration(dateString: String?, sdf: String): String? {
        var prettyTime: String? = null
        // Parses dateString with pattern sdf and renders it relative to now, e.g. "3 hours ago";
        // null input, a parse failure or any other exception gives null.
        dateString ?: return prettyTime
        try {
            val date = DateFormat.get(sdf).parse(dateString)
            prettyTime = PrettyTime().format(date)
        } catch (e: ParseException) {
            Timber.e("Exception : ${e.localizedMessage}")
        } catch (e: ClassNotFoundException) {
            Timber.e("Exception : ${e.localizedMessage}")
        } catch (e: Exception) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
        return prettyTime
    }

    @Suppress("LintLogPiiVersion")
    fun formatDurationTimestamp(
        seconds: Long?,
        dateFormat: String = "dd MMM yyyy, hh:mm a",
    ): String? {
        var prettyTime: String? = null
        // Input is epoch seconds, so it is multiplied by 1000 for Date; both null and zero are
        // treated as absent and give null.
        if (seconds != null && seconds != 0L) {
            try {
                val date = Date(seconds * 1000)
                prettyTime = DateFormat.get(dateFormat).format(date)
            } catch (e: ParseException) {
                Timber.e("Exception : ${e.localizedMessage}")
            }
        }
        return prettyTime
    }

    fun formatStringToDate(stringDate: String?, dateFormat: SimpleDateFormat): Date? {
        var date: Date? = null
        // Null or empty strings skip parsing, and a ParseException is swallowed, so the caller
        // only ever sees null.
        if (!stringDate.isNullOrEmpty()) {
            try {
                date = dateFormat.parse(stringDate)
            } catch (e: ParseException) {
            }
        }
        return date
    }

    /**
     * Same parse as formatStringToDate but returns epoch milliseconds, or null for null, empty or
     * unparsable input.
     */
    fun formatStringToDateLong(stringDate: String?, dateFormat: SimpleDateFormat): Long? {
        var date: Date? = null
        if (!stringDate.isNullOrEmpty()) {
            try {
                date = dateFormat.parse(stringDate)
            } catch (e: ParseException) {
            }
            if (date != null) {
                return date.time
            }
        }
        return null
    }

    @Suppress("LintLogPiiVersion")
    fun getCurrentDate(dateFormat: String = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"): String? {
        var currentDate: String? = null
        try {
            currentDate = DateFormat.get(dateFormat).format(Date())
        } catch (e: ParseException) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
        return currentDate
    }

    @Suppress("LintLogPiiVersion")
    fun getDate(date: String?, sdf: String): Date? {
        return try {
            DateFormat.get(sdf).parse(date)
        } catch (e: ParseException) {
            Timber.e("Exception : ${e.localizedMessage}")
            null
        }
    }

    fun getFormattedStringDate(
        stringTime: String?,
        requiredDateFormat: String = "yyyy-MM-dd, hh:mm a",
    ): String {
        if (stringTime == null) {
            return ""
        }
        val dateStringFormat = DateFormat
        // The input must match the fixed offset-bearing pattern; a null parse result or a
        // ParseException leaves the result empty.
        val givenDateFormat = dateStringFormat.get("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
        val myFormat = dateStringFormat.get(requiredDateFormat)
        var result = ""
        try {
            val date = givenDateFormat.parse(stringTime) ?: return ""
            result = myFormat.format(date)
        } catch (e: ParseException) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
        return result
    }

    fun getFormattedStringDateFromSrcFormatToOtherFormat(
        givenDate: String?,
        secFormat: String,
        requiredDateFormat: String,
    ): String {
        if (givenDate == null) {
            return ""
        }
        // Parses with secFormat and re-formats with requiredDateFormat; any exception, including
        // an invalid pattern, yields an empty string.
        return try {
            val dateStringFormat = DateFormat
            val givenDateFormat = dateStringFormat.get(secFormat)
            val myFormat = dateStringFormat.get(requiredDateFormat)
            val date = givenDateFormat.parse(givenDate) ?: return ""
            return myFormat.format(date)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Gaps above one whole minute use the n_minutes plural with the truncated count, e.g. 150
     * seconds shows 2 minutes; up to 119 seconds the raw seconds are shown, e.g. 90 followed by
     * the seconds string.
     */
    fun getTimeInMinutesOrSeconds(context: Context, timeInSeconds: Int): String {
        val minutes = TimeUnit.SECONDS.toMinutes(timeInSeconds.toLong())
        return if (minutes > 1) {
            String.format(
                context.resources.getQuantityString(
                    R.plurals.n_minutes,
                    minutes.toInt(),
                    minutes
                )
            )
        } else {
            "$timeInSeconds ${context.getString(R.string.seconds)}"
        }
    }

    /**
     * Renders the date relative to now; a null date gives null.
     */
    fun prettyFormatDate(date: Date?): String? {
        date ?: return null
        var prettyTime: String? = null
        try {
            prettyTime = PrettyTime().format(date)
        } catch (e: ParseException) {
            Timber.e("Exception : ${e.localizedMessage}")
        } catch (e: ClassNotFoundException) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
        return prettyTime
    }

    fun formatDate(dateString: String?, dateFormat: String = "dd MMM yyyy, hh:mm a"): String? {
        var finalDate: String? = null
        try {
            // Text goes through the Date(String) constructor rather than a pattern, so dateFormat
            // only shapes the output, and any failure is logged and gives null.
            finalDate = DateFormat.get(dateFormat).format(Date(dateString))
        } catch (e: ParseException) {
            Timber.e("Exception : ${e.localizedMessage}")
        } catch (e: Exception) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
        return finalDate
    }

    /**
     * Non-null overload of formatDateToString; pattern and locale come entirely from the supplied
     * formatter.
     */
    fun formatDateToString(date: Date, dateFormat: SimpleDateFormat): String {
        return dateFormat.format(date)
    }

    fun formatDateToSpaceSeparator(date: Date?): String? {
        var formattedDate: String? = null
        date?.let {
            try {
                // Includes seconds on a 12-hour clock; any exception is swallowed, leaving null as
                // for a null date.
                formattedDate = DateFormat.get("dd MMM yyyy, hh:mm:ss a").format(it)
            } catch (e: Exception) {
            }
        }
        return formattedDate
    }

    /**
     * Each call builds a new SimpleDateFormat because instances of that class are not thread-safe;
     * the default locale applies unless one is passed.
     */
    object DateFormat {
        fun get(format: String, locale: Locale = Locale.getDefault()) =
            SimpleDateFormat(format, locale)
    }
}
