/*
 * Describes one Envoy device record that Room stores in the envoy table, keyed by serial number
 * and linked to a parent EnSystem row through systemId. Gson reads it from the JSON-named fields,
 * and it travels between components as a Parcelable. Fields marked LocalField, such as
 * createdOffline and deletedOfflineFrom, sit alongside the server fields. The Device overrides
 * expose serial, status, report time and part number under common names.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

@Entity(
    tableName = "envoy",
    indices = [Index("envoyId")], foreignKeys = [
        ForeignKey(
            entity = EnSystem::class,
            parentColumns = ["systemId"],
            childColumns = ["systemId"],
            onDelete = 5,
            onUpdate = 5,
        )
    ]
)
data class Envoy(
    @PrimaryKey @SerializedName("serial_number")
    var serialNumber: String = "",
    @SerializedName("envoy_id")
    var envoyId: Int = 0,
    @SerializedName("last_report_at")
    var lastReportAt: Date? = null,
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("part_number")
    var partNumber: String? = "",
    @SerializedName("plc_comm_level")
    var plcCommLevel: Int? = 0,
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("grid_profile_id")
    var zalleRioId: String? = null,
    @SerializedName("grid_profile_name")
    var zalleRioName: String? = null,
    @LocalField
    var systemId: Long? = -1,
    var productionMode: Boolean? = false,
    @LocalField
    var createdOffline: Boolean = false,
    @LocalField
    var deletedOfflineFrom: Long? = null,
    @LocalField
    var updatedOffline: Boolean = false,
    @SerializedName("envoy_ref_id")
    var envoyRefId: Int = 0,
    @SerializedName("sw_version")
    var swVersion : String? = null,
    @SerializedName("sku_id")
    var skuId : String? = null
) : Device(), Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. A nullable field reads a
     * presence int first and reads its value only when that int is nonzero. The !! holds because
     * serialNumber is non-null when written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readSerializable() as Date?,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt() != 0,
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    companion object CREATOR : Parcelable.Creator<Envoy> {
        override fun createFromParcel(parcel: Parcel): Envoy {
            return Envoy(parcel)
        }

        override fun newArray(size: Int): Array<Envoy?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * envoySerial and deviceId both return serialNumber, so for this type they are the same
     * string.
     */
    override val envoySerial: String
        get(){
        return serialNumber
    }

    override val deviceId: String
        get(){
        return serialNumber
    }

    override val deviceStatus: String?
        get(){
        return status
    }

    override val lastReportedDetails: Date?
        get(){
        return lastReportAt
    }

    override val currentDeviceType: DeviceType
        get(){
        return DeviceType.ENVOY
    }

    /**
     * A null part number is reported as an empty string, so PN never returns null.
     */
    override val PN: String
        get(){
        return partNumber ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeInt(envoyId)
        parcel.writeSerializable(lastReportAt)
        parcel.writeString(name)
        parcel.writeString(partNumber)
        // Writes 1 and then the level when plcCommLevel is set, otherwise a single 0, which the
        // constructor uses to decide whether an int follows.
        plcCommLevel?.let { parcel.writeInt(1); parcel.writeInt(plcCommLevel ?: 0) } ?: parcel.writeInt(
            0
        )
        parcel.writeString(status)
        parcel.writeString(zalleRioId)
        parcel.writeString(zalleRioName)
        systemId?.let { parcel.writeInt(1); parcel.writeLong(systemId ?: 0) } ?: parcel.writeInt(0)
        // A non-null productionMode is written as flag 1 plus 1 or 0, so false becomes 1,0 and
        // reads back as false. A null value is a lone 0 and reads back as null.
        productionMode?.let {
            parcel.writeInt(1); parcel.writeInt(
            if (productionMode == true) 1 else 0) } ?: parcel.writeInt(0)
        parcel.writeInt(if (createdOffline) 1 else 0)
        deletedOfflineFrom?.let {
            parcel.writeInt(1); parcel.writeLong(deletedOfflineFrom ?: 0) } ?: parcel
            .writeInt(0)
        parcel.writeInt(if (updatedOffline) 1 else 0)
        parcel.writeInt(envoyRefId)
        parcel.writeString(swVersion)
        parcel.writeString(skuId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Declaring toString here stops the data class generating one; the result is the inherited
     * Device text, a space, then systemId.
     */
    override fun toString(): String {
        return "${super.toString()} ${systemId}"
    }

    /**
     * Declaring equals and hashCode here replaces the generated field-by-field versions, so
     * equality and hashing come from Device.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
