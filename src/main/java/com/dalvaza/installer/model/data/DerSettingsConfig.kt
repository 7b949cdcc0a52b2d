/*
 * Gson-mapped DER settings reply that carries a reason, a list of message strings and optional DER
 * details, and can also be passed through a Parcel. Fields are written and read back in the same
 * order, reason, messages and then details, and both sides must keep that order.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.dalvaza.installer.core.data.envoy.DERDetails
import com.google.gson.annotations.SerializedName

data class DerSettingsConfig(
    @SerializedName("reason") val reason : String? = null,
    @SerializedName("message") val message : ArrayList<String>? = arrayListOf(),
    @SerializedName("data") val data : DERDetails? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        // A null list survives the round trip as null, even though the constructor default is an
        // empty list.
        parcel.writeStringList(message)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DerSettingsConfig> {
        override fun createFromParcel(parcel: Parcel): DerSettingsConfig {
            return DerSettingsConfig(
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readParcelable(DerSettingsConfig::class.java.classLoader))
        }

        override fun newArray(size: Int): kotlin.Array<DerSettingsConfig?> {
            return arrayOfNulls(size)
        }
    }
}
