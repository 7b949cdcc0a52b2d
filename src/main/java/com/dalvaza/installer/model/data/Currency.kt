/*
 * Gson-mapped holder for one currency code, made Parcelable by writing and reading that single
 * nullable string.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Currency(
        @SerializedName("code")
        var code: String? = ""
) : Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Currency> {
        override fun createFromParcel(parcel: Parcel): Currency {
            // Reads back the one string written by writeToParcel, so a null code comes back as
            // null, not the empty default.
            return Currency(parcel.readString())
        }

        override fun newArray(size: Int): kotlin.Array<Currency?> {
            return arrayOfNulls(size)
        }
    }
}
