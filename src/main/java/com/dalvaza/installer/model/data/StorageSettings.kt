/*
 * Holds a mode string and two optional floats that Gson maps from "mode", "reserved_soc" and
 * "very_low_soc", and passes them between Android components as a Parcelable. The mode goes
 * straight through writeString and readString, which carry null themselves. Each float is preceded
 * by a presence int.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StorageSettings(
    @SerializedName("mode")
    var mode: String? = null,
    @SerializedName("reserved_soc")
    var reserved_soc: Float? = null,
    @SerializedName("very_low_soc")
    var very_low_soc: Float? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StorageSettings> = Creator()
    }

    class Creator : Parcelable.Creator<StorageSettings> {
        override fun createFromParcel(parcel: Parcel): StorageSettings {
            // Reads mode, then reserved_soc, then very_low_soc, the same order writeToParcel uses.
            // Reordering either side shifts every later value.
            return StorageSettings(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        override fun newArray(size: Int): kotlin.Array<StorageSettings?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mode)
        if (reserved_soc != null) {
            parcel.writeInt(1)
            parcel.writeFloat(reserved_soc!!)
        } else {
            parcel.writeInt(0)
        }
        if (very_low_soc != null) {
            parcel.writeInt(1)
            parcel.writeFloat(very_low_soc!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
