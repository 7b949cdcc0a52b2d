/*
 * Gson-mapped schedule record that presents its raw wire fields through the BaseTariff properties.
 * The "cfg" string flag is read and written as a Boolean, and the integer SoC fields as Floats.
 * storageSettingsForLog builds a StorageSettings from those converted values, leaving the other
 * slots null.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import com.google.gson.annotations.SerializedName

data class DtSchedule(
    @SerializedName("date") var date : Long?,
    @SerializedName("version") val version : String?,
    @SerializedName("schedule_id") val scheduleId: String?,
    @SerializedName("cfg") var _chargeFromGrid: String?,
    @SerializedName("dtg") var _dischargeToGrid : String?,
    @SerializedName("vls") var _veryLowSoc: Int?,
    @SerializedName("r_soc") var _reservedSoc: Int?,
    @SerializedName("user_profile") val userProfile : String?,
    @SerializedName("schedule_map") val scheduleMap: HashMap<String, List<Schedule>>,

    @SerializedName("source") var source: String?
) : BaseTariff {

    override var chargeFromGrid: Boolean?
        get() {
            // Any other string, including null, reads as null rather than false.
            return when (_chargeFromGrid) {
                "ALLOWED" -> true
                "NOT_ALLOWED" -> false
                else -> null
            }
        }
        set(value) {
            // Writing null clears the raw field instead of storing a flag string.
            _chargeFromGrid = when (value) {
                true -> "ALLOWED"
                false -> "NOT_ALLOWED"
                else -> null
            }
        }

    override var reservedSoc: Float?
        get() {
            return _reservedSoc?.toFloat()
        }
        set(value) {
            // toInt truncates toward zero, so writing 19.7 stores 19 and reading it back gives
            // 19.0.
            _reservedSoc = value?.toInt()
        }

    override var veryLowSoc: Float?
        get() {
            return _veryLowSoc?.toFloat()
        }
        set(value) {
            _veryLowSoc = value?.toInt()
        }


    /**
     * Always reads null, and writes are ignored.
     */
    override var storageMode: String?
        get() {return null}
        set(value) {}

    override val storageSettingsForLog: StorageSettings
        get() = StorageSettings(
            null,
            reservedSoc,
            veryLowSoc,
            null,
            chargeFromGrid,
            null
        )

    /**
     * Copies only the two SoC values, which both pass through the Int truncation; the charge flag
     * and all other fields keep their current values.
     */
    fun copyChangesFrom(tariff: BaseTariff) {
        reservedSoc = tariff.reservedSoc
        veryLowSoc = tariff.veryLowSoc
    }
}
