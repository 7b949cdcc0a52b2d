/*
 * Wraps the optional ProfileData found under the JSON key "data" so it can be parceled as one
 * object. A presence int of 1 comes before ProfileData's two strings, while a 0 on its own marks a
 * null payload. The parcel constructor checks that int before handing the rest of the parcel to
 * ProfileData.CREATOR.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ProfileDataModel(
    @SerializedName("data") val profileData: ProfileData? // nullable
) : Parcelable {

    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else ProfileData.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (profileData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            profileData.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ProfileDataModel> {
        override fun createFromParcel(parcel: Parcel): ProfileDataModel {
            return ProfileDataModel(parcel)
        }

        override fun newArray(size: Int): Array<ProfileDataModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfileDataModel) return false

        if (profileData != other.profileData) return false

        return true
    }

    /**
     * A null profileData hashes to 0 under Kotlin's nullable hashCode, which matches equals
     * treating two empty wrappers as equal.
     */
    override fun hashCode(): Int {
        return profileData.hashCode()
    }

    override fun toString(): String {
        return "ProfileDataModel(profileData=$profileData)"
    }
}
