/*
 * Carries an optional enable flag and kVA limit that Gson maps from JSON and Android passes
 * between components in a Parcel. CREATOR reads each field as an int marker, where 0 means null,
 * followed by the value. The two fields must be written and read in the same order.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import util.helpers.ParcelStringUtils

data class GenerationLimit(
    @SerializedName("enable")
    var enable: Boolean? = null,

    @SerializedName("limit_kva")
    var limit_kva: Double? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null field is written as a single 0 marker; a non-null field goes through the
        // ParcelStringUtils helpers with 1 as the marker argument.
        enable?.let {
            ParcelStringUtils.writeBoolean(parcel, 1, it)
        } ?: parcel.writeInt(0)

        limit_kva?.let {
            ParcelStringUtils.writeDouble(parcel, 1, it)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<GenerationLimit>  {
        override fun createFromParcel(parcel: Parcel): GenerationLimit {
            return GenerationLimit(
                if (parcel.readInt()==0) null else parcel.readInt()!=0,
                if (parcel.readInt()!=0) parcel.readDouble() else null
            )
        }

        override fun newArray(size: Int): kotlin.Array<GenerationLimit?> {
            return arrayOfNulls(size)
        }
    }
}
