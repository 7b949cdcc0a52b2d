/*
 * Carries three nullable flags for a PCS offering and parcels each one behind an int marker. The
 * constructor reads a marker and, only when it is nonzero, a value int. This means writeToParcel
 * must keep the same field order and framing.
 */
package com.dalvaza.installer.model.data.envoy

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import util.helpers.ParcelStringUtils

data class PCSOffering(
    @SerializedName("PVOversubscription")
    var pVOversubscription: Boolean? = false,
    @SerializedName("EnchargeOversubscription")
    var enchargeOversubscription: Boolean? = false,
    @SerializedName("MPUAvoidance")
    var mPUAvoidance: Boolean? = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            // A zero marker yields null without consuming a value, and any nonzero value yields
            // true, e.g. [0, 1, 1, 1, 0] reads as null, true, false.
            if (it != 0) parcel.readInt() != 0 else null
        },
        parcel.readInt().let {
            if (it != 0) parcel.readInt() != 0 else null
        },
        parcel.readInt().let {
            if (it != 0) parcel.readInt() != 0 else null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        pVOversubscription?.let {
            // Assumes ParcelStringUtils.writeBoolean emits the marker 1 followed by the value as an int,
            // mirroring the two reads in the constructor.
            ParcelStringUtils.writeBoolean(parcel, 1, it)
        } ?: parcel.writeInt(0)
        enchargeOversubscription?.let {
            ParcelStringUtils.writeBoolean(parcel, 1, it)
        } ?: parcel.writeInt(0)
        // A null flag writes only 0, which keeps the next slot where the reader expects it.
        mPUAvoidance?.let {
            ParcelStringUtils.writeBoolean(parcel, 1, it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PCSOffering> {
        override fun createFromParcel(parcel: Parcel): PCSOffering {
            return PCSOffering(parcel)
        }

        override fun newArray(size: Int): Array<PCSOffering?> {
            return arrayOfNulls(size)
        }
    }
}
