/*
 * Groups two resource-backed enums used for display: season peaks pair a label string with an icon
 * drawable, and day groups pair a label with a comma-separated list of day abbreviations. Labels
 * are stored as resource ids and only become text through a Context.
 */
package com.dalvaza.installer.core.data.constants

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dalvaza.installer.core.data.R

class Constants {

    enum class SeasonPeak(@StringRes private val mText: Int, @DrawableRes val icon: Int) {
        WINTER(R.string.winter, R.drawable.ic_winter),
        SPRING(R.string.spring, R.drawable.ic_spring),
        SUMMER(R.string.summer, R.drawable.ic_summer),
        FALL(R.string.fall, R.drawable.ic_fall),
        /**
         * Icon is 0, which no drawable resource id takes, so this entry has no icon to load.
         */
        ALL_YEAR_LONG(R.string.all_year_long, 0);

        fun getText(context: Context): String {
            return context.getString(mText)
        }
    }

    enum class EnumDay(@StringRes val text: Int, val days: String) {
        /**
         * Days are three-letter abbreviations joined by commas with no spaces, so splitting on ","
         * yields clean tokens.
         */
        WEEKDAYS(R.string.weekdays, "Mon,Tue,Wed,Thu,Fri"),
        WEEKEND(R.string.weekend, "Sun,Sat"),
        ALL_DAYS(R.string.all_days, "Mon,Tue,Wed,Thu,Fri,Sun,Sat");

        fun getText(context: Context): String {
            return context.getString(text)
        }
    }

}
