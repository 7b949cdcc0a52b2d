/*
 * Holds a reason, message strings and optional PELSettings, read from JSON by Gson and sent
 * between components as a Parcelable. The parcel layout is reason, message list, an int flag, then
 * the nested PELSettings when the flag is 1. createFromParcel has to read exactly this sequence.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PelSettingsConfig(
    @SerializedName("reason")
    val reason: String? = null,

    @SerializedName("message")
    val message: ArrayList<String>? = ArrayList(),

    @SerializedName("data")
    val data: PELSettings? = null,


    ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        // A null message list comes back as null, not as an empty list.
        parcel.writeStringList(message)
        // Presence flag for data, followed by its contents when present
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PelSettingsConfig> {
        override fun createFromParcel(parcel: Parcel): PelSettingsConfig {
            // Reads follow the write order; a flag of 0 yields null data without consuming more
            // bytes.
            return PelSettingsConfig(
                parcel.readString(),
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else PELSettings.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): kotlin.Array<PelSettingsConfig?> {
            return arrayOfNulls(size)
        }
    }
}
