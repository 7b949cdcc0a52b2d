/*
 * Wraps an optional PCSEnvoyPost under the JSON key pcs_settings. It parcels it as a marker int,
 * followed by the nested object's own fields when it is present.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PCSSettingsEnvoy(
    @SerializedName("pcs_settings")
    var pcsSettings: PCSEnvoyPost? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        if (pcsSettings != null) {
            parcel.writeInt(1)
            pcsSettings!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PCSSettingsEnvoy> {
            override fun createFromParcel(source: android.os.Parcel): PCSSettingsEnvoy {
                // A zero marker gives a wrapper with null settings; otherwise PCSEnvoyPost.CREATOR
                // reads the rest of its data from the same parcel.
                return PCSSettingsEnvoy(
                    if (source.readInt() != 0) PCSEnvoyPost.CREATOR.createFromParcel(source) else null
                )
            }

            override fun newArray(size: Int): Array<PCSSettingsEnvoy?> {
                return arrayOfNulls(size)
            }
        }
    }
}
