/*
 * Request body naming a new array and the inverters in it, serialized by Gson under array_name and
 * inverters and able to be written to a Parcel.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreateArrayRequest(
    @SerializedName("array_name") private val arrayName: String?,
    @SerializedName("inverters") private val inverters: List<String>?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CreateArrayRequest> {
        override fun createFromParcel(parcel: Parcel) = CreateArrayRequest(
            parcel.readString(),
            parcel.createStringArrayList()
        )

        override fun newArray(size: Int) = arrayOfNulls<CreateArrayRequest?>(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the name, then the list, and createFromParcel must read them in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(arrayName)
        parcel.writeStringList(inverters)
    }
}
