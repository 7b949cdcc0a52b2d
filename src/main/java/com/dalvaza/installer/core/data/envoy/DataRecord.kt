/*
 * Wraps one AggPowKey found under the JSON key "5" and makes it Parcelable by delegation. Writing
 * hands the parcel to aggPowKey, and reading rebuilds it through the creator that
 * kotlinx.parcelize finds for AggPowKey.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class DataRecord(
    @SerializedName("5")
    var aggPowKey: AggPowKey
) : Parcelable {
    /**
     * This read must consume exactly what aggPowKey.writeToParcel wrote, since the two sides of
     * the parcel have to agree.
     */
    constructor(parcel: Parcel) : this(
        parcelableCreator<AggPowKey>().createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        aggPowKey.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DataRecord> {
        override fun createFromParcel(parcel: Parcel): DataRecord {
            return DataRecord(parcel)
        }

        override fun newArray(size: Int): Array<DataRecord?> {
            return arrayOfNulls(size)
        }
    }
}
