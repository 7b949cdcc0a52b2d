/*
 * Holds an owner's contact details (email, first and last name, phone) as nullable strings that
 * default to empty. Gson maps them from JSON, and they are carried through Android Parcels.
 */
package com.dalvaza.installer.core.data.system

import com.google.gson.annotations.SerializedName

data class Owner(

    @SerializedName("email")
    var email: String? = "",

    @SerializedName("first_name")
    var firstName: String? = "",

    @SerializedName("last_name")
    var lastName: String? = "",

    @SerializedName("phone")
    var phone: String? = ""
) : android.os.Parcelable {

    override fun describeContents() = 0

    /**
     * The field order here must match the positional reads in createFromParcel.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
        writeString(email)
        writeString(firstName)
        writeString(lastName)
        writeString(phone)
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<Owner> = object : android.os.Parcelable.Creator<Owner> {
            // All four reads are passed by position, so a field written as null comes back as null
            // rather than taking the empty-string default.
            override fun createFromParcel(source: android.os.Parcel): Owner = Owner(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<Owner?> = arrayOfNulls(size)
        }
    }
}
