/*
 * Describes one circuit phase with a blocked flag and an envoy serial number, mapped by Gson from
 * JSON and sent through an Android Parcel. createFromParcel must read values in the same order
 * that writeToParcel writes them.
 */
package com.dalvaza.installer.core.data.system

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EnvoyCircuitPhase(
    @SerializedName("blocked")
    val blocked: Boolean,

    @SerializedName("circuit_phase")
    val circuitPhase: String,

    @SerializedName("envoy_serial_number")
    val envoySerialNumber: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The flag travels as 1 or 0, and the reader treats any nonzero int as true.
        writeInt(if (blocked) 1 else 0)
        writeString(circuitPhase)
        writeString(envoySerialNumber)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EnvoyCircuitPhase> {
            // Because the properties are non-null, the reads use !!, so a null string in the
            // parcel throws a NullPointerException here.
            override fun createFromParcel(source: Parcel): EnvoyCircuitPhase = EnvoyCircuitPhase(source.readInt() != 0, source.readString()!!, source.readString()!!)
            override fun newArray(size: Int): Array<EnvoyCircuitPhase?> = arrayOfNulls(size)
        }
    }
}
