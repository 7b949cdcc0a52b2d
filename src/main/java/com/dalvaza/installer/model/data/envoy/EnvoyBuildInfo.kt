/*
 * Maps the build_info XML element with Simple XML. Non-strict mode lets unknown child elements
 * pass. The class is also Parcelable so it can move between Android components, and the Parcel
 * constructor reads fields in the exact order writeToParcel writes them.
 */
package com.dalvaza.installer.model.data.envoy

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "build_info", strict = false)

class EnvoyBuildInfo () : Parcelable {

    constructor(parcel: Parcel) : this() {
        // readString may return null, and toString() then yields the text "null" rather than an
        // empty string.
        buildId = parcel.readString().toString()
        buildTime = parcel.readLong()
    }



    @field:Element(name = "build_id")
    var buildId: String = ""

    @field:Element(name = "build_time_gmt")
    var buildTime: Long = 0L

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order, string then long, must match the read order in the Parcel constructor.
        parcel.writeString(buildId)
        parcel.writeLong(buildTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR when rebuilding instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<EnvoyBuildInfo> {
        override fun createFromParcel(parcel: Parcel): EnvoyBuildInfo {
            return EnvoyBuildInfo(parcel)
        }

        override fun newArray(size: Int): Array<EnvoyBuildInfo?> {
            return arrayOfNulls(size)
        }
    }
}
