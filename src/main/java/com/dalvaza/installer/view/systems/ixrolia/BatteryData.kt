/*
 * Holds battery settings read from JSON through Gson's SerializedName keys and passes them between
 * Android components as a Parcelable. Each nullable field goes into the parcel as a presence int,
 * 0 for null and 1 otherwise, followed by its value. The parcel constructor reads the fields back
 * in the same order and hands the nested RequestConfig to that class's own CREATOR. Equality and
 * hashing compare all three fields by value.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BatteryData(
    @SerializedName("chargeFromGrid") val chargeFromGrid: Boolean?,
    @SerializedName("veryLowSoc") val veryLowSoc : Int?,
    @SerializedName("requestedConfig") val requestConfig : RequestConfig?
) : Parcelable {
    /**
     * Reads must mirror writeToParcel field by field: for example, the ints 1, 0, 0, 0 give
     * chargeFromGrid=false, veryLowSoc=null and requestConfig=null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else RequestConfig.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (chargeFromGrid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Boolean travels as an int, 1 for true and 0 for false, because the constructor
            // tests it with != 0.
            parcel.writeInt(if (chargeFromGrid) 1 else 0)
        }
        if (veryLowSoc == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(veryLowSoc)
        }
        if (requestConfig == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            requestConfig.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BatteryData> {
        override fun createFromParcel(parcel: Parcel): BatteryData {
            return BatteryData(parcel)
        }

        override fun newArray(size: Int): Array<BatteryData?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatteryData) return false

        if (chargeFromGrid != other.chargeFromGrid) return false
        if (veryLowSoc != other.veryLowSoc) return false
        if (requestConfig != other.requestConfig) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null value yields 0, so absent fields still add to the hash.
        var result = chargeFromGrid.hashCode()
        result = 31 * result + veryLowSoc.hashCode()
        result = 31 * result + requestConfig.hashCode()
        return result
    }

    override fun toString(): String {
        return "BatteryData(chargeFromGrid=$chargeFromGrid, veryLowSoc=$veryLowSoc, requestConfig=$requestConfig)"
    }
}
