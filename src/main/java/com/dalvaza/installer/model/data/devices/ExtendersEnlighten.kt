/*
 * Holds one extender record that Gson reads from JSON keys such as serial_number and part_number,
 * plus a nullable numeric id, and carries it across Android components as a Parcel. Unlike a plain
 * data class, it writes out equals, hashCode and toString by hand, all covering the same nine
 * fields, so equal objects hash alike. The Parcel constructor passes values positionally. Its read
 * order, the constructor parameter order and writeToParcel's write order must therefore stay
 * aligned.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ExtendersEnlighten(
    @SerializedName(value = "serial_number")
    var serialNumber: String? = null,
    @SerializedName(value = "envoy_serial_number")
    var reportingEnvoy: String? = null,
    @SerializedName(value = "last_report")
    var lastReport: String? = null,
    @SerializedName(value = "part_number")
    var partNumber: String? = null,
    @SerializedName(value = "created")
    var created: String? = null,
    @SerializedName(value = "status")
    var status: String? = null,
    @SerializedName(value = "firmware_version")
    var firmwareVersion: String? = null,
    @SerializedName(value = "assembly_part_num")
    var hardwareAssemblyNumber: String? = null,
    @SerializedName(value = "id")
    var id: Int? = null,
) :
    Parcelable {
    /**
     * Arguments are positional, so each readString lands in the constructor parameter at the same
     * position; the last argument reads the 0/1 flag first and only then the id.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun toString(): String {
        return "ExtendersEnlighten(serialNumber=$serialNumber, reportingEnvoy=$reportingEnvoy, lastReport=$lastReport, partNumber=$partNumber, created=$created, status=$status, firmwareVersion=$firmwareVersion, hardwareAssemblyNumber=$hardwareAssemblyNumber, id=$id)"
    }

    /**
     * Compares all nine properties in turn and returns false at the first difference; a null
     * property matches only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExtendersEnlighten) return false

        if (serialNumber != other.serialNumber) return false
        if (reportingEnvoy != other.reportingEnvoy) return false
        if (lastReport != other.lastReport) return false
        if (partNumber != other.partNumber) return false
        if (created != other.created) return false
        if (status != other.status) return false
        if (firmwareVersion != other.firmwareVersion) return false
        if (hardwareAssemblyNumber != other.hardwareAssemblyNumber) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Combines each field's hash using the multiply-by-31 scheme, with 0 for null; for example,
     * with only id = 5 set, every earlier step stays 0 and the result is 5.
     */
    override fun hashCode(): Int {
        var result = serialNumber?.hashCode() ?: 0
        result = 31 * result + (reportingEnvoy?.hashCode() ?: 0)
        result = 31 * result + (lastReport?.hashCode() ?: 0)
        result = 31 * result + (partNumber?.hashCode() ?: 0)
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (firmwareVersion?.hashCode() ?: 0)
        result = 31 * result + (hardwareAssemblyNumber?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(reportingEnvoy)
        parcel.writeString(lastReport)
        parcel.writeString(partNumber)
        parcel.writeString(created)
        parcel.writeString(status)
        parcel.writeString(firmwareVersion)
        parcel.writeString(hardwareAssemblyNumber)
        // A leading 0/1 marks whether the nullable id follows
        val currentId = id
        // A null id writes only the 0 flag; id 7 writes 1 and then 7, matching the reader in the
        // Parcel constructor.
        if (currentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(currentId)
        }
    }

    /**
     * Parcelable.Creator that Android uses to rebuild single instances and arrays; newArray
     * returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<ExtendersEnlighten> {
        override fun createFromParcel(parcel: Parcel): ExtendersEnlighten {
            return ExtendersEnlighten(parcel)
        }

        override fun newArray(size: Int): Array<ExtendersEnlighten?> {
            return arrayOfNulls(size)
        }
    }


}
