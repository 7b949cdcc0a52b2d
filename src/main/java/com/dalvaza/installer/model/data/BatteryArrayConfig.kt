/*
 * Wraps an optional storage-array response with a reason and a message list, and parcels them by
 * hand in a fixed order: reason, message list, then a presence int before the optional data. The
 * reader follows that same order, so a new field must go in at the same place on both sides.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.model.remote.StorageArraysResponse
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class BatteryArrayConfig(
    @SerializedName("reason")
    val reason: String? = null,

    @SerializedName("message")
    val message: ArrayList<String>? = arrayListOf(),

    @SerializedName("data")
    val data: StorageArraysResponse? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        parcel.writeStringList(message)
        // Writes 1 followed by the response's own parcel form, or only 0 when data is null.
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BatteryArrayConfig> {
        override fun createFromParcel(parcel: Parcel): BatteryArrayConfig {
            // A non-zero flag reads data through the parcelize creator of StorageArraysResponse;
            // zero leaves data null.
            return BatteryArrayConfig(
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readInt().takeIf { it != 0 }?.let { parcelableCreator<StorageArraysResponse>().createFromParcel(parcel) })
        }

        override fun newArray(size: Int): kotlin.Array<BatteryArrayConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BatteryArrayConfig> = Creator()
    }

}
