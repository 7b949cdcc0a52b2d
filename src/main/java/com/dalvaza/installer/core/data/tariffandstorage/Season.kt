/*
 * Parcelable season record whose start and peak properties turn the stored "month/day" text and
 * lowercase name into a zero-based month and a SeasonPeak, so callers handle numbers and enums
 * instead of raw strings.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcelable
import com.dalvaza.installer.core.data.constants.Constants
import com.dalvaza.installer.core.data.constants.toLowCase
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.Locale

@Parcelize
data class Season(
    @SerializedName("days")
    var days: ArrayList<Day>? = ArrayList(),
    @SerializedName("id")
    var id: String = "",
    @LocalField
    var name: String? = Constants.SeasonPeak.WINTER.name.toLowCase(),

    @SerializedName("start")
    var mStart: String? = "1/1"

) : Parcelable {

    var start: Int
        get() {
            mStart?.let {
                // Takes the month before the slash: "3/15" gives 3, minus 1 is 2; non-numeric text
                // throws NumberFormatException.
                return it.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0].toInt() -
                        1
            }

            // No start date reads as month "0", shifted to a zero-based index
            return -1
        }
        set(value) {
            // Always writes day 1, so a value of 2 stores "3/1".
            mStart = "${value + 1}/1"
        }

    val peak: Constants.SeasonPeak
        get() {
            name?.let {
                // A name that matches no SeasonPeak constant throws IllegalArgumentException.
                return Constants.SeasonPeak.valueOf(it.uppercase(Locale.getDefault()))
            }
            return Constants.SeasonPeak.WINTER
        }

    fun setDay(day: Constants.EnumDay) {
        id = day.name.toLowCase()
    }

    fun setPeak(season: Constants.SeasonPeak?) {
        name = season?.name?.toLowCase()
    }
}
