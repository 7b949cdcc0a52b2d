/*
 * Holds a numeric value together with its precision and units. Gson fills it from JSON by the
 * SerializedName keys, and it is passed between Android components as a Parcelable. The creator
 * rebuilds an instance by reading fields in the same order that writeToParcel writes them.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Energy(
    @SerializedName("precision")
    var precision: Int? = 0,
    @SerializedName("units")
    var units: String? = "",
    @SerializedName("value")
    var value: Long? = 0
) : Parcelable {
    override fun toString(): String {
        return "Energy(precision=$precision, units=$units, value=$value)"
    }

    companion object CREATOR : Parcelable.Creator<Energy> {
        override fun createFromParcel(parcel: Parcel): Energy {
            return Energy(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() }
            )
        }

        override fun newArray(size: Int): Array<Energy?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        precision?.let { parcel.writeInt(1); parcel.writeInt(precision ?: 0) } ?: parcel.writeInt(0)
        parcel.writeString(units)
        value?.let { parcel.writeInt(1); parcel.writeLong(value ?: 0) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
