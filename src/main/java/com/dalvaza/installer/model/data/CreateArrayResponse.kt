/*
 * Gson response holding the created arrays, which can also be written to and rebuilt from a
 * Parcel. writeToParcel hands each item to EnArray's own writer, and createFromParcel rebuilds
 * each one through EnArray.CREATOR, so both sides depend on EnArray's layout.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.model.data.devices.EnArray
import com.google.gson.annotations.SerializedName

data class CreateArrayResponse(
    @SerializedName("arrays") val arrays: List<EnArray>?,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CreateArrayResponse> {
        override fun createFromParcel(parcel: Parcel): CreateArrayResponse {
            val list: ArrayList<EnArray>?
            if (parcel.readInt() == 0) {
                list = null
            } else {
                // For example, a list of two arrays reads flag 1, size 2, then two EnArray
                // records, while flag 0 gives null rather than an empty list.
                val size = parcel.readInt()
                list = ArrayList(size)
                for (i in 0 until size) {
                    list.add(EnArray.CREATOR.createFromParcel(parcel))
                }
            }
            return CreateArrayResponse(list)
        }

        override fun newArray(size: Int) = arrayOfNulls<CreateArrayResponse?>(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 marks a null list, 1 is followed by the size and the items
        if (arrays == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(arrays.size)
            for (array in arrays) {
                array.writeToParcel(parcel, flags)
            }
        }
    }
}
