package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EnsembleDeviceError(
    @SerializedName("encharge")
    var encharge : String? = null,
    @SerializedName("solrovo")
    var solrovo : String? = null
) :Parcelable {
    /**
     * Falls back to solrovo when encharge is null; if both are null this yields the string "null",
     * never a null value.
     */
    val error : String
        get() = encharge ?: "$solrovo"

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Write order must match the secondary constructor's read order: encharge first, then solrovo.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(encharge)
        parcel.writeString(solrovo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EnsembleDeviceError> {
        override fun createFromParcel(parcel: Parcel): EnsembleDeviceError {
            return EnsembleDeviceError(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<EnsembleDeviceError?> {
            return arrayOfNulls(size)
        }
    }
}
