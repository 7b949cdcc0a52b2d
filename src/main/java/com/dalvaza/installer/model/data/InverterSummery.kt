/*
 * Holds a Gson-mapped inverter summary, a nullable list of nullable inverters plus an optional
 * signal strength, and carries it through an Android Parcel. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, with an int presence flag before every
 * nullable value, so the two must always change together.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Class: InverterSummery
 * File: InverterSummery.kt
 * Description: Data model for inverter summery
 */

data class InverterSummery (@SerializedName("micro_inverters") val microInverters: List<Inverter?>?
                            ,@SerializedName("signal_strength")val signalStrength: Int?): Parcelable {

    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else {
            // presence flag, size, then a presence flag before each inverter
            var count = parcel.readInt()
            // A flag of 1 followed by a count of 0 gives an empty list, which stays distinct from
            // a null list, written as a single 0.
            val list = ArrayList<Inverter?>(count)
            while (count != 0) {
                // Each element is read with the kotlinx.parcelize creator for Inverter, mirroring
                // the direct writeToParcel call on the writing side.
                list.add(if (parcel.readInt() != 0) parcelableCreator<Inverter>().createFromParcel(parcel) else null)
                count--
            }
            list
        },
        if (parcel.readInt() == 0) null else parcel.readInt()) {
    }

    /**
     * For two inverters, the second null, and a signal strength of 3, the ints written are 1, 2,
     * 1, then the first inverter's fields, then 0, 1, 3.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (microInverters != null) {
            parcel.writeInt(1)
            parcel.writeInt(microInverters.size)
            for (inverter in microInverters) {
                if (inverter != null) {
                    parcel.writeInt(1)
                    inverter.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        if (signalStrength != null) {
            parcel.writeInt(1)
            parcel.writeInt(signalStrength)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InverterSummery> {
        override fun createFromParcel(parcel: Parcel): InverterSummery {
            return InverterSummery(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<InverterSummery?> {
            return arrayOfNulls(size)
        }
    }
}
