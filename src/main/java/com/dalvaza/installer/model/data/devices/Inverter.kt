package com.dalvaza.installer.model.data.devices

import android.os.Parcelable
import android.text.TextUtils
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * A microinverter (PCU) of a system, one row of the inverter table. Rows are removed or rekeyed
 * with their EnSystem through the systemId cascade.
 */
@Parcelize
@Entity(
    tableName = "inverter",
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
data class Inverter(
    @PrimaryKey
    @SerializedName("serial_number")
    var serialNumber: String = "",
    @SerializedName("energy")
    var energy: Energy? = null,
    @SerializedName("envoy_serial_number")
    var envoySerialNumber: String? = null,
    @SerializedName("model")
    var model: String? = null,
    @SerializedName("module_id")
    var moduleId: Long? = null,
    @SerializedName("param_table")
    var paramTable: String? = null,
    @SerializedName("part_number")
    var partNumber: String? = null,
    @SerializedName("power")
    var power: Int? = null,
    @SerializedName("proc_load")
    var procLoad: String? = null,
    @SerializedName("profile_status")
    var profileStatus: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("last_report_date")
    var lastReportDate: Date? = null,
    @SerializedName("power_produced")
    var powerProduced: Float? = null,
    @SerializedName("signal_strength")
    var signalStrength: Int? = null,
    @SerializedName("sku_id")
    var skuId: String? = null,
    @SerializedName("grid_profile")
    var zalleRio: String? = null,
    @SerializedName("phase")
    var phase: String? = null,
    @LocalField
    var systemId: Long? = -1,
    @LocalField
    var createdOffline: Boolean = false,
    @LocalField
    var deletedOfflineFrom: Long? = null,
    @LocalField
    var updatedOffline: Boolean = false,
    @SerializedName("signal")
    var signal: Int? = null,
    @SerializedName("envoy_ref_id")
    var envoyRefId: Int = 0
) : Device(), Parcelable {

    override val deviceId: String
        get() = serialNumber

    override val PN: String?
        get() = partNumber

    override val lastReportedDetails: Date?
        get() = lastReportDate

    override val envoySerial: String?
        get() = envoySerialNumber

    override val deviceStatus: String?
        get() = status

    override val currentDeviceType: DeviceType
        get() = DeviceType.MICROINVERTER

    /** The envoy of the array that holds this microinverter, else the envoy it reports to. */
    fun getEnvoySerialNumber(arrays: List<EnArray>?): String? {
        arrays?.forEach {
            if (it.modules?.find { module -> TextUtils.equals(this.serialNumber, module.serialNum) } != null) {
                return it.serialNumber
            }
        }
        return this.envoySerialNumber
    }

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
