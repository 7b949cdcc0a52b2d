package com.dalvaza.installer.model.data

import android.os.Parcelable

import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName

import java.util.Locale

import kotlinx.android.parcel.Parcelize

/**
 * Maintain Season Details.
 */
@Parcelize
data class Season(
    @SerializedName(value = "days") var days: ArrayList<Day>? = ArrayList(),
    @SerializedName(value = "id") var id: String = "",
    @LocalField var name: String? = Constants.SeasonPeak.WINTER.name.lowercase(Locale.getDefault()),
    @SerializedName(value = "start") var mStart: String? = "1/1"
) : Parcelable {

    /**
     * Zero-based month taken from [mStart] ("month/day"); setting it stores the first day of that month.
     */
    var start: Int
        get() {
            // "3/15" gives 2; a null mStart gives -1, and a non-numeric month throws
            // NumberFormatException.
            return (mStart?.split("/".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.get(0) ?: "0").toInt() - 1
        }
        set(value) {
            // Setting 2 stores "3/1"; the day of the month is always reset to 1.
            mStart = "${value + 1}/1"
        }

    var peak: Constants.SeasonPeak?
        get() {
            // Upper-casing uses the default locale, so a locale with different case rules can
            // yield a name valueOf rejects; an unknown name throws IllegalArgumentException.
            val nameStr = name?.uppercase(Locale.getDefault()) ?: Constants.SeasonPeak.WINTER.name
            return Constants.SeasonPeak.valueOf(nameStr)
        }
        set(value) {
            // Setting null clears the name, which the getter then reads as WINTER.
            this.name = value?.name?.lowercase(Locale.getDefault())
        }

    /**
     * Sets [id] to the lower-case name of the given day.
     * @param day: Day from Enum.
     */
    fun setDay(day: Constants.EnumDay) {
        id = day.name.lowercase(Locale.getDefault())
    }


}
