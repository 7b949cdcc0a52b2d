/*
 * Holds one firmware build's version name, build time and path, compares its version with a
 * Version, and can be passed through an Android Parcel.
 */
package com.dalvaza.installer.firmwaredownload

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.core.data.envoy.Version

/**
 *
 * Contains Firmware Version details
 * and compare the versions
 */

data class FirmwareVersion(val versionName: String, val buildTime: Long, val path: String) : Parcelable {
    /**
     * Parses versionName into a new Version on every call and returns Version.compareTo, so the
     * sign of the result follows that method.
     */
    fun compareVersion(compareVersionNum: Version): Int {
        val version = Version(versionName)
        return version.compareTo(compareVersionNum)
    }

    /**
     * Zero, because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the reads in the private constructor: string, long, string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(versionName)
        dest.writeLong(buildTime)
        dest.writeString(path)
    }

    companion object CREATOR : Parcelable.Creator<FirmwareVersion> {
        override fun createFromParcel(parcel: Parcel): FirmwareVersion {
            return FirmwareVersion(parcel)
        }

        override fun newArray(size: Int): Array<FirmwareVersion?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A null string read from the parcel
     * throws NullPointerException through the non-null assertion.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readLong(), parcel.readString()!!)

}
