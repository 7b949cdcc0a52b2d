/*
 * Wraps the optional BatteryData found under the JSON key "data" so it can be parceled as one
 * object. The wrapper writes a 0/1 presence int and, when the data is present, lets BatteryData
 * append its own fields. The parcel therefore holds that flag followed by BatteryData's layout.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BatteryDataModel(
    @SerializedName("data") val batteryData: BatteryData? // nullable
) : Parcelable {

    /**
     * A leading 0 gives a model with null batteryData, and nothing more is read from the parcel.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else BatteryData.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (batteryData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            batteryData.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BatteryDataModel> {
        override fun createFromParcel(parcel: Parcel): BatteryDataModel {
            return BatteryDataModel(parcel)
        }

        override fun newArray(size: Int): Array<BatteryDataModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatteryDataModel) return false

        if (batteryData != other.batteryData) return false

        return true
    }

    override fun hashCode(): Int {
        return batteryData.hashCode()
    }

    override fun toString(): String {
        return "BatteryDataModel(batteryData=$batteryData)"
    }
}
