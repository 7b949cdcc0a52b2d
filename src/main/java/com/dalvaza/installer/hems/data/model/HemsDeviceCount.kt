/*
 * Carries the expected charger and heat pump counts for a gateway reference id. Gson reads it from
 * JSON, and it passes between Android components as a Parcelable.
 */
package com.dalvaza.installer.hems.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parcel order must match writeToParcel exactly: refId, selreRoCount, heatPumpCount.
 */
data class HemsDeviceCount(
    @SerializedName("hems_gateway_ref_id")
    private var refId: Int = 0,
    @SerializedName("exp_ev_charger_count")
    private var selreRoCount: Int = 0,
    @SerializedName("exp_heat_pump_count")
    private var heatPumpCount: Int = 0,
) : Parcelable {

    /**
     * Called only through CREATOR; each readInt consumes the next int, so reordering these calls
     * would swap values between fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(refId)
        parcel.writeInt(selreRoCount)
        parcel.writeInt(heatPumpCount)
    }

    /**
     * Returns 0 because only plain ints are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HemsDeviceCount> {
        override fun createFromParcel(parcel: Parcel): HemsDeviceCount {
            return HemsDeviceCount(parcel)
        }

        /**
         * Every slot starts null until filled.
         */
        override fun newArray(size: Int): Array<HemsDeviceCount?> {
            return arrayOfNulls(size)
        }
    }
}
