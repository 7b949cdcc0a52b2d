/*
 * Holds the fields of a token's claims, all nullable, and lets Android pass them between
 * components through a Parcel. The Parcel constructor and writeToParcel must handle the fields in
 * the same order. Each nullable Long is written as a 0/1 flag followed by the value only when the
 * flag is 1.
 */
package com.dalvaza.installer.model.local.database.envoySystem

import android.os.Parcel
import android.os.Parcelable

/**
 * exp defaults to 0 and iat to null, so a default instance writes flag 1 and value 0 for exp but
 * only flag 0 for iat.
 */
data class EntrezJWTToken(
    var aud: String? = null,
    var iss: String? = null,
    var dalvazaUser: String? = null,
    var exp: Long? = 0,
    var iat: Long? = null,
    var jti: String? = null,
    var username: String? = null
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes, and any mismatch shifts every later field.
     * For example, flag 0 for exp yields null and the next int read is iat's flag.
     */
    constructor(parcel: Parcel) : this(
        aud = parcel.readString(),
        iss = parcel.readString(),
        dalvazaUser = parcel.readString(),
        exp = if (parcel.readInt() == 0) null else parcel.readLong(),
        iat = if (parcel.readInt() == 0) null else parcel.readLong(),
        jti = parcel.readString(),
        username = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aud)
        parcel.writeString(iss)
        parcel.writeString(dalvazaUser)
        // A leading 0/1 marks whether the nullable value follows
        if (exp == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(exp!!)
        }
        if (iat == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(iat!!)
        }
        parcel.writeString(jti)
        parcel.writeString(username)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator of a Parcelable through this static field named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<EntrezJWTToken> {
        override fun createFromParcel(parcel: Parcel): EntrezJWTToken {
            return EntrezJWTToken(parcel)
        }

        override fun newArray(size: Int): Array<EntrezJWTToken?> {
            return arrayOfNulls(size)
        }
    }

}
