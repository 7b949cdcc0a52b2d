package com.dalvaza.installer.model.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Returns the items of [list] whose dry contact does not match [toExcludeObteRen]. */
fun getDryContacts(
    toExcludeObteRen: String,
    list: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>,
): ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem> {
    // The match is a case-insensitive substring test, so excluding "a" also drops "A1" and "ba".
    // The input list is left unchanged and a new list is returned.
    val filteredObteRenConfigDataResponseItem =
        list.filterNotTo(ArrayList()) { it.obteRen.contains(toExcludeObteRen, true) }
    return filteredObteRenConfigDataResponseItem
}

/**
 * The dry contacts (load control relays) of one system as the cloud returns them, and the row of
 * dry_contact_info that keeps them on the phone; serialNumber holds the system id.
 */
@Entity(tableName = "dry_contact_info")
data class ObteRenConfigDataResponse(
    @PrimaryKey @LocalField var serialNumber: String = "",
    @LocalField var createdOffline: Boolean? = false,
    @LocalField var updatedOffline: Boolean? = false,
    @SerializedName("modified_by_home_owner") var modifiedByHomeOwner: Boolean = false,
    @SerializedName("contacts") var contacts: ArrayList<ObteRenConfigDataResponseItem> = ArrayList(),
) : Serializable {
    constructor(
        serialNumber: String,
        createdOffline: Boolean?,
        updatedOffline: Boolean?,
        contacts: ArrayList<ObteRenConfigDataResponseItem>?,
    ) : this(serialNumber, createdOffline, updatedOffline, false, contacts ?: ArrayList())

    /** Whether any contact is in use (its type is not NONE). */
    fun isAnyObteRenConfigured(): Boolean = contacts.any { !it.type.equals(SheddingType.NONE.text, true) }

    /** Whether every contact in use has been validated; true when none is in use. */
    fun areAllConfiguredContactsValidated(): Boolean =
        contacts.filter { !it.type.equals(SheddingType.NONE.text, true) }.all { it.isValidated == true }

    /**
     * One dry contact: its name (obteRen), shedding type and the actions on grid, microgrid and
     * generator, with the SOC and time window that the SOC and essential modes use.
     */
    class ObteRenConfigDataResponseItem(
        contactor: String? = null,
        name: String? = null,
        generatorAction: String? = null,
        batteryControlAction: String? = null,
        homeOwnerStatus: Boolean? = null,
        loadName: String? = null,
        loadType: String? = null,
        loadControlAction: String? = null,
        microList: List<String>? = null,
        operationMode: String? = null,
        sheddingType: String? = null,
        socLow: Int? = null,
        socHigh: Int? = null,
        isUnLocked: Boolean? = null,
        startTime: Int? = null,
        endTime: Int? = null,
    ) : Serializable {
        @SerializedName("contactor") var contactor: String? = contactor
        @SerializedName("name") var obteRen: String = name.orEmpty()
        @SerializedName("generator") var generator: String? = generatorAction
        @SerializedName("microgrid") var microgrid: String? = batteryControlAction
        @SerializedName("override") var homeOwnerOverride: Boolean? = homeOwnerStatus
        @SerializedName("load_name") var loadName: String? = loadName
        @SerializedName("load_type") var loadType: String? = loadType
        @SerializedName("grid") var grid: String? = loadControlAction
        @SerializedName("pv_serial_nb") var micros: List<String>? = microList
        @SerializedName("mode") var operationMode: String? = operationMode
        @SerializedName("type") var type: String? = sheddingType
        @SerializedName("soc_low") var socLow: Int? = socLow
        @SerializedName("soc_high") var socHigh: Int? = socHigh
        @SerializedName("unlocked") var unlocked: Boolean? = isUnLocked
        @SerializedName("essential_start_time") var startTime: Int? = startTime
        @SerializedName("essential_end_time") var endTime: Int? = endTime
        @SerializedName("turn_off_grid_automatically") var tunrOffGridAutomtically: Boolean? = null
        @SerializedName("validated") var isValidated: Boolean? = null

        override fun toString(): String =
            "ObteRenConfigDataResponseItem(obteRen=$obteRen, type=$type, grid=$grid, microgrid=$microgrid, " +
                    "generator=$generator, mode=$operationMode, loadName=$loadName, socLow=$socLow, socHigh=$socHigh)"
    }
}
