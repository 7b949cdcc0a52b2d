/*
 * Carries a code and a profile name parsed by Gson, and writes them to an Android Parcel so they
 * can pass between components.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TemporaryZalleRio(
        @SerializedName("code") var code: String,
        @SerializedName("profile_name") var profileName: String)  : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(profileName)
    }

    companion object CREATOR : Parcelable.Creator<TemporaryZalleRio> {
        override fun createFromParcel(parcel: Parcel): TemporaryZalleRio {
            // Reads the strings in the order they were written; a null string read back throws at
            // the !! check.
            return TemporaryZalleRio(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): kotlin.Array<TemporaryZalleRio?> {
            return arrayOfNulls(size)
        }
    }
}
