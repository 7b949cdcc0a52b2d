/*
 * Wraps a response's reason, message list and optional nameplate rating so they can be passed in
 * an Android parcel. The fields go out in a fixed order: reason, then messages, then a presence
 * flag and, when it is set, the nested rating written by its own writeToParcel.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class BatteryPcsSettingsConfig(
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("message") val message: ArrayList<String>? = ArrayList(),
    @SerializedName("data") val data: NamePlateRating? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(reason)
            writeStringList(message)
            // The nested rating is read back by NamePlateRating.CREATOR right after the flag, so
            // its writer and reader must consume the same bytes.
            data?.let {
                writeInt(1)
                it.writeToParcel(dest, flags)
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BatteryPcsSettingsConfig> {
        override fun createFromParcel(p: Parcel): BatteryPcsSettingsConfig {
            return p.run {
                BatteryPcsSettingsConfig(
                    readString(),
                    createStringArrayList(),
                    if (readInt() == 0) null
                    else NamePlateRating.CREATOR.createFromParcel(p)
                )
            }
        }

        override fun newArray(size: Int): kotlin.Array<BatteryPcsSettingsConfig?> = arrayOfNulls(size)
    }
}
