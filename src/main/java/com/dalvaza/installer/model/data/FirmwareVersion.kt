package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.model.data.envoy.Version

/**
 *
 *  Class: FirmwareVersion
 *  File: FirmwareVersion.kt
 *  Description:
 *  Data model for a firmware version
 *
 */
data class FirmwareVersion (var versionName: String, var buildTime: Long, var path: String): Parcelable {

    /**
     * Fields are read back in the order writeToParcel writes them: versionName, buildTime, path. A
     * null string in the parcel throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!) {
    }

    /**
     * Function: compareVersion
     * Description: Comparing the versions and returning the result as integers
     * @param version: Version
     */
    fun compareVersion(version: Version?): Int {
        val thisVersion = Version(
            this.versionName)
        // Comparison is delegated to Version; the sign of the result follows Version.compareTo
        // with this firmware as the left side.
        return thisVersion.compareTo(version)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(versionName)
        parcel.writeLong(buildTime)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR field by name to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<FirmwareVersion> {
        override fun createFromParcel(parcel: Parcel): FirmwareVersion {
            return FirmwareVersion(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<FirmwareVersion?> {
            return arrayOfNulls(size)
        }
    }
}
