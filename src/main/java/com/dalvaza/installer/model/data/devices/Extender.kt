/*
 * Holds one extender record that Gson reads from JSON keys such as serial_num, plus three locally
 * annotated flags that carry offline create, update and delete state. It plugs into Device through
 * the overridden properties at the end. It can also cross Android component boundaries as a
 * Parcel. writeToParcel and the Parcel constructor must handle the same eleven values in the same
 * order, or every later field is misread.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

data class Extender(
    @SerializedName("serial_num")
    var serialNumber: String? = null,

    @SerializedName("envoy_serial_number")
    var reportingEnvoy: String? = null,

    @SerializedName("part_num")
    var partNumber: String? = null,
    @SerializedName("last_report")
    var lastReport: String? = null,

    @SerializedName("created")
    var created: String? = null,

    @SerializedName("status")
    var status: String? = null,

    @SerializedName("firmware_version")
    var firmwareVersion: String? = null,

    @SerializedName("assembly_part_num")
    var hardwareAssemblyNumber: String? = null,

    @LocalField
    var createdOffline: Boolean = false,

    @LocalField
    var updatedOffline: Boolean = false,

    @LocalField
    var deletedOfflineFrom: Long? = null,
) : Device(), Parcelable {
    /**
     * Reads fields positionally in the exact order writeToParcel wrote them; the two booleans come
     * back from ints, where any nonzero value counts as true.
     */
    constructor(parcel: Parcel) : this(
        serialNumber = parcel.readString(),
        reportingEnvoy = parcel.readString(),
        partNumber = parcel.readString(),
        lastReport = parcel.readString(),
        created = parcel.readString(),
        status = parcel.readString(),
        firmwareVersion = parcel.readString(),
        hardwareAssemblyNumber = parcel.readString(),
        createdOffline = parcel.readInt() != 0,
        updatedOffline = parcel.readInt() != 0,
        deletedOfflineFrom = if (parcel.readInt() == 0) null else parcel.readLong(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(reportingEnvoy)
        parcel.writeString(partNumber)
        parcel.writeString(lastReport)
        parcel.writeString(created)
        parcel.writeString(status)
        parcel.writeString(firmwareVersion)
        parcel.writeString(hardwareAssemblyNumber)
        parcel.writeInt(if (createdOffline) 1 else 0)
        parcel.writeInt(if (updatedOffline) 1 else 0)
        // A leading 0/1 marks whether the nullable value follows
        val deletedFrom = deletedOfflineFrom
        // A null deletedOfflineFrom writes only the 0 flag; a value such as 1500 writes 1 and then
        // the long 1500, which the constructor reads back by checking the same flag first.
        if (deletedFrom == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(deletedFrom)
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * These explicit overrides replace the data-class versions, so equality, hashing and text come
     * from Device rather than from a comparison of the fields above.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return super.toString()
    }

    companion object CREATOR : Parcelable.Creator<Extender> {
        override fun createFromParcel(parcel: Parcel): Extender {
            return Extender(parcel)
        }

        override fun newArray(size: Int): Array<Extender?> {
            return arrayOfNulls(size)
        }
    }

    override val deviceId: String?
        get() = serialNumber

    override val deviceStatus: String?
        get() = status

    override val envoySerial: String?
        get() = serialNumber

    override val lastReportedDetails: Date?
        get() = null

    /**
     * Falls back to an empty string, so callers of this non-null property never see null when
     * partNumber is missing.
     */
    override val PN: String
        get() = partNumber ?: ""

    override val currentDeviceType: DeviceType
        get() = DeviceType.EXTENDER
}

/**
 * Top-level function returning a fixed part number string, independent of any Extender instance.
 */
fun getExtenderDefaultPartNumber(): String {
    return "490-00210-r01"
}
