/*
 * Carries a battery settings payload that Gson fills from the JSON keys reason, message and data,
 * and passes it between Android components as a Parcelable. writeToParcel emits reason, then the
 * message list, then an int presence flag, and the nested data object only when it is non-null.
 * The Parcel constructor reads these in the same order, so the two must change together.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BatterySettingsConfig(
    @SerializedName("reason")
    val reason: String? = null,
    @SerializedName("message")
    val message: ArrayList<String>? = arrayListOf(),
    @SerializedName("data")
    val data: BatteryConfigData? = null

) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList(),
        // a leading int flag marks whether the nested object follows
        if (parcel.readInt() == 0) null else BatteryConfigData.CREATOR.createFromParcel(parcel)
    )

    /**
     * Write order must mirror the Parcel constructor. For example, a null data writes reason,
     * message and then 0, with nothing after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        parcel.writeStringList(message)
        val data = this.data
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

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BatterySettingsConfig> =
            object : Parcelable.Creator<BatterySettingsConfig> {
                override fun createFromParcel(parcel: Parcel): BatterySettingsConfig {
                    return BatterySettingsConfig(parcel)
                }

                override fun newArray(size: Int): kotlin.Array<BatterySettingsConfig?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
