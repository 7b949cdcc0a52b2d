/*
 * A Room entity, also mapped by Gson, for a device record stored in table "torrilia" and tied to
 * an EnSystem row through systemId. A record can be built from an EnsembleDevice, sent across
 * processes as a Parcelable, and read through the Device overrides at the bottom. createFromParcel
 * must read the fields in the same order and with the same flags that writeToParcel writes them.
 * Fields marked LocalField have no SerializedName name and hold the system link and offline-edit
 * state.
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
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import util.helpers.ParcelStringUtils
import java.util.Date

/**
 * With cascades on both update and delete, changing an EnSystem's systemId rewrites the matching
 * rows here, and deleting that system deletes them. envoySerialNumber is indexed.
 */
@Entity(
    tableName = "torrilia",
    indices = [Index("envoySerialNumber")],
    foreignKeys = [ForeignKey(
        entity = EnSystem::class,
        parentColumns = ["systemId"],
        childColumns = ["systemId"],
        onUpdate = ForeignKey.CASCADE,
        onDelete = ForeignKey.CASCADE
    )]

)
data class TorriLia(
    @SerializedName("serial_number")
    @PrimaryKey
    var serialNumber : String = "",
    @SerializedName("envoy_serial_number")
    var envoySerialNumber: String? = null,
    @SerializedName("prov_envoy_serial_num")
    var provEnvoySerialNumber : String? = null,
    @SerializedName("part_number")
    var partNumber: String? = "",
    @SerializedName("profile_status")
    var profileStatus: String? = "",
    @SerializedName("status")
    var status: String? = "",
    @SerializedName("state")
    var state: Boolean? = false,
    @SerializedName("proc_load")
    var firmware : String? = "",
    @SerializedName("param_table")
    var parameterTable : String? = "",
    @SerializedName("sku_id")
    var skuId: String? = null,
    @SerializedName("last_report")
    var lastReport : Date? = null,
    @SerializedName("id")
    var id : Long? = null,

    @LocalField
    var systemId : Long? = -1,
    @LocalField
    var createdOffline : Boolean = false,
    @LocalField
    var deletedOfflineFrom : Long? = null,
    @LocalField
    var updatedOffline: Boolean = false,
    @SerializedName("envoy_ref_id")
    var envoyRefId: Int = 0,
    @SerializedName("isValidated")
    var isValidated: Boolean = false,
    ) : Device(), Parcelable {

    companion object CREATOR : Parcelable.Creator<TorriLia> {
        override fun createFromParcel(parcel: Parcel): TorriLia {
            // Arguments follow constructor order, which is also the write order. For each flagged
            // value, the first readInt is the presence flag and a second read happens only when
            // that flag is nonzero. For example, state reads 1 then 1 to give true, or a lone 0 to
            // give null. The non-null Booleans are single ints where nonzero means true.
            return TorriLia(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0x00) null else parcel.readInt() != 0x00,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readSerializable() as Date?,
                if (parcel.readInt() == 0x00) null else parcel.readLong(),
                if (parcel.readInt() == 0x00) null else parcel.readLong(),
                parcel.readInt()!=0x00,
                if (parcel.readInt() == 0x00) null else parcel.readLong(),
                parcel.readInt() != 0x00,
                parcel.readInt(),
                parcel.readInt() != 0x00
            )
        }

        override fun newArray(size: Int): Array<TorriLia?> {
            return arrayOfNulls(size)
        }
    }

    // Starts from the default constructor, so systemId stays -1, envoyRefId stays 0, and the
    // offline flags stay false. provEnvoySerialNumber, profileStatus, firmware and parameterTable
    // keep their defaults. apModeData is replaced only when the source has one, so an existing
    // value survives a null.
    constructor(ensembleDevice: EnsembleDevice) : this() {
        with(ensembleDevice) {
            this@TorriLia.apply {
                serialNumber = ensembleDevice.serialNumber
                partNumber = ensembleDevice.partNumber
                skuId = ensembleDevice.skuId
                envoySerialNumber = ensembleDevice.reportingEnvoy
                lastReport = ensembleDevice.lastReport
                status = ensembleDevice.status
                partNumber = ensembleDevice.partNumber
                id = ensembleDevice.id
                if (ensembleDevice.apModeData != null) {
                    apModeData = ensembleDevice.apModeData
                }
            }
        }
    }

    // Nullable values are written after a presence flag (0 = null, 1 = value follows).
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(envoySerialNumber)
        parcel.writeString(provEnvoySerialNumber)
        parcel.writeString(partNumber)
        parcel.writeString(profileStatus)
        parcel.writeString(status)
        // A null state writes just the int 0. A non-null state goes through writeBoolean with flag
        // 1, matching the two-int read in createFromParcel.
        state?.let { state ->
            ParcelStringUtils.writeBoolean(parcel,0x01,state)
        } ?: parcel.writeInt(0x00)
        parcel.writeString(firmware)
        parcel.writeString(parameterTable)
        parcel.writeString(skuId)
        // Written without a flag. The reader casts the result of readSerializable back to Date?,
        // so null round-trips.
        parcel.writeSerializable(lastReport)
        id?.let { id ->
            ParcelStringUtils.writeLong(parcel, 0x01, id)
        } ?: parcel.writeInt(0x00)
        systemId?.let { id ->
            ParcelStringUtils.writeLong(parcel, 0x01, id)
        } ?: parcel.writeInt(0x00)
        // Non-null Booleans use a single 1/0 int with no presence flag, because they can never be
        // null.
        parcel.writeInt(if (createdOffline) 0x01 else 0x00)
        deletedOfflineFrom?.let { id ->
            ParcelStringUtils.writeLong(parcel, 0x01, id)
        } ?: parcel.writeInt(0x00)
        parcel.writeInt(if (updatedOffline) 0x01 else 0x00)
        // Written as a plain int with no flag, matching the plain readInt on the read side.
        parcel.writeInt(envoyRefId)
        parcel.writeInt(if (isValidated) 0x01 else 0x00)
    }

    override fun describeContents(): Int {
        return 0
    }

    // These overrides replace the data-class versions generated from the constructor fields.
    // Equality, hashing and text therefore follow Device's implementation instead.
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return super.toString()
    }

    // Every record of this class reports Q_RELAY, whatever its part number or SKU.
    override val currentDeviceType: DeviceType
        get() = DeviceType.Q_RELAY
    // A null part number is exposed as an empty string, so callers of PN never see null.
    override val PN: String
        get() = partNumber ?: ""
    override val deviceId: String
        get() = serialNumber
    override val lastReportedDetails: Date?
        get() = lastReport
    override val deviceStatus: String?
        get()=status
    override val envoySerial: String?
        get()=envoySerialNumber
}
