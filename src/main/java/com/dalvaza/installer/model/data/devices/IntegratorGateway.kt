/*
 * Describes an integrator gateway that is a Room row in integrator_gateway, keyed by serial number
 * and linked to an EnSystem through systemId, and is also mapped by Gson from the serialized
 * names. The fields marked LocalField hold the system link and the offline create, delete and
 * update markers. Device properties read from the columns, and serialNumber serves as both
 * deviceId and envoySerial. For Parcelable, writeToParcel and the private constructor must keep
 * the same field order. Each nullable number or boolean is written as a 0 or 1 presence flag, then
 * its value only when present.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Deleting an EnSystem row deletes its gateways, and changing its systemId updates theirs. envoyId
 * gets an index.
 */
@Entity(
    tableName = "integrator_gateway",
    foreignKeys = [ForeignKey(
        entity = EnSystem::class,
        parentColumns = ["systemId"],
        childColumns = ["systemId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [Index("envoyId")]
)
data class IntegratorGateway(
    @NonNull @SerializedName("serial_number") @PrimaryKey var serialNumber: String = "",
    @SerializedName("category") var category: Int = 1,
    @SerializedName("envoy_id") var envoyId: Int = 0,
    @SerializedName("last_report_at") var lastReportAt: Date? = null,
    @SerializedName("name") var name: String? = "",
    @SerializedName("part_number") var partNumber: String? = "",
    @SerializedName("plc_comm_level") var plcCommLevel: Int? = 0,
    @SerializedName("status") var status: String? = "",
    @SerializedName("grid_profile_id") var zalleRioId: String? = null,
    @SerializedName("grid_profile_name") var zalleRioName: String? = null,
    @field:LocalField var systemId: Long? = -1,
    var productionMode: Boolean? = false,
    @field:LocalField var createdOffline: Boolean = false,
    @field:LocalField var deletedOfflineFrom: Long? = null,
    @field:LocalField var updatedOffline: Boolean = false
) : Device(), Parcelable {

    //parcelable
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readSerializable() as Date?,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readInt() != 0
    )
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeInt(category)
        parcel.writeInt(envoyId)
        // The Date is written as a Serializable, which the constructor casts back to Date?.
        parcel.writeSerializable(lastReportAt)
        parcel.writeString(name)
        parcel.writeString(partNumber)
        if (plcCommLevel == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(plcCommLevel!!)
        }
        parcel.writeString(status)
        parcel.writeString(zalleRioId)
        parcel.writeString(zalleRioName)
        if (systemId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(systemId!!)
        }
        // productionMode takes up to two ints: true writes 1,1, false writes 1,0, and null writes
        // only 0.
        if (productionMode == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(if (productionMode!!) 1 else 0)
        }
        parcel.writeInt(if (createdOffline) 1 else 0)
        if (deletedOfflineFrom == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(deletedOfflineFrom!!)
        }
        parcel.writeInt(if (updatedOffline) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Falls back to an empty string when partNumber is null.
     */
    override val PN: String?
        get(){
        return partNumber ?: ""
    }

    override val currentDeviceType: DeviceType?
        get(){
        return DeviceType.INTEGRATOR_GATEWAY
    }

    override val deviceStatus: String?
        get(){
        return status
    }

    override val lastReportedDetails: Date?
        get(){
        return lastReportAt
    }

    override val deviceId: String?
        get(){
        return serialNumber
    }

    /**
     * Returns the gateway's own serial number, the same value deviceId gives.
     */
    override val envoySerial: String?
        get(){
        return serialNumber
    }

    /**
     * Calls the Device implementation instead of the data class's member-wise comparison, so the
     * result depends on Device. hashCode and toString follow the same pattern.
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

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<IntegratorGateway> {
        override fun createFromParcel(parcel: Parcel): IntegratorGateway =
            IntegratorGateway(parcel)

        override fun newArray(size: Int): Array<IntegratorGateway?> = arrayOfNulls(size)
    }
}
