/*
 * Holds a Gson-parsed id and name, both nullable, and flattens them to an Android Parcel and back.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ThirdPartyPv(@SerializedName("id") var id: Int?,
                        @SerializedName("name") var name: String?) : Parcelable {
    // A leading flag tells whether an id follows
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes a 0 flag for a null id, or 1 followed by the id, then the name; the Parcel
     * constructor must read in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The local copy lets the var property smart-cast to Int.
        val id = id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ThirdPartyPv> {
        override fun createFromParcel(parcel: Parcel): ThirdPartyPv {
            return ThirdPartyPv(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<ThirdPartyPv?> {
            return arrayOfNulls(size)
        }
    }
}
