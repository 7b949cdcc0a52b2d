/*
 * Gson-mapped energy reading with precision, units and value, made Parcelable. Parcel has no
 * nullable int or long, so each nullable number is written as a presence flag followed by the
 * value. createFromParcel reads the fields back in exactly the same order.
 */
package com.dalvaza.installer.model.data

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
)
    : Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are written with a presence flag (1) or 0 when absent
        val precision = this.precision
        if (precision != null) {
            parcel.writeInt(1)
            parcel.writeInt(precision)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(units)
        val value = this.value
        if (value != null) {
            parcel.writeInt(1)
            parcel.writeLong(value)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Energy> {
        override fun createFromParcel(parcel: Parcel): Energy {
            return Energy(
                    if (parcel.readInt() != 0) {
                        parcel.readInt()
                    } else {
                        null
                    },
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        parcel.readLong()
                    } else {
                        null
                    })
        }

        override fun newArray(size: Int): kotlin.Array<Energy?> {
            return arrayOfNulls(size)
        }
    }
}
