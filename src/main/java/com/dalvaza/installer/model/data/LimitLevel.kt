/*
 * Percentage limit paired with a relays string. Gson can read it, and Android components can pass
 * it as a Parcelable.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LimitLevel(
    @SerializedName("pct_limit") val pctLimit: Int,
    @SerializedName("relays") val relays: String
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes the int first and then the string. createFromParcel must read them in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pctLimit)
        parcel.writeString(relays)
    }

    companion object CREATOR : Parcelable.Creator<LimitLevel> {
        override fun createFromParcel(parcel: Parcel): LimitLevel {
            // The !! throws if the parcel holds a null string at this position.
            return LimitLevel(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): kotlin.Array<LimitLevel?> {
            return arrayOfNulls(size)
        }
    }
}
