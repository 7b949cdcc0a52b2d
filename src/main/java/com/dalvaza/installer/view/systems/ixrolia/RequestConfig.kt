/*
 * Holds the veryLowSoc value nested under BatteryData's "requestedConfig" JSON key. It parcels the
 * value as a presence int followed by the value, the same layout BatteryData uses for its own
 * veryLowSoc.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RequestConfig(@SerializedName("veryLowSoc") val veryLowSoc: Int?) : Parcelable {

    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (veryLowSoc == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(veryLowSoc)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RequestConfig> {
        override fun createFromParcel(parcel: Parcel): RequestConfig = RequestConfig(parcel)
        override fun newArray(size: Int): Array<RequestConfig?> = arrayOfNulls(size)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestConfig) return false

        if (veryLowSoc != other.veryLowSoc) return false

        return true
    }

    override fun hashCode(): Int {
        // Null and 0 both hash to 0, which still agrees with equals: equal objects share a hash,
        // and only unequal ones may collide.
        return veryLowSoc ?: 0
    }

    override fun toString(): String {
        return "RequestConfig(veryLowSoc=$veryLowSoc)"
    }
}
