/*
 * Carries two integer reference ids, which Gson reads from first_ref_id and second_ref_id, so they
 * can pass between Android components as a Parcelable.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EnvoyRefIds(
    @SerializedName("first_ref_id")
    var firstRefId: Int,
    @SerializedName("second_ref_id")
    var secondRefId: Int,
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes, firstRefId then secondRefId, so swapping either
     * side would swap the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(firstRefId)
        parcel.writeInt(secondRefId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the Android framework can find it as the Parcelable
     * factory.
     */
    companion object CREATOR : Parcelable.Creator<EnvoyRefIds> {
        override fun createFromParcel(parcel: Parcel): EnvoyRefIds {
            return EnvoyRefIds(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<EnvoyRefIds?> {
            return arrayOfNulls(size)
        }
    }
}
