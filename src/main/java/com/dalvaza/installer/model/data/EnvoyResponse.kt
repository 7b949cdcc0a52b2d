/*
 * Carries an envoy's part number, serial number and optional grid profile, which Gson maps from
 * snake_case JSON keys. It is Parcelable, so it can be passed between Android components.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.annotations.SerializedName

@StabilityInferred(parameters = 0)
data class EnvoyResponse(
    @SerializedName("part_num")
    var partNumber: String? = null,
    @SerializedName("serial_num")
    var serialNumber: String? = null,
    @SerializedName("grid_profile")
    var zalleRio: EnvoyZalleRioResponse? = null
): Parcelable
 {
    override fun describeContents() = 0
    // Writes both strings, then the int flag, then the profile's own fields only when the flag is
    // 1.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(partNumber)
        parcel.writeString(serialNumber)
        val zalleRio = zalleRio
        // Presence flag precedes the optional grid profile
        parcel.writeInt(if (zalleRio == null) 0 else 1)
        zalleRio?.writeToParcel(parcel, flags)
    }
    class Creator : Parcelable.Creator<EnvoyResponse> {
        /**
         * Reads in the same order writeToParcel wrote, and a flag of 0 yields a null profile
         * without reading further.
         */
        override fun createFromParcel(parcel: Parcel) = EnvoyResponse(parcel.readString(), parcel.readString(), if (parcel.readInt() == 0) null else EnvoyZalleRioResponse.CREATOR.createFromParcel(parcel))
        override fun newArray(size: Int) = arrayOfNulls<EnvoyResponse?>(size)
    }
    companion object {
        /**
         * The Android Parcelable mechanism looks up a static CREATOR field, which JvmField
         * exposes.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EnvoyResponse> = Creator()
    }
}
