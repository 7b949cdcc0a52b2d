/*
 * Holds a postal address with optional coordinates, which Gson maps from snake_case JSON keys and
 * Android can pass between components in a Parcel. The Parcel constructor must read fields in the
 * same order that writeToParcel writes them. Equality and hashing ignore the coordinates, so sets
 * or maps keyed by this class match on street, city, state, postal code and country alone.
 */
package com.dalvaza.installer.core.data.system

import com.google.gson.annotations.SerializedName

data class Address(

    @SerializedName("city")
    var city: String? = "",

    @SerializedName("country")
    var country: String? = "",

    @SerializedName("latitude")
    var latitude: Double? = 0.0,

    @SerializedName("longitude")
    var longitude: Double? = 0.0,

    @SerializedName("postal_code")
    var postalCode: String? = "",

    @SerializedName("state")
    var state: String? = "",

    @SerializedName("street1")
    var street1: String?,

    @SerializedName("street2")
    var street2: String?
) : android.os.Parcelable {

    /**
     * Reads each field in exactly the order writeToParcel writes it. Each coordinate is preceded
     * by an int flag: 0 means null, and any other value means a double follows.
     */
    constructor(source: android.os.Parcel) : this(
        source.readString(),
        source.readString(),
        if (source.readInt() == 0) null else source.readDouble(),
        if (source.readInt() == 0) null else source.readDouble(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Coordinates are deliberately left out, so two addresses differing only in latitude or
     * longitude compare equal; hashCode leaves them out too.
     */
    override fun equals(other: Any?): Boolean {
        return other is Address && city == other.city && state == other.state && street1 == other.street1 && street2 == other.street2 && postalCode == other.postalCode && country == other.country
    }

    override fun hashCode(): Int {
        return listOf(city, state, street1, street2, postalCode, country).hashCode()
    }

    /**
     * Joins street1 and city with a comma. For example, "1 Main St" and "Springfield" give "1 Main
     * St, Springfield", and a null street1 with city "Oslo" gives ", Oslo". State, postal code and
     * country are not used.
     */
    fun format() : String{
        val formatted = StringBuilder()
        formatted.append(street1 ?: "")
        city?.let { formatted.append(", ").append(it) }
        // A null street1 with an empty city builds ", ", which trims to "," and so is returned as
        // an empty string.
        val result = formatted.toString()
        // Without a street and a city only the separator would remain
        return if (result.trim() != ",") result else ""

    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
        writeString(city)
        writeString(country)
        // A null latitude writes only the 0 flag and no double, so a reader must check the flag
        // before reading a double.
        latitude?.let { writeInt(1); writeDouble(it) }?: writeInt(0)
        longitude?.let { writeInt(1); writeDouble(it) }?: writeInt(0)
        writeString(postalCode)
        writeString(state)
        writeString(street1)
        writeString(street2)
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<Address> = object : android.os.Parcelable.Creator<Address> {
            override fun createFromParcel(source: android.os.Parcel): Address = Address(source)
            override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
        }
    }
}
