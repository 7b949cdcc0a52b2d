/*
 * Stores one token string and its entry time per serial number as a Room row in table
 * entrez_token, and makes that row Parcelable. Inserting a second token for the same serial number
 * meets the primary-key constraint.
 */
package com.dalvaza.installer.model.local.database.envoySystem

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField

@Entity(tableName = "entrez_token")
data class EntrezToken(
    @PrimaryKey
    @LocalField
    var serialNumber: String = "",
    @LocalField
    var token: String = "",
    @LocalField
    var entryDate: Long = 0L
) : Parcelable {
    /**
     * The !! asserts non-null reads. This holds for parcels written by writeToParcel, because both
     * string fields are non-null Strings, but a null read here throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(token)
        parcel.writeLong(entryDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EntrezToken> {
        override fun createFromParcel(parcel: Parcel): EntrezToken {
            return EntrezToken(parcel)
        }

        override fun newArray(size: Int): Array<EntrezToken?> {
            return arrayOfNulls(size)
        }
    }
}
