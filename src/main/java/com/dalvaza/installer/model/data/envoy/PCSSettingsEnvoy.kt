/*
 * Wraps a PCSEnvoyPost under the JSON key pcs_settings and parcels it behind one int marker,
 * either 0 for null or 1 followed by the nested object's own fields.
 */
package com.dalvaza.installer.model.data.envoy

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PCSSettingsEnvoy(
    @SerializedName("pcs_settings")
    var pcsSettings: PCSEnvoyPost? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            // Only a nonzero marker triggers the nested read, so a parcel written from a null
            // pcsSettings holds just [0] and restores null.
            if (it != 0) PCSEnvoyPost.createFromParcel(parcel) else null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        pcsSettings?.let {
            parcel.writeInt(1)
            // Flags 0 is passed instead of the received flags, so the nested write never sees the
            // caller's flags.
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "PCSSettingsEnvoy(pcsSettings=$pcsSettings)"
    }

    companion object CREATOR : Parcelable.Creator<PCSSettingsEnvoy> {
        override fun createFromParcel(parcel: Parcel): PCSSettingsEnvoy {
            return PCSSettingsEnvoy(parcel)
        }

        override fun newArray(size: Int): Array<PCSSettingsEnvoy?> {
            return arrayOfNulls(size)
        }
    }
}
