/*
 * Holds the stormGuardState and profile strings read from JSON and parcels them in that order.
 * Parcel's string methods carry null directly, so, unlike the other models here, no presence ints
 * are written. Equality and hashing compare both strings by value, and a null string hashes as 0.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ProfileData(
    @SerializedName("stormGuardState") val stormGuardState: String?,
    @SerializedName("profile") val profile: String?
) : Parcelable {
    /**
     * The reads must follow the write order, stormGuardState first; swapping them would quietly
     * exchange the two fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stormGuardState)
        parcel.writeString(profile)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileData> {
        override fun createFromParcel(parcel: Parcel): ProfileData {
            return ProfileData(parcel)
        }

        override fun newArray(size: Int): Array<ProfileData?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileData) return false

        if (stormGuardState != other.stormGuardState) return false
        if (profile != other.profile) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stormGuardState.hashCode()
        result = 31 * result + profile.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProfileData(stormGuardState=$stormGuardState, profile=$profile)"
    }
}
