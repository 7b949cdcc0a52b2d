/*
 * Wraps a single non-null DER under the JSON key "der" or "DER" and parcels it by delegating to
 * DER's own write and read.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DERDetails(
    @SerializedName(alternate = ["DER"], value = "der")
    val dER: DER
) : Parcelable {
    /**
     * DER is written inline with no null marker, so reading calls DER's creator directly and
     * always yields an instance.
     */
    constructor(parcel: Parcel) : this(
        DER.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        dER.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DERDetails> {
        override fun createFromParcel(parcel: Parcel): DERDetails {
            return DERDetails(parcel)
        }

        override fun newArray(size: Int): Array<DERDetails?> {
            return arrayOfNulls(size)
        }
    }
}
