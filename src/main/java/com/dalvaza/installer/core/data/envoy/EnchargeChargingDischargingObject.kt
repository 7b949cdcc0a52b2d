/*
 * Holds an integer mode and a percentage, defaulting the percentage to 50.0 when omitted in a
 * Kotlin call. It parcels both as a fixed int-then-double sequence.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EnchargeChargingDischargingObject (
    @SerializedName("acb_debug_mode")
    var acbDebugMode: Int,
    @SerializedName("acb_debug_mode_percent")
    var acbDebugModePercent: Double = 50.0): Parcelable {
    /**
     * The parcel always supplies a double, so the 50.0 default never applies on this path, and the
     * value written is restored unchanged.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readDouble()) {
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(acbDebugMode)
        out.writeDouble(acbDebugModePercent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EnchargeChargingDischargingObject> {
        override fun createFromParcel(parcel: Parcel): EnchargeChargingDischargingObject {
            return EnchargeChargingDischargingObject(parcel)
        }

        override fun newArray(size: Int): Array<EnchargeChargingDischargingObject?> {
            return arrayOfNulls(size)
        }
    }

}
