/*
 * Models one battery as a Room row in the "battery" table, a Gson-mapped record and a Parcelable
 * Device. Each row belongs to an EnSystem through systemId. The secondary constructor fills a
 * battery from an EnsembleDevice. The Device overrides read straight from the stored columns, and
 * getEnvoySerialNumber resolves the serial against a list of arrays.
 */
package com.dalvaza.installer.model.data.devices

import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * Deleting an EnSystem, or changing its systemId, cascades to its batteries; envoySerialNumber is
 * indexed for lookups by reporting envoy.
 */
@Parcelize
@Entity(
    tableName = "battery",
    indices = [Index("envoySerialNumber")],
    foreignKeys = [
        ForeignKey(
            entity = EnSystem::class,
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE,
            parentColumns = arrayOf("systemId"),
            childColumns = arrayOf("systemId")
        )
    ]
)
data class Battery(
    @NonNull
    @PrimaryKey
    @SerializedName("serial_number")
    var serialNumber: String = "",
    var batteryId: Int? = 0,
    @SerializedName("charging_status")
    var chargingStatus: String? = "",
    @SerializedName("cycles")
    var cycles: Float? = 0.0f,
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
    @SerializedName("last_report")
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
    var systemId: Long? = -1L,
    @LocalField
    var createdOffline: Boolean = false,
    @LocalField
    var deletedOfflineFrom: Long? = null,
    @LocalField
    var updatedOffline: Boolean = false,
    @SerializedName("envoy_ref_id")
    var envoyRefId: Int = 0
) : Device(), Parcelable {

    // Fills only the fields the ensemble record carries; cycles, power, stateOfCharge and the
    // other columns keep their constructor defaults.
    constructor(ensembleDevice: EnsembleDevice) : this() {
        this.serialNumber = ensembleDevice.serialNumber
        this.partNumber = ensembleDevice.partNumber ?: ""
        this.skuId = ensembleDevice.skuId
        this.lastReport = ensembleDevice.lastReport
        this.status = ensembleDevice.status
        this.partNumber = ensembleDevice.partNumber ?: ""
        this.id = ensembleDevice.id
        this.statusText = ensembleDevice.statusText
        this.chargePercentage = ensembleDevice.chargePercentage
        this.gridState = ensembleDevice.gridState

        // apModeData is replaced only when the source has one, so a null source keeps whatever
        // Device already holds.
        ensembleDevice.apModeData?.let {
            this.apModeData = ensembleDevice.apModeData
        }

        // The ensemble's reporting envoy becomes this battery's stored envoy serial.
        this.envoySerialNumber = ensembleDevice.reportingEnvoy

        // If the phase string maps to no value, the null result falls back to phase 0.
        this.selectedPhase = MeterEnumData.PhaseTypeStringDevice.getValue(ensembleDevice.phase) ?: 0
    }

    // These Device accessors expose the stored columns under the shared interface names, so
    // generic device code reads battery fields without knowing the type.
    override val deviceId: String
        get(){
        return serialNumber
    }

    override val PN: String
        get(){
        return partNumber
    }

    override val lastReportedDetails: Date?
        get(){
        return lastReport
    }

    override val envoySerial: String?
        get(){
        return envoySerialNumber
    }

    override val deviceStatus: String?
        get(){
        return status
    }

    // Fixed for every instance, so callers can branch on the type without a cast.
    override val currentDeviceType: DeviceType
        get(){
        return DeviceType.BATTERY
    }

    // Equality, hashing and string form come from Device, not from the data class.
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun toString(): String {
        return super.toString()
    }

    // Serial of the array whose modules include this battery, else the stored envoy serial.
    fun getEnvoySerialNumber(arrays: List<EnArray>?): String? {
        // Arrays are scanned in list order and the first one holding a module with a matching
        // serialNum wins. For example, if array "A1" lists modules ["B7"] and this serial is "B7",
        // the result is "A1". A null list, or no match, falls through to the stored value.
        arrays?.forEach {
            if(it.modules?.find { module-> TextUtils.equals(this.serialNumber, module.serialNum) } != null){
                return it.serialNumber
            }
        }
        return this.envoySerialNumber
    }
}
