/*
 * Represents a battery as a Room row in the battery table, as a Gson-mapped parcelable record, and
 * as a Device. Fields marked @Ignore live only in memory, while the @LocalField ones hold the
 * system link and the offline flags. A secondary constructor builds an instance from an
 * EnsembleDevice. getEnvoySerialNumber finds the reporting envoy by searching array modules, and
 * falls back to the stored serial.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.model.data.devices.Device
import android.os.Parcelable
import android.text.TextUtils
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Rows hang off EnSystem through systemId with CASCADE, so deleting a system removes its batteries
 * and a changed systemId carries over to them; the envoySerialNumber index serves lookups by
 * reporting envoy.
 */
@Entity(
    tableName = "battery",
    foreignKeys = [ForeignKey(
        entity = EnSystem::class,
        parentColumns = ["systemId"],
        childColumns = ["systemId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [Index(value = ["envoySerialNumber"])]
)
@Parcelize
data class Battery(

    @PrimaryKey
    @SerializedName("serial_number")
    var serialNumber: String = "",

    var batteryId: Int? = 0,

    @SerializedName("charging_status")
    var chargingStatus: String? = "",

    @SerializedName("cycles")
    var cycles: Float? = 0f,

    @SerializedName("envoy_serial_number")
    var envoySerialNumber: String? = null,

    @SerializedName("prov_envoy_serial_num")
    var provEnvoySerialNumber: String? = null,

    @SerializedName("param_table")
    var paramTable: String? = "",

    @SerializedName("part_number")
    var partNumber: String = "",

    @SerializedName("power")
    var power: Int? = 0,

    @SerializedName("proc_load")
    var procLoad: String? = "",

    @SerializedName("profile_status")
    var profileStatus: String? = "",

    @SerializedName("state_of_charge")
    var stateOfCharge: Int? = 0,

    @SerializedName("status")
    var status: String? = null,

    @SerializedName("phase_num")
    var selectedPhase: Int? = 0,

    @Ignore
    var skuId: String? = null,

    @Ignore
    var lastReport: Date? = null,

    @Ignore
    var statusText: String? = null,

    @Ignore
    var chargePercentage: String? = null,

    @Ignore
    var id: Long? = null,

    @Ignore
    var gridState: String? = null,

    @LocalField
    var systemId: Long? = -1,

    @LocalField
    var createdOffline: Boolean = false,

    @LocalField
    var deletedOfflineFrom: Long? = null,

    @LocalField
    var updatedOffline: Boolean = false
) : Device(), Parcelable {
    /**
     * The Device identity maps onto the serial and part numbers, and the reported type is always
     * BATTERY.
     */
    override val deviceId: String
        get() = serialNumber

    override val PN: String
        get() = partNumber

    override val currentDeviceType: DeviceType
        get() = DeviceType.BATTERY

    override val lastReportedDetails: Date?
        get() = lastReport

    override val deviceStatus: String?
        get() = status

    override val envoySerial: String?
        get() = envoySerialNumber

    /**
     * Starts from all defaults and then copies the source's fields. A null part number becomes an
     * empty string, and the phase falls back to 0 when the lookup on the source phase returns
     * null.
     */
    constructor(ensembleDevice: EnsembleDevice) : this() {
        serialNumber = ensembleDevice.serialNumber
        partNumber = ensembleDevice.partNumber ?: ""
        skuId = ensembleDevice.skuId
        lastReport = ensembleDevice.lastReport
        status = ensembleDevice.status
        partNumber = ensembleDevice.partNumber ?: ""
        id = ensembleDevice.id
        statusText = ensembleDevice.statusText
        chargePercentage = ensembleDevice.chargePercentage
        gridState = ensembleDevice.gridState
        // When the source has no ApModeData, a fresh one is used, so apModeData is never left null
        // by this constructor.
        apModeData = ensembleDevice.apModeData ?: ApModeData()
        envoySerialNumber = ensembleDevice.reportingEnvoy
        selectedPhase = MeterEnumData.PhaseTypeStringDevice.getValue(ensembleDevice.phase) ?: 0
    }

    /**
     * equals, hashCode and toString go to Device's versions rather than the data-class ones built
     * from the constructor fields.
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
     * Returns the serial of the first array that has a module whose serialNum matches this
     * battery's serial, compared null-safely with TextUtils.equals. With a null list or no match,
     * the stored envoySerialNumber is returned.
     */
    fun getEnvoySerialNumber(array: List<Array>?): String? {
        array?.forEach { array ->
            array.modules?.forEach {
                if (TextUtils.equals(serialNumber, it.serialNum)) {
                    return array.serialNumber
                }
            }
        }
        return envoySerialNumber
    }
}
