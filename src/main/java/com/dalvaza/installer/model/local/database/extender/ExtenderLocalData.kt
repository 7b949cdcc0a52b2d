/*
 * Room entity for one extender row, converting to and from the Extender model. sysId is in neither
 * conversion, so callers set it on the row before storing and read it from the row.
 */
package com.dalvaza.installer.model.local.database.extender

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.dalvaza.installer.model.data.devices.Extender

@Entity(tableName = "extender")
class ExtenderLocalData {
    var sysId: Long = 0

    /**
     * The serial number is the primary key. Under the REPLACE inserts, every extender stored
     * without a serial shares key "0", so a later one replaces an earlier one.
     */
    @PrimaryKey
    var serialNumber: String = "0"
    var reportingEnvoy: String? = null
    var partNumber: String? = null
    var lastReport: String? = null
    var created: String? = null
    var firmwareVersion: String? = null
    var hardwareAssemblyNumber: String? = null
    var status: String? = null

    @LocalField
    var deletedOfflineFrom: Long? = null

    @LocalField
    var createdOffline: Boolean = false

    @LocalField
    var updatedOffline: Boolean = false


    fun get(): Extender {
        // Arguments are positional, so their order must match Extender's constructor, not the
        // field order above.
        return Extender(
            serialNumber,
            reportingEnvoy,
            partNumber,
            lastReport,
            created,
            status,
            firmwareVersion,
            hardwareAssemblyNumber,
            createdOffline,
            updatedOffline,
            deletedOfflineFrom
        )
    }

    companion object {
        /**
         * Builds a fresh row with sysId left at 0 and a null serial stored as "0".
         */
        fun convert(extender: Extender) = ExtenderLocalData().apply {
            serialNumber = extender.serialNumber ?: "0"
            reportingEnvoy = extender.reportingEnvoy
            partNumber = extender.partNumber
            lastReport = extender.lastReport
            created = extender.created
            firmwareVersion = extender.firmwareVersion
            hardwareAssemblyNumber = extender.hardwareAssemblyNumber
            status = extender.status
            deletedOfflineFrom = extender.deletedOfflineFrom
            updatedOffline = extender.updatedOffline
            createdOffline = extender.createdOffline
        }
    }
}
