/*
 * Carries four device fields parsed from JSON keys that contain spaces. Parceling writes a
 * nullable integer as a flag plus a value, followed by three strings. The constructor reads them
 * in the same sequence.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DevInfo(
    @SerializedName("dev type")
    val devType: Int?,

    @SerializedName("fw ver num")
    val fwVerNum: String?,

    @SerializedName("hw assembly num")
    val hwAssemblyNum: String?,

    @SerializedName("part num")
    val partNum: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        when (parcel.readInt()) {
            0 -> null
            else -> parcel.readInt()
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null devType writes only 0. Otherwise the block first writes 1, then yields devType
        // for the outer write, so 7 becomes 1 then 7; the constructor reads 1, sees non-zero, and
        // reads 7.
        parcel.writeInt(if(devType == null) 0 else { parcel.writeInt(1); devType })
        parcel.writeString(fwVerNum)
        parcel.writeString(hwAssemblyNum)
        parcel.writeString(partNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DevInfo> {
        override fun createFromParcel(parcel: Parcel): DevInfo {
            return DevInfo(parcel)
        }

        override fun newArray(size: Int): Array<DevInfo?> {
            return arrayOfNulls(size)
        }
    }
}
