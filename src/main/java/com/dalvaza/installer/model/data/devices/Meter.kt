/*
 * Holds one meter as a Room row in the meter table, keyed by serial number and tied to a parent
 * EnSystem through mSystemId, so deleting or rekeying that system cascades to its meters. Gson
 * fills the fields from snake_case JSON keys. The Device properties are derived from these fields,
 * several of them fixed at null. writeToParcel and the CREATOR companion must handle the fields in
 * the same order, since Parcel data carries no field names.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

@Entity(
    tableName = "meter",
    foreignKeys = [ForeignKey(
        entity = EnSystem::class,
        parentColumns = ["systemId"],
        childColumns = ["mSystemId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [
        Index(value = ["serialNumber"])
    ]
)
data class Meter(
    @PrimaryKey
    @SerializedName("serial_number")
    var serialNumber: String = "",
    @SerializedName("part_number")
    var partNumber: String? = "",
    @SerializedName("manufacturer")
    var manufacturer: String? = "",
    @SerializedName("model")
    var model: String? = "",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("type")
    var type: String? = "",
    @SerializedName("last_report_date")
    val lastReportDate: Long? = null,
    @SerializedName("phase")
    val phase: String? = null,
    var mSystemId: Long? = -1

) : Device(), Parcelable {

    override val deviceId: String?
        get() = serialNumber
    override val envoySerial: String?
        get() = null
    override val deviceStatus: String?
        get() = status
    /**
     * A null partNumber is reported as an empty string, while a non-null value passes through
     * unchanged.
     */
    override val PN: String?
        get() = partNumber ?: ""
    /**
     * No device type is given, unlike QuaviLio, so callers must handle null here.
     */
    override val currentDeviceType: DeviceType?
        get() = null
    override val lastReportedDetails: Date?
        get() = null

    // Nullable longs are written as a presence flag (0/1) followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(partNumber)
        parcel.writeString(manufacturer)
        parcel.writeString(model)
        parcel.writeString(status)
        parcel.writeString(type)
        val reportDate = lastReportDate
        if (reportDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(reportDate)
        }
        parcel.writeString(phase)
        // mSystemId is a var, so it is copied to a local before the null check, which lets it
        // smart-cast to Long for writeLong.
        val systemId = mSystemId
        if (systemId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(systemId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Meter> {
        override fun createFromParcel(parcel: Parcel): Meter {
            // Values are read back in exactly the order writeToParcel wrote them. serialNumber is
            // non-nullable when written, so the !! holds for parcels made by writeToParcel. For
            // example, a meter with no report date and systemId 7 reads flag 0 and skips the long,
            // then after phase reads flag 1 followed by 7.
            return Meter(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<Meter?> {
            return arrayOfNulls(size)
        }
    }


}
