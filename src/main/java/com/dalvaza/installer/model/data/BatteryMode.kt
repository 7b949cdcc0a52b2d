/*
 * Holds a battery grid mode and the time it was first set, and carries them through Android
 * parcels. Each nullable field is written as an int presence flag, followed by its value only when
 * the flag is 1. The creator reads the fields back in the same order, so a null survives the round
 * trip instead of turning into zero.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Data model class that represents the Battery mode
 * @param batteryGridMode Battery grid mode value
 * @param firstSet time when battery grid mode is set
 *
 */
data class BatteryMode(
    @SerializedName("battery_grid_mode") var batteryGridMode: Int?,
    @SerializedName("first_set") var firstSet: Long?

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The mode goes first, then the first-set time, and createFromParcel must read them in
        // this order. For example, mode 2 with a null time writes 1, 2, 0.
        when (batteryGridMode) {
            null -> {
                parcel.writeInt(0)
            }

            else -> {
                parcel.writeInt(1)
                // The !! is needed because a mutable property is not smart-cast after the null
                // check.
                parcel.writeInt(batteryGridMode!!)
            }
        }

        when (firstSet) {
            null -> {
                parcel.writeInt(0)
            }
            else -> {
                parcel.writeInt(1)
                parcel.writeLong(firstSet!!)
            }
        }
    }


    companion object CREATOR : Parcelable.Creator<BatteryMode> {
        override fun createFromParcel(parcel: Parcel): BatteryMode {
            // Any flag other than 0 counts as present, so the following int or long is read only
            // then.
            return BatteryMode(
                when (parcel.readInt()) {
                    0 -> {
                        null
                    }
                    else -> {
                        parcel.readInt()
                    }
                },
                when (parcel.readInt()) {
                    0 -> {
                        null
                    }

                    else -> {
                        parcel.readLong()
                    }
                }
            )
        }

        override fun newArray(size: Int): kotlin.Array<BatteryMode?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
