/*
 * EnsembleDevice is one battery or solrovo-type device as Gson reads it from JSON, as Room stores
 * it in the EnsembleDevice table, and as it moves between Android components through a Parcel.
 * Each row hangs off an EnSystem through systemId, and serialNumber serves as its identity for the
 * primary key, for equals and for hashCode. The Device overrides map the shared device contract
 * onto these fields, and the deviceType string alone decides the reported type. writeToParcel and
 * CREATOR must keep the same field order and the same null-flag layout, or every later field is
 * read from the wrong bytes.
 */
package com.dalvaza.installer.model.data

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.EnchargeType
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlinx.parcelize.parcelableCreator

/**
 * Deleting an EnSystem, or changing its systemId, cascades to these rows. The index on
 * serialNumber and systemId is not marked unique, so uniqueness comes only from serialNumber being
 * the primary key.
 */
@Entity(
    tableName = "EnsembleDevice",
    foreignKeys = [
        ForeignKey(
            entity = EnSystem::class,
            parentColumns = arrayOf("systemId"),
            childColumns = arrayOf("systemId"),
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["serialNumber", "systemId"])
    ]
)
data class EnsembleDevice(
    @SerializedName("created")
    var created: String? = "",
    @SerializedName("dmir")
    var dmir: String? = "",
    @SerializedName("id")
    var id: Long? = null,
    @SerializedName("last_report")
    var lastReport: Date? = null,
    @SerializedName("part_number")
    var partNumber: String? = null,
    @SerializedName("processor_load")
    var processorLoad: String? = null,
    @SerializedName("serial_number")
    @PrimaryKey()
    var serialNumber: String,
    @SerializedName("sku_id")
    var skuId: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("reporting_envoy")
    var reportingEnvoy: String? = null,
    @SerializedName("statusText")
    var statusText: String? = null,
    @SerializedName("charge_percentage")
    var chargePercentage: String? = null,
    @SerializedName("enc_pcu_devices")
    var encPcuDevices: List<PcuDevice?>? = null,
    @SerializedName("grid_state")
    val gridState: String? = null,
    @SerializedName("zigbee_serial_number")
    val zigbeeSerialNumber: String? = null,
    @SerializedName("zigbee_status")
    val zigbeeStatus: String? = null,
    @SerializedName("led_status")
    val ledStatus: Int? = -1,
    @SerializedName("solrovo_relay_stat")
    var solrovoRelayStat: Long? = null,
    @SerializedName("solrovo_current_stat")
    val solrovoCurrentStat: Int? = null,
    @SerializedName("dc_switch_off")
    val dcSwitchOff: Boolean? = null,
    @SerializedName("encharge_grid_mode")
    val enchargeGridMode: Int? = null,
    @SerializedName("communicating")
    val communicating: Boolean? = false,
    @SerializedName("backup_type")
    var backupType: Int = 0,
    @SerializedName("signal_strength")
    val signalStrength: Int? = null,
    @SerializedName("average_temperature")
    val avgTemperature: Int? = null,
    @SerializedName("grid_profile")
    val zalleRioName: String? = null,
    @SerializedName("firmware_version")
    var firmwareVersion: String? = null,
    var consumptionMonitor: Int = 0,
    var systemId: Long? = -1L,
    var createdOffline: Boolean = false,
    var deletedOfflineFrom: Long? = null,
    var updatedOffline: Boolean = false,
    var deviceType: String = DeviceType.ENCHARGE.value,
    var der: DER? = null,
    @SerializedName("phase")
    var phase: String? = null,
    @SerializedName("startup_pcba")
    var startupPCBA: StartupPCBA? = null,
    @SerializedName("e3_control_board")
    var e3Board: String? = null,
    @SerializedName("bmcc_serial_number")
    var bmccNumber: String? = null
): Device(), Parcelable {

    companion object{
        @JvmField
        val CREATOR = object : Parcelable.Creator<EnsembleDevice> {
            // Arguments are positional and must follow both the constructor order and the write
            // order in writeToParcel. Each nullable number is read as an int flag, then the value
            // only if the flag is non-zero. For example, id = 5 is written as 1, 5 and read back
            // as 5, while a null id is written as 0 and read back as null.
            override fun createFromParcel(parcel: Parcel): EnsembleDevice {
                return EnsembleDevice(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readSerializable() as Date?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // After the list's own presence flag comes the size, then a flag per
                        // element. A list [a, null] is laid out as 1, 2, 1, <a's data>, 0.
                        val parcelPcuSize = parcel.readInt()
                        MutableList(parcelPcuSize) {
                            // A zero flag keeps a null entry in place, so list positions survive
                            // the round trip.
                            if (parcel.readInt() == 0) null else PcuDevice.CREATOR.createFromParcel(parcel)
                        }
                    } else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    (parcel.readInt() != 0),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    (parcel.readInt() != 0),
                    parcel.readString()!!,
                    parcel.readParcelable(EnsembleDevice::class.java.classLoader),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcelableCreator<StartupPCBA>().createFromParcel(parcel) else null,
                    parcel.readString(),
                    parcel.readString()

                )
            }

            // Returns an empty array of the requested length for Parcel to fill.
            override fun newArray(size: Int): kotlin.Array<EnsembleDevice?> {
                return arrayOfNulls(size)
            }
        }
    }

    // This is the same value that equals and hashCode rely on, so changing it changes device
    // identity.
    override val deviceId: String
        get(){
        return serialNumber
    }

    override val deviceStatus: String?
        get(){
        return status
    }

    override val currentDeviceType: com.dalvaza.installer.model.data.envoy.DeviceType
        get(){
        // Any deviceType other than the encharge value, including an unknown string, is reported
        // as SOLROVO.
        return if(deviceType == DeviceType.ENCHARGE.value) {
            com.dalvaza.installer.model.data.envoy.DeviceType.ENCHARGE
        } else {
            com.dalvaza.installer.model.data.envoy.DeviceType.SOLROVO
        }
    }

    override val lastReportedDetails: Date?
        get(){
        return lastReport
    }

    override val envoySerial: String?
        get(){
        return reportingEnvoy
    }

    // Maps the encharge grid mode to a display text; null without a mode or context
    fun getEnchargeStatus(context: Context?): String? {
        // A null grid mode returns early, before the context is used. Mode 2 gives
        // multimode_off_grid, and any value outside 0–2, such as 3, gives R.string.unknown.
        val gridMode = enchargeGridMode ?: return null
        return context?.getString(
            when (gridMode) {
                0 -> R.string.grid_tied
                1 -> R.string.multimode_on_grid
                2 -> R.string.multimode_off_grid
                else -> R.string.unknown
            }
        )
    }

    fun isEnchargeR2(context: Context?): Boolean{
        // Both conditions must hold: deviceType must be the encharge value, and the shortened part
        // number must resolve to ENCHARGE_R2. A missing partNumber reaches the lookup as an empty
        // string through PN.
        return deviceType == DeviceType.ENCHARGE.value &&
                SystemUtils.getEnchargeType(context, DeviceUtils.getShortPartNumber(PN)) ==  EnchargeType.ENCHARGE_R2
    }

    // Only solrovo devices can match; the part number is shortened before the type lookup.
    fun isSolrovoR2(context: Context?): Boolean {
        return deviceType == DeviceType.SOLROVO.value &&
                SystemUtils.getSolrovoType(context, DeviceUtils.getShortPartNumber(PN)) ==  SolrovoType.SOLROVO_R2
    }

    // Never null: a missing part number becomes "".
    override val PN: String
        get(){
        return partNumber ?: ""
    }

    override fun equals(other: Any?): Boolean {
        // Any Device with the same deviceId counts as equal, including one of another subclass,
        // and this replaces the data-class field-by-field equality.
        return if(other is Device) other.deviceId == deviceId else false
    }

    override fun hashCode(): Int {
        // Hashes the same serial number that deviceId returns, so objects that are equal also hash
        // alike.
        return serialNumber.hashCode()
    }

    override fun describeContents(): Int {
        // Returns 0, meaning the parcel holds no special objects such as file descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(created)
            writeString(dmir)
            val id = this@EnsembleDevice.id
            // Writes the presence flag first and the long only when id is present, matching the
            // reader's readInt check.
            if(id == null) writeInt(0) else { writeInt(1); writeLong(id) }
            // The Date goes through Java serialization, and the reader casts the result back to
            // Date?.
            writeSerializable(lastReport)
            writeString(partNumber)
            writeString(processorLoad)
            // serialNumber is non-null, and the reader unwraps it with !!, so no flag is written
            // for it.
            writeString(serialNumber)
            writeString(skuId)
            writeString(status)
            writeString(reportingEnvoy)
            writeString(statusText)
            writeString(chargePercentage)
            val itemList = encPcuDevices
            if(itemList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(itemList.size)
                for(item in itemList) {
                    if(item == null)
                        writeInt(0)
                    else {
                        writeInt(1)
                        // Each present PcuDevice writes itself inline, right after its flag of 1.
                        item.writeToParcel(parcel, flags)
                    }
                }
            }
            writeString(gridState)
            writeString(zigbeeSerialNumber)
            writeString(zigbeeStatus)
            // The default ledStatus of -1 is a real value, so it is written as 1, -1.
            if(ledStatus == null) writeInt(0) else { writeInt(1); writeInt(ledStatus) }
            val solrovoRelayStat = this@EnsembleDevice.solrovoRelayStat
            if(solrovoRelayStat == null) writeInt(0) else { writeInt(1); writeLong(solrovoRelayStat) }
            if(solrovoCurrentStat == null) writeInt(0) else { writeInt(1); writeInt(solrovoCurrentStat) }
            // A Boolean takes two ints, the flag and then the value. false gives 1, 0, true gives
            // 1, 1, and null gives 0.
            if(dcSwitchOff == null) writeInt(0) else { writeInt(1); writeInt(if(dcSwitchOff) 1 else 0) }
            if(enchargeGridMode == null) writeInt(0) else { writeInt(1); writeInt(enchargeGridMode) }
            if(communicating == null) writeInt(0) else { writeInt(1); writeInt(if(communicating == true) 1 else 0) }
            // backupType is a non-null Int, written bare and read with a plain readInt.
            writeInt(backupType)
            if(signalStrength == null) writeInt(0) else { writeInt(1); writeInt(signalStrength) }
            if(avgTemperature == null) writeInt(0) else { writeInt(1); writeInt(avgTemperature) }
            writeString(zalleRioName)
            writeString(firmwareVersion)
            writeInt(consumptionMonitor)
            val systemId = this@EnsembleDevice.systemId
            // The default systemId of -1L is written as 1, -1.
            if(systemId == null) writeInt(0) else { writeInt(1); writeLong(systemId) }
            // Non-null booleans are written as a single int, 1 or 0, with no presence flag.
            writeInt(if(createdOffline) 1 else 0)
            val deletedOfflineFrom = this@EnsembleDevice.deletedOfflineFrom
            if(deletedOfflineFrom == null) writeInt(0) else { writeInt(1); writeLong(deletedOfflineFrom) }
            writeInt(if(updatedOffline) 1 else 0)
            // deviceType is non-null and read back with !!, so a null here would fail on read.
            writeString(deviceType)
            // writeParcelable records the object's class before its contents, and the reader
            // resolves it with EnsembleDevice's class loader.
            writeParcelable(der, flags)
            writeString(phase)
            val startupPCBA = this@EnsembleDevice.startupPCBA
            // Uses the same flag-then-content layout as the PCU list entries, and the reader
            // builds the object with parcelableCreator<StartupPCBA>().
            if(startupPCBA == null) writeInt(0) else { writeInt(1); startupPCBA.writeToParcel(parcel, flags) }
            writeString(e3Board)
            // bmccNumber is the last field read by CREATOR, so any new field must be added after
            // it in both places.
            writeString(bmccNumber)
        }
    }
}
