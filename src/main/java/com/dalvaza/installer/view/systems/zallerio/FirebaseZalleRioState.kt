/*
 * Holds one state's name and two ids as a Parcelable nested inside FirebaseZalleRio. The Parcel
 * constructor reads the three strings in the same order writeToParcel writes them.
 */
package com.dalvaza.installer.view.systems.zallerio

import android.os.Parcel
import android.os.Parcelable

data class FirebaseZalleRioState(
    val stateNonEnsembleGpId: String ="",
    val state: String ="",
    val stateEnsembleGpId: String = ""
) : Parcelable {
    /**
     * Reads with !!, so a parcel holding a null string at any of these positions throws;
     * writeToParcel only ever writes these non-null fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!)
        {
    }

    /**
     * FirebaseZalleRio writes these fields inline after a presence flag of 1, so this layout is
     * part of its format.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stateNonEnsembleGpId)
        parcel.writeString(state)
        parcel.writeString(stateEnsembleGpId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FirebaseZalleRioState> {
        override fun createFromParcel(parcel: Parcel): FirebaseZalleRioState {
            return FirebaseZalleRioState(parcel)
        }

        override fun newArray(size: Int): Array<FirebaseZalleRioState?> {
            return arrayOfNulls(size)
        }
    }
}
