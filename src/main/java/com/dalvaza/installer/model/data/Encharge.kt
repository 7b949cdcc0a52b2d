/*
 * Carries one envoy's battery serial numbers and per-battery detail maps, read from JSON by Gson
 * and passed between components through a hand-written Parcel format. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. The platform rebuilds instances through
 * the Creator held in CREATOR.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Encharge(
    @SerializedName("encharge_serial_numbers")
    val enchargeSerialNumbers: List<String>?,
    @SerializedName("envoy_serial_number")
    val envoySerialNumber: String?,
    @SerializedName("encharge_details")
    val enchargeDetails: HashMap<String, HashMap<String, String>>?
) : Parcelable {
    /**
     * Reads the fields in writeToParcel's order. A 0 flag means enchargeDetails was null;
     * otherwise a size follows, then that many key and map pairs.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            HashMap<String, HashMap<String, String>>(size).apply {
                repeat(size) {
                    val key = parcel.readString()
                    val detailsSize = parcel.readInt()
                    val v = HashMap<String?, String?>(detailsSize).apply {
                        repeat(detailsSize) {
                            val subKey = parcel.readString()
                            this[subKey] = parcel.readString()
                        }
                    }
                    // Entries are stored as read, without null checks
                    @Suppress("UNCHECKED_CAST")
                    (this as HashMap<String?, HashMap<String, String>>)[key] = v as HashMap<String, String>
                }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(enchargeSerialNumbers)
        parcel.writeString(envoySerialNumber)
        // The 0/1 flag lets the reader tell a null map from an empty one; an empty map, for
        // example, writes 1 then 0.
        if (enchargeDetails == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(enchargeDetails.size)
            enchargeDetails.forEach { (k, v) ->
                parcel.writeString(k)
                parcel.writeInt(v.size)
                v.forEach { (subKey, subValue) ->
                    parcel.writeString(subKey)
                    parcel.writeString(subValue)
                }

            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Encharge> {
        override fun createFromParcel(parcel: Parcel): Encharge {
            return Encharge(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<Encharge?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Encharge> = Creator()
    }
}
