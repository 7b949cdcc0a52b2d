/*
 * Holds one scanned serial-number record that Gson fills from snake_case JSON keys and that
 * Android can pass between components as a Parcelable. The private constructor reads the fields
 * back in the order writeToParcel writes them, and CREATOR sends unparceling to that constructor.
 */
package com.dalvaza.installer.hems.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class
HemsSerialNumberScanItem(
    @SerializedName("serial_num") val serialNumber: String,
    @SerializedName("part_num") private val partNumber: String?=null,
    @SerializedName("hems_gateway_ref_id") private val hemsRefId: Int=0,
    @SerializedName("envoy_ref_id") private val envRefId: Int=0,
    @SerializedName("envoy_serial_num") private val envoySrNumber: String,
):Parcelable{
    // Reads must follow writeToParcel's order (string, nullable string, int, int, string), or
    // every later field shifts; the !! throws if either required string comes back null.
    private constructor(parcel:Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    ){

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(partNumber)
        parcel.writeInt(hemsRefId)
        parcel.writeInt(envRefId)
        parcel.writeString(envoySrNumber)
    }

    // Zero means no special contents such as file descriptors are flagged.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR makes it the static CREATOR field that Android looks up when
    // unparceling.
    companion object CREATOR : Parcelable.Creator<HemsSerialNumberScanItem> {
        override fun createFromParcel(parcel: Parcel) = HemsSerialNumberScanItem(parcel)
        override fun newArray(size: Int) = arrayOfNulls<HemsSerialNumberScanItem>(size)
    }
}
