/*
 * Holds an optional rate and sell value that Gson maps from the "rate" and "sell" keys, and that
 * can be passed between Android components as a Parcelable. Both default to 0 but may be null.
 * Each is written as a presence int, followed by the float only when it is present.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SingleRate(
    @SerializedName("rate")
    var rate: Float? = 0f,
    @SerializedName("sell")
    var sell: Float? = 0f
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleRate> = Creator()
    }

    class Creator : Parcelable.Creator<SingleRate> {
        override fun createFromParcel(parcel: Parcel): SingleRate {
            // The order must match writeToParcel: rate's flag and value first, then sell's.
            return SingleRate(
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        override fun newArray(size: Int): kotlin.Array<SingleRate?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (rate != null) {
            parcel.writeInt(1)
            parcel.writeFloat(rate!!)
        } else {
            parcel.writeInt(0)
        }
        if (sell != null) {
            parcel.writeInt(1)
            parcel.writeFloat(sell!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
