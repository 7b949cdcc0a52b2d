/*
 * TorriLia is a relay device stored as a Room row keyed by serial number, read from JSON through
 * Gson names, and shown through the Device interface by overrides that return its own fields. A
 * second constructor fills a new instance from an EnsembleDevice. Each row belongs to an EnSystem
 * row through systemId.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.model.data.devices.Device
import android.os.Parcelable

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName

import java.util.Date

import kotlinx.android.parcel.Parcelize

/**
 * Deleting or changing an EnSystem row's systemId deletes or updates its TorriLia rows. The
 * envoySerialNumber index speeds up queries that filter on that column.
 */
@Parcelize
@Entity(
        tableName = "torrilia",
        foreignKeys = [ForeignKey(
            entity = EnSystem::class, parentColumns = arrayOf("systemId"), childColumns = arrayOf("systemId"),
            onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE
        )],
        indices = [Index(value = ["envoySerialNumber"])]
)
data class TorriLia(
    @SerializedName(value = "serial_number")
    @PrimaryKey @NonNull var serialNumber: String = "",
    @SerializedName(value = "envoy_serial_number") var envoySerialNumber: String? = null,
    @SerializedName(value = "prov_envoy_serial_num")
    var provEnvoySerialNumber: String? = null,
    @SerializedName(value = "part_number") var partNumber: String? = "",
    @SerializedName(value = "profile_status") var profileStatus: String? = "",
    @SerializedName(value = "status") var status: String? = "",
    @SerializedName(value = "state") var state: Boolean? = false,
    @SerializedName(value = "proc_load") var firmware: String? = "",
    @SerializedName(value = "param_table") var parameterTable: String? = "",
    @Ignore var skuId: String? = null,
    @Ignore var lastReport: Date? = null,
    @Ignore var id: Long? = null,
    @LocalField var systemId: Long? = -1L,
    @LocalField var createdOffline: Boolean = false,
    @LocalField var deletedOfflineFrom: Long? = null,
    @LocalField var updatedOffline: Boolean = false
) : Device(), Parcelable {

    /**
     * Creates a TorriLia from an [EnsembleDevice].
     * @param ensembleDevice source device
     */
    constructor(ensembleDevice: EnsembleDevice) : this() {
        // The call to this() applies every default first. For example, state stays false, so
        // stateValue reports CLOSED, and systemId stays -1 until set.
        serialNumber = ensembleDevice.serialNumber
        partNumber = ensembleDevice.partNumber
        skuId = ensembleDevice.skuId
        envoySerialNumber = ensembleDevice.reportingEnvoy
        lastReport = ensembleDevice.lastReport
        status = ensembleDevice.status
        partNumber = ensembleDevice.partNumber
        id = ensembleDevice.id
        // When the source has no apModeData, a fresh ApModeData is used, so the field is never
        // null after this constructor.
        apModeData = ensembleDevice.apModeData ?: ApModeData()
    }

    override val deviceId: String
        get() = serialNumber

    override val deviceStatus: String?
        get() = status

    // The type is Q_RELAY for every instance, whatever the part number is.
    override val currentDeviceType: DeviceType?
        get() = DeviceType.Q_RELAY

    override val lastReportedDetails: Date?
        get() = lastReport

    // A null partNumber becomes an empty string.
    override val PN: String
        get() = partNumber ?: ""

    override val envoySerial: String?
        get() = envoySerialNumber

    /**
     * Relay state as an [EnState]; unknown when no state was reported.
     */
    val stateValue: EnState
        get() = if (state == null) EnState.UNKNOWN else if (state == true) EnState.OPEN else EnState.CLOSED

    // These explicit overrides replace the members a data class would generate, so equality,
    // hashing and text all come from Device and not from these fields.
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
