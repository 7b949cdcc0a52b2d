/*
 * Wraps a currency code taken from the JSON key "code" and parcels it as a single string.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Currency(
    @SerializedName("code") var code: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Currency> {
        override fun createFromParcel(parcel: Parcel): Currency {
            // A null code is written by writeString and comes back as null, not as the empty
            // default.
            return Currency(parcel.readString())
        }

        override fun newArray(size: Int): Array<Currency?> {
            return arrayOfNulls(size)
        }
    }
}
