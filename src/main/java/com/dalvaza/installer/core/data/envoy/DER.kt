/*
 * Holds three nullable strings and an optional string list from JSON parsed by Gson, which accepts
 * either the lowercase or uppercase key and writes the lowercase one. As a Parcelable, it writes
 * the fields in declared order, and the parcel constructor reads them back in that same order.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DER(
    @SerializedName(alternate = ["DER1"], value = "der1")
    var dER1: String?,
    @SerializedName(alternate = ["DER2"], value = "der2")
    var dER2: String?,
    @SerializedName(alternate = ["DER3"], value = "der3")
    var dER3: String?,
    @SerializedName("der3_assigned_iq_batteries")
    val der3Encharges: List<String>? = null
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dER1)
        parcel.writeString(dER2)
        parcel.writeString(dER3)
        // Passing a null list is allowed, and createStringArrayList then reads it back as null.
        parcel.writeStringList(der3Encharges)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DER> {
        override fun createFromParcel(parcel: Parcel): DER {
            return DER(parcel)
        }

        override fun newArray(size: Int): Array<DER?> {
            return arrayOfNulls(size)
        }
    }
}
