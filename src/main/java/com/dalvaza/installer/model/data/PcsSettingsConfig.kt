/*
 * Carries a reason, a list of message strings and optional PcsSettingData, filled from JSON by
 * Gson and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order: reason, message list, an
 * int presence flag, then the nested data.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PcsSettingsConfig(
    @SerializedName("reason")
    val reason: String? = null,

    @SerializedName("message")
    val message: ArrayList<String>? = ArrayList(),

    @SerializedName("data")
    val data: PcsSettingData? = null,


    ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        // A null list round-trips as null rather than empty, because createStringArrayList reads
        // it back that way.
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

    companion object CREATOR : Parcelable.Creator<PcsSettingsConfig> {
        override fun createFromParcel(parcel: Parcel): PcsSettingsConfig {
            // Arguments are read in the order they were written; a flag of 0 gives null data and
            // reads nothing more.
            return PcsSettingsConfig(
                parcel.readString(),
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else PcsSettingData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): kotlin.Array<PcsSettingsConfig?> {
            return arrayOfNulls(size)
        }
    }
}
