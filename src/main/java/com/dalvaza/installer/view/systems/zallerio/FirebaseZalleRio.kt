/*
 * Holds one country row for Room, with its two ids, its name and a nullable list of nullable
 * states, and moves that row through a Parcel. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, and CREATOR hands that constructor to Android when unparceling.
 * States are nested by calling FirebaseZalleRioState's own write and read, so both classes share
 * one layout and a change to either must be mirrored in the other.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When sNo is left at 0, Room treats it as unset and assigns a new key on insert.
 */
@Entity(tableName = "firebaseZalleRio")
data class FirebaseZalleRio(
    @PrimaryKey(autoGenerate = true)
    val sNo: Int = 0,

    @ColumnInfo(name = "countryId")
    val countryNonEnsembleGpId: String = "",

    @ColumnInfo (defaultValue = "")
    val countryEnsembleGpId: String = "",

    val country: String = "",

    val states: List<FirebaseZalleRioState?>? = ArrayList()
) : Parcelable {
    // States are read as: presence flag, size, then a presence flag before each item
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) {
            // A leading flag of 0 means the list itself was null, and nothing more is read for it.
            null
        } else {
            List(parcel.readInt()) {
                if (parcel.readInt() == 0) null else FirebaseZalleRioState.CREATOR.createFromParcel(parcel)
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sNo)
        parcel.writeString(countryNonEnsembleGpId)
        parcel.writeString(countryEnsembleGpId)
        parcel.writeString(country)
        // Example: states = [A, null] writes 1, then 2, then 1 followed by A's three strings, then
        // 0.
        if (states == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(states.size)
            for (state in states) {
                if (state == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    state.writeToParcel(parcel, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FirebaseZalleRio> {
        override fun createFromParcel(parcel: Parcel): FirebaseZalleRio {
            return FirebaseZalleRio(parcel)
        }

        override fun newArray(size: Int): Array<FirebaseZalleRio?> {
            return arrayOfNulls(size)
        }
    }


}
