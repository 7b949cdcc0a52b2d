/*
 * Holds a version string and a system type read from JSON by Gson, and passes them between Android
 * components as a Parcelable.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EnsembleMinVersion(
    @SerializedName("solrovo_version") var solrovoVersion: String,
    @SerializedName("type") var SystemType: String
) : Parcelable {
    /**
     * Reads both strings in the order writeToParcel wrote them; a null string fails the non-null
     * assertion and throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * The write order must match the parcel constructor's read order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(solrovoVersion)
        parcel.writeString(SystemType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EnsembleMinVersion> {
        override fun createFromParcel(parcel: Parcel): EnsembleMinVersion {
            return EnsembleMinVersion(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<EnsembleMinVersion?> {
            return arrayOfNulls(size)
        }
    }
}
