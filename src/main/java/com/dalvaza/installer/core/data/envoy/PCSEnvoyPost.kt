/*
 * Holds a set of breaker, busbar and back-feed ratings plus offering flags and a meter location,
 * mapped to JSON keys through Gson annotations and passed between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads
 * them back in that same order, so the two methods must change together. Each nullable field is
 * preceded by an int marker: 1 when a value follows and 0 when nothing does. The nested
 * PCSOffering writes its own fields inline in the same parcel.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PCSEnvoyPost(
    @SerializedName("pcsOffering")
    var pcsOffering: PCSOffering? = PCSOffering(null, null, null),
    @SerializedName("mainCircuitBreaker")
    var mainCircuitBreaker: Double = 0.0,
    @SerializedName("mainPanelBusbar")
    var mainPanelBusbar: Double = 0.0,
    @SerializedName("mainPanelDERBreaker")
    var mainPanelDERBreaker: Double = 0.0,
    @SerializedName("max_back_feed")
    var maxBackFeed: Double = 0.0,
    @SerializedName("override")
    var override: Boolean? = false,
    @SerializedName("pvBreaker")
    var pvBreaker: Double = 0.0,
    @SerializedName("enchargeBreaker")
    var enchargeBreaker: Double? = null,
    @SerializedName("der3Breaker")
    var der3Breaker: Double? = null,
    @SerializedName("consumptionMeterLocation")
    var consumptionMeterLocation: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        if (pcsOffering != null) {
            parcel.writeInt(1)
            pcsOffering!!.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeDouble(mainCircuitBreaker)
        parcel.writeDouble(mainPanelBusbar)
        parcel.writeDouble(mainPanelDERBreaker)
        parcel.writeDouble(maxBackFeed)
        if (override != null) {
            parcel.writeInt(1)
            // A Boolean is sent as two ints: true writes 1 then 1, false writes 1 then 0, and null
            // writes only 0.
            parcel.writeInt(if (override!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeDouble(pvBreaker)
        if (enchargeBreaker != null) {
            parcel.writeInt(1)
            parcel.writeDouble(enchargeBreaker!!)
        } else {
            parcel.writeInt(0)
        }
        if (der3Breaker != null) {
            parcel.writeInt(1)
            parcel.writeDouble(der3Breaker!!)
        } else {
            parcel.writeInt(0)
        }
        // This field is written last, so it is the final value read back in createFromParcel.
        parcel.writeString(consumptionMeterLocation)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PCSEnvoyPost> {
            override fun createFromParcel(parcel: android.os.Parcel): PCSEnvoyPost {
                val pcsOfferingNotNull = parcel.readInt()
                val pcsOffering = if (pcsOfferingNotNull == 0) null else PCSOffering.CREATOR.createFromParcel(parcel)
                val mainCircuitBreaker = parcel.readDouble()
                val mainPanelBusbar = parcel.readDouble()
                val mainPanelDERBreaker = parcel.readDouble()
                val maxBackFeed = parcel.readDouble()
                val overrideNotNull = parcel.readInt()
                // The second int is read only when the marker was non-zero, which mirrors the
                // write side; without this check every later read would shift by one int.
                val override = if (overrideNotNull != 0) parcel.readInt() != 0 else null
                val pvBreaker = parcel.readDouble()
                val enchargeBreakerNotNull = parcel.readInt()
                val enchargeBreaker = if (enchargeBreakerNotNull != 0) parcel.readDouble() else null
                val der3BreakerNotNull = parcel.readInt()
                val der3Breaker = if (der3BreakerNotNull != 0) parcel.readDouble() else null
                // The write side always stores a non-null String here, so the value read back is
                // not expected to be null.
                val consumptionMeterLocation = parcel.readString()!!
                return PCSEnvoyPost(
                    pcsOffering,
                    mainCircuitBreaker,
                    mainPanelBusbar,
                    mainPanelDERBreaker,
                    maxBackFeed,
                    override,
                    pvBreaker,
                    enchargeBreaker,
                    der3Breaker,
                    consumptionMeterLocation
                )
            }

            override fun newArray(size: Int): Array<PCSEnvoyPost?> {
                return arrayOfNulls(size)
            }
        }
    }
}
