/*
 * Holds a minimum gateway version string and a list of supported country entries, both parsed from
 * JSON. It carries them across a Parcel by writing the version first and the list second, and the
 * parcel constructor reads them back in that same order.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DynamicTariffCountries(
    @SerializedName("minimum_iq_gw_version")
    val minimumIqGwVersion: String,
    @SerializedName("supported_countries")
    val supportedCountries: List<String>
) : Parcelable {
    /**
     * The !! assertions throw a NullPointerException if either slot holds null, so the order and
     * non-null values written below must be kept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(minimumIqGwVersion)
        parcel.writeStringList(supportedCountries)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DynamicTariffCountries> {
        override fun createFromParcel(parcel: Parcel): DynamicTariffCountries {
            return DynamicTariffCountries(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<DynamicTariffCountries?> {
            return arrayOfNulls(size)
        }
    }
}
