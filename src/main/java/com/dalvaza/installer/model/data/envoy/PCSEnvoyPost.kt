/*
 * Holds the panel, breaker and export-limit settings for a PCS post. Gson maps its fields to JSON
 * keys, and it travels between Android components as a Parcelable. The secondary constructor reads
 * values in exactly the order writeToParcel writes them, so both must change together. The
 * nullable pcsOffering and override each start with an int marker: 0 restores null, and any other
 * value means the reader consumes more data at that slot.
 */
package com.dalvaza.installer.model.data.envoy

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import util.helpers.ParcelStringUtils

/**
 * The default pcsOffering is built with all three flags null rather than their false defaults, so
 * a new instance parcels each nested flag as a lone 0 marker.
 */
data class PCSEnvoyPost(
    @SerializedName("pcsOffering")
    var pcsOffering: PCSOffering? = PCSOffering(null, null, null),
    @SerializedName("mainCircuitBreaker")
    var mainCircuitBreaker: Int = 0,
    @SerializedName("mainPanelBusbar")
    var mainPanelBusbar: Int = 0,
    @SerializedName("mainPanelDERBreaker")
    var mainPanelDERBreaker: Float = 0f,
    @SerializedName("max_back_feed")
    var controlledExportCurrentLimit: Int = 0,
    @SerializedName("override")
    var override: Boolean? = false,
    @SerializedName("pvBreaker")
    var pvBreaker: Int = 0,
    @SerializedName("enchargeBreaker")
    var enchargeBreaker: Int = 0,
    @SerializedName("consumptionMeterLocation")
    var consumptionMeterLocation: String = ""
) : Parcelable {
    /**
     * The final readString result is asserted non-null, which matches writeToParcel because
     * consumptionMeterLocation is a non-nullable String.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            if (it != 0) PCSOffering.createFromParcel(parcel) else null
        },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt().let {
            // A second int is read only when the marker is nonzero, and any nonzero value becomes
            // true, so a 0 marker gives back null rather than false.
            if (it != 0) parcel.readInt() != 0 else null
        },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null pcsOffering writes just the 0 marker and skips the nested fields, e.g. null gives
        // [0], which the constructor reads back as null without touching the nested reader.
        pcsOffering?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(mainCircuitBreaker)
        parcel.writeInt(mainPanelBusbar)
        parcel.writeFloat(mainPanelDERBreaker)
        parcel.writeInt(controlledExportCurrentLimit)
        override?.let {
            // Marker 1 and the flag go to the helper, while the constructor expects a marker int
            // then a value int at this position.
            ParcelStringUtils.writeBoolean(parcel, 1, it)
        } ?: parcel.writeInt(0)
        parcel.writeInt(pvBreaker)
        parcel.writeInt(enchargeBreaker)
        parcel.writeString(consumptionMeterLocation)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "PCSEnvoyPost(pcsOffering=$pcsOffering, mainCircuitBreaker=$mainCircuitBreaker, " +
                "mainPanelBusbar=$mainPanelBusbar, mainPanelDERBreaker=$mainPanelDERBreaker, " +
                "controlledExportCurrentLimit=$controlledExportCurrentLimit, " +
                "override=$override, pvBreaker=$pvBreaker, enchargeBreaker=$enchargeBreaker, " +
                "consumptionMeterLocation=$consumptionMeterLocation)"
    }

    companion object CREATOR : Parcelable.Creator<PCSEnvoyPost> {
        override fun createFromParcel(parcel: Parcel): PCSEnvoyPost {
            return PCSEnvoyPost(parcel)
        }

        override fun newArray(size: Int): Array<PCSEnvoyPost?> {
            return arrayOfNulls(size)
        }
    }
}
