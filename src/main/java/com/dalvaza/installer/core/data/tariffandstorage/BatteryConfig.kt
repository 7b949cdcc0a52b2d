/*
 * Holds a battery backup percentage and usage label, mapped to JSON keys through Gson, and is made
 * Parcelable by hand. writeToParcel and createFromParcel must keep the same field order: an int
 * presence flag, then the percentage when present, then the usage string.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BatteryConfig(
    @SerializedName("battery_backup_percentage")
    var backupPercentage: Int? = null,
    @SerializedName("usage")
    var usage: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable value is written as a presence flag followed by the value
        val percentage = this.backupPercentage
        if (percentage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(percentage)
        }
        parcel.writeString(usage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BatteryConfig> {
        override fun createFromParcel(parcel: Parcel): BatteryConfig {
            // The flag is read first, and 0 gives a null percentage without reading another int.
            // For example, a written 1 then 40 restores backupPercentage as 40.
            return BatteryConfig(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BatteryConfig?> {
            return arrayOfNulls(size)
        }
    }
}
