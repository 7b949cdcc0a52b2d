/*
 * Holds one day-schedule entry, read from JSON through Gson: grid charge and discharge flags, the
 * must-charge start and duration, and its periods, which @Ignore keeps out of Room. setDay and
 * getDay tie id to a Constants.EnumDay constant's name. Parcelling is done by hand, so
 * writeToParcel and createFromParcel must read and write the same fields in the same order, each
 * nullable value led by its presence flag.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Ignore

import com.dalvaza.installer.core.data.constants.Constants
import com.dalvaza.installer.core.data.constants.toLowCase
import com.google.gson.annotations.SerializedName

import java.util.Locale
import kotlinx.parcelize.parcelableCreator

data class Day(
    @SerializedName("days")
    var days: String? = "",

    @SerializedName("enable_charge_from_grid")
    var enableChargeFromGrid: Boolean? = false,

    @SerializedName("enable_discharge_to_grid")
    var enableDischargeToGrid: Boolean? = false,

    @SerializedName("id")
    var id: String = "",

    @SerializedName("must_charge_duration")
    var mustChargeDuration: Int? = 0,

    @SerializedName("must_charge_start")
    var mustChargeStart: Int? = 0,

    @SerializedName("periods")
    @Ignore
    var periods: ArrayList<Period>? = arrayListOf()
) : Parcelable {

    /**
     * id is built from the constant's name through toLowCase, and getDay upper-cases it again to
     * find the same constant.
     */
    fun setDay(day: Constants.EnumDay) {
        this.id = day.name.toLowCase()
        this.days = day.days
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        parcel.writeString(days)
        val chargeFromGrid = this.enableChargeFromGrid
        if (chargeFromGrid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean is stored as 1 or 0 after the flag, so a non-null false writes 1, 0 and
            // null writes only 0.
            parcel.writeInt(if (chargeFromGrid) 1 else 0)
        }
        val dischargeToGrid = this.enableDischargeToGrid
        if (dischargeToGrid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (dischargeToGrid) 1 else 0)
        }
        // id has no presence flag because the field is non-null.
        parcel.writeString(id)
        val chargeDuration = this.mustChargeDuration
        if (chargeDuration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(chargeDuration)
        }
        val chargeStart = this.mustChargeStart
        if (chargeStart == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(chargeStart)
        }
        val periodList = this.periods
        if (periodList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the elements so the reader knows how many Period records
            // follow.
            parcel.writeInt(periodList.size)
            for (period in periodList) {
                // Each Period writes itself inline into the same parcel, and its layout must match
                // what parcelableCreator<Period> reads back.
                period.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Day> {
        override fun createFromParcel(parcel: Parcel): Day {
            val days = parcel.readString()
            // Flag 0 means null; otherwise any non-zero second int means true, so 1, 0 gives
            // false.
            val enableChargeFromGrid = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val enableDischargeToGrid = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val id = parcel.readString()!!
            val mustChargeDuration = if (parcel.readInt() == 0) null else parcel.readInt()
            val mustChargeStart = if (parcel.readInt() == 0) null else parcel.readInt()
            // periods stays null when the flag is 0, which differs from an empty list: a written
            // 1, 0 restores an empty list.
            var periods: ArrayList<Period>? = null
            if (parcel.readInt() != 0) {
                val periodCount = parcel.readInt()
                periods = ArrayList(periodCount)
                for (i in 0 until periodCount) {
                    periods.add(parcelableCreator<Period>().createFromParcel(parcel))
                }
            }
            return Day(
                days,
                enableChargeFromGrid,
                enableDischargeToGrid,
                id,
                mustChargeDuration,
                mustChargeStart,
                periods
            )
        }

        override fun newArray(size: Int): Array<Day?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The id is upper-cased with the default locale and the constant is looked up by name. valueOf
     * throws IllegalArgumentException when no constant matches.
     */
    fun getDay(): Constants.EnumDay {
        return Constants.EnumDay.valueOf(id.uppercase(Locale.getDefault()))
    }
}
