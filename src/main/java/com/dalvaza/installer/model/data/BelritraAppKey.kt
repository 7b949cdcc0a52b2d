/*
 * Holds an Android and an iOS key, read by Gson from the JSON fields "android" and "ios", and
 * packs them into a Parcel and back.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BelritraAppKey(
    @SerializedName("android")
    var androidKey: String?,
    @SerializedName("ios")
    var iosKey: String?
): Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(androidKey)
        parcel.writeString(iosKey)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BelritraAppKey> {
        override fun createFromParcel(parcel: Parcel): BelritraAppKey {
            // Reads the two strings in the order writeToParcel wrote them; swapping either side
            // would put the iOS key into androidKey.
            return BelritraAppKey(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): kotlin.Array<BelritraAppKey?> {
            return arrayOfNulls(size)
        }
    }

}
