/*
 * Holds main panel avoidance settings mapped by Gson and carries them through an Android Parcel.
 * Each nullable scalar is written as a presence int followed by its value. The map is written as a
 * presence int, a size and key-value pairs, and the type string is written directly. The Parcel
 * constructor reads them back in the same fixed order, so adding or moving a field needs the same
 * change in both places.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 *
 *  Class: MainPanelAvoidanceData
 *  File: MainPanelAvoidanceData.kt
 *  Description:
 *  Data model for main panel avoidance
 *
 */
data class MainPanelAvoidanceData(
    @SerializedName("enabled")  var enabled : Boolean? = false,
    @SerializedName("main_load_panel_buster") var mainLoadPanelBuster: Int? = null,
    @SerializedName("main_service_breaker_rating") var mainServiceBreakerRating: Int? = null,
    @SerializedName("microinverter_types") var microinverterTypes: HashMap<String, Int>? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("max_back_feed") var controlledExportCurrentLimit : Int?,
    @SerializedName("override") var override: Boolean? = false
): Parcelable {
    /**
     * Constructor arguments are evaluated left to right, which keeps these reads aligned with the
     * write order.
     */
    constructor (parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        (if (parcel.readInt() == 0) null else {
            // The size read here bounds the loop, and a size of 0 produces an empty map rather
            // than null.
            val count = parcel.readInt()
            val htMap = HashMap<String,Int>(count)
            var i = count
            while (i != 0) {
                htMap.put(parcel.readString(), parcel.readInt())
                --i
            }
            htMap
        }),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
        )


    /**
     * Booleans use two ints after the flag, so null is written as 0, false as 1, 0 and true as 1,
     * 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (enabled != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (enabled!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (mainLoadPanelBuster != null) {
            parcel.writeInt(1)
            parcel.writeInt(mainLoadPanelBuster!!)
        } else {
            parcel.writeInt(0)
        }

        if (mainServiceBreakerRating != null) {
            parcel.writeInt(1)
            parcel.writeInt(mainServiceBreakerRating!!)
        } else {
            parcel.writeInt(0)
        }
        if (microinverterTypes != null) {
            parcel.writeInt(1)
            parcel.writeInt(microinverterTypes!!.size)
            // Entries go out in the map's iteration order. Reading puts them back by key, so that
            // order does not matter.
            for ((key, value) in microinverterTypes!!) {
                parcel.writeString(key)
                parcel.writeInt(value)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(type)

        if (controlledExportCurrentLimit != null) {
            parcel.writeInt(1)
            parcel.writeInt(controlledExportCurrentLimit!!)
        } else {
            parcel.writeInt(0)
        }

        if (override != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (override!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MainPanelAvoidanceData> {
        override fun createFromParcel(parcel: Parcel): MainPanelAvoidanceData {
            return MainPanelAvoidanceData(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<MainPanelAvoidanceData?> {
            return arrayOfNulls(size)
        }
    }
}
