/*
 * Holds one Envoy record in three forms: Gson fills it from snake_case JSON keys, Room stores it
 * as a row of the envoy table linked to an EnSystem row through systemId, and Android passes it
 * between components as a Parcelable. The Parcel constructor and writeToParcel make up one wire
 * format, so both must handle the same twelve fields in the same order. The Device overrides
 * expose the serial, status, report time and part number through the shared device accessors.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Both delete and update use CASCADE, so removing an EnSystem row deletes its envoys and changing
 * its systemId rewrites theirs.
 */
@Entity(
    tableName = "envoy",
    indices = [Index(value = ["envoyId"])],
    foreignKeys = [ForeignKey(
        entity = EnSystem::class,
        parentColumns = ["systemId"],
        childColumns = ["systemId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )]
)
data class Envoy(
    @PrimaryKey @SerializedName("serial_number") var serialNumber: String = "",
    @SerializedName("envoy_id") var envoyId: Int = 0,
    @SerializedName("last_report_at") var lastReportAt: Date? = null,
    @SerializedName("name") var name: String? = "",
    @SerializedName("part_number") var partNumber: String? = "",
    @SerializedName("plc_comm_level") var plcCommLevel: Int? =0,
    @SerializedName("status") var status: String? = "",
    @LocalField var systemId: Long? = -1,
    var productionMode: Boolean? = false,
    @LocalField var createdOffline: Boolean = false,
    @LocalField var deletedOfflineFrom: Long? = null,
    @LocalField var updatedOffline: Boolean = false
) : Device(), Parcelable {

    /**
     * Turns a null part number into an empty string, so callers never receive null.
     */
    override fun getPN() = partNumber ?: ""

    // Nullable values are stored as a presence flag followed by the value.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readSerializable() as Date?,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readInt() != 0
    )

    /**
     * Non-null fields are written bare. Nullable strings and the Date rely on writeString and
     * writeSerializable accepting null, while nullable numbers and the Boolean get an explicit
     * flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeInt(envoyId)
        parcel.writeSerializable(lastReportAt)
        parcel.writeString(name)
        parcel.writeString(partNumber)
        if (plcCommLevel != null) { parcel.writeInt(1); parcel.writeInt(plcCommLevel!!) }
        else parcel.writeInt(0)
        parcel.writeString(status)
        if (systemId != null) { parcel.writeInt(1); parcel.writeLong(systemId!!) }
        else parcel.writeInt(0)
        // For example, productionMode true writes 1 then 1, false writes 1 then 0, and null writes
        // only 0. The reader turns any nonzero second int into true.
        if (productionMode != null) { parcel.writeInt(1); parcel.writeInt(if (productionMode!!) 1 else 0) }
        else parcel.writeInt(0)
        parcel.writeInt(if (createdOffline) 1 else 0)
        if (deletedOfflineFrom != null) {
            parcel.writeInt(1)
            parcel.writeLong(deletedOfflineFrom!!)
        }
        else parcel.writeInt(0)
        parcel.writeInt(if (updatedOffline) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Envoy> {
        override fun createFromParcel(parcel: Parcel): Envoy {
            return Envoy(parcel)
        }

        override fun newArray(size: Int): kotlin.Array<Envoy?> {
            return arrayOfNulls(size)
        }
    }

    override fun getCurrentDeviceType(): DeviceType = DeviceType.ENVOY

    /**
     * Both this and getDeviceId return serialNumber, which is also the table's primary key.
     */
    override fun getEnvoySerial(): String? = serialNumber

    override fun getLastReportedDetails(): Date? = lastReportAt

    override fun getDeviceStatus(): String? {
        return status
    }

    override fun getDeviceId(): String? {
        return serialNumber
    }

    /**
     * These explicit overrides stop Kotlin from generating the field-based data class versions, so
     * equality, hashing and text come from Device instead.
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
}
