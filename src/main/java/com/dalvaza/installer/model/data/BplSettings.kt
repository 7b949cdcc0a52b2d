/*
 * Wraps an optional BplSettingsEnvoy under the JSON key bpl_settings and makes it Parcelable. Its
 * parcel form is one int flag, 0 for null and 1 otherwise, followed by the nested object's own
 * fields only when that object is present. The Parcel constructor reads those fields back through
 * BplSettingsEnvoy.CREATOR.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BplSettings(
    @SerializedName("bpl_settings")
    var bplSettingsEnvoy: BplSettingsEnvoy?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        // a leading int flag marks whether the nested object follows
        if (parcel.readInt() == 0) null else BplSettingsEnvoy.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The property is a var, so it is copied to a local first; this lets the null check
        // smart-cast the value before writeToParcel is called on it.
        val bplSettingsEnvoy = this.bplSettingsEnvoy
        if (bplSettingsEnvoy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bplSettingsEnvoy.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BplSettings> =
            object : Parcelable.Creator<BplSettings> {
                override fun createFromParcel(parcel: Parcel): BplSettings {
                    return BplSettings(parcel)
                }

                override fun newArray(size: Int): kotlin.Array<BplSettings?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
