/*
 * Describes one software package parsed from XML by Simple XML and passes it between Android
 * components as a Parcelable. The name attribute and the pn, version and build child elements fill
 * the four string fields. Because the root is not strict, extra XML content is ignored. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them, and that order
 * must stay matched.
 */
package com.dalvaza.installer.model.data.envoy

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "package", strict = false)
class PhysicalEnvoyPackage(): Parcelable {
    @field:Attribute(name = "name")
    var name: String = ""

    @field:Element(name = "pn")
    var partNumber: String = ""

    @field:Element(name = "version")
    var version: String = ""

    @field:Element(name = "build")
    var build: String = ""

    /**
     * A null string in the parcel makes the !! throw a NullPointerException. writeToParcel only
     * ever writes the four non-null fields, which default to empty strings, so a normal round trip
     * restores them.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()!!
        partNumber = parcel.readString()!!
        version = parcel.readString()!!
        build = parcel.readString()!!
    }


    /**
     * Only the exact name "full" becomes "rootfs-full". Any other name, including an empty one, is
     * returned unchanged.
     */
    fun getPkgName(): String =  if(name == "full") "rootfs-full" else name


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(partNumber)
        parcel.writeString(version)
        parcel.writeString(build)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhysicalEnvoyPackage> {
        override fun createFromParcel(parcel: Parcel): PhysicalEnvoyPackage {
            return PhysicalEnvoyPackage(parcel)
        }

        override fun newArray(size: Int): Array<PhysicalEnvoyPackage?> {
            return arrayOfNulls(size)
        }
    }
}
