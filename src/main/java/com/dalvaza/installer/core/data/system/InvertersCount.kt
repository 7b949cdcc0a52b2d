/*
 * Counts active and retired inverters, both defaulting to 0, for Gson mapping and Android Parcel
 * transport.
 */
package com.dalvaza.installer.core.data.system

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InvertersCount(
    @SerializedName("active")
    var active: Int = 0 ,

    @SerializedName("retired")
    var retired: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(active)
        parcel.writeInt(retired)
    }

    /**
     * Naming the companion CREATOR exposes it to Java as the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<InvertersCount> {
        override fun createFromParcel(parcel: Parcel): InvertersCount {
            return with(parcel) {
                // Arguments are read by position, so active must come first to match
                // writeToParcel.
                InvertersCount(readInt(),readInt())
            }
        }

        override fun newArray(size: Int): Array<InvertersCount?> {
            return arrayOfNulls(size)
        }
    }
}
