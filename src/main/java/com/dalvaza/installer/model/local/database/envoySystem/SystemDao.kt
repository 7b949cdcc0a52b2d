/*
 * Declares the Room data access interface for a local SQLite database of systems (table
 * envoySystem) and the rows attached to them: envoy, inverter, torrilia, battery, array,
 * integrator_gateway, meter, QuaviLio and EnsembleDevice. Room generates the implementation, and
 * each annotated method becomes one SQL statement; the single default method, insertSystem,
 * chooses between the insert and update methods. Most reads exist as a blocking method and a
 * suspend twin with identical SQL. Device rows carry createdOffline, updatedOffline and
 * deletedOfflineFrom, and queries filter on these to split live rows, rows removed offline and
 * rows with pending offline changes. deletedOfflineFrom is compared against a system id.
 */
package com.dalvaza.installer.model.local.database.envoySystem

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.devices.SerialNumber

/**
 * Room checks these SQL strings against the entity tables at build time, so a renamed column fails
 * the build. Blocking methods must run off the main thread, because Room rejects main-thread
 * database access unless the database was built to allow it.
 */
@Dao
interface SystemDao {

    /**
     * Room expands the list into one placeholder per element, so stages = [1, 3] becomes stage IN
     * (?, ?). The default returns only systems staged 1 to 5, and an empty list matches no row.
     */
    @Query("SELECT * FROM envoySystem where stage IN (:stages)")
    fun fetchSystemList(stages: List<Int> = listOf(1,2,3,4,5)): List<EnSystem>

    /**
     * Uses the same SQL as fetchSystemList, but as a suspend function Room runs it on its own
     * dispatcher, so a coroutine on the main thread may call it.
     */
    @Query("SELECT * FROM envoySystem where stage IN (:stages)")
    suspend fun fetchSystemListWithStages(stages: List<Int> = listOf(1, 2, 3, 4, 5)): List<EnSystem>

    /**
     * Returns null when no row has this systemId. With a single nullable return type, Room reads
     * only the first matching row.
     */
    @Query("SELECT * FROM envoySystem where systemId = :systemId")
    fun findSystemByDeviceSystemId(systemId: Long): EnSystem?

    @Query("SELECT * FROM envoy")
    fun fetchEnvoys(): List<Envoy>

    /**
     * A row counts as pending when either flag is 1 or deletedOfflineFrom holds any value. This
     * spans every system, unlike fetchEnvoysBySysIdOffline.
     */
    @Query("SELECT * FROM envoy WHERE createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom IS NOT NULL")
    fun fetchOfflineEnvoys(): List<Envoy>

    /**
     * Returns null when no envoy has this serial number; the match is exact.
     */
    @Query("SELECT * FROM envoy where serialNumber = :serialNumber")
    fun fetchEnvoyBySerialNumber(serialNumber: String): Envoy?

    @Query("SELECT * FROM inverter where serialNumber = :serialNumber")
    fun fetchMicroInverterBySerialNumber(serialNumber: String): Inverter?

    @Query("SELECT * FROM envoy where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted")
    fun fetchAllEnvoysById(systemId: Long, fetchDeleted: Long? = null): List<Envoy>

    /**
     * IS compares null-safely. With the default fetchDeleted = null, the filter becomes
     * deletedOfflineFrom IS NULL and returns envoys not removed offline. Passing 12 returns only
     * envoys whose deletedOfflineFrom is 12. The SQL is the same as fetchAllEnvoysById.
     */
    @Query("SELECT * FROM envoy where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted")
    fun fetchEnvoysById(systemId: Long, fetchDeleted: Long? = null): List<Envoy>

    /**
     * Drops rows whose status equals status (default "retired"). Under SQL comparison a NULL
     * status also fails !=, so such a row appears neither here nor in fetchRetiredInverterById.
     */
    @Query("SELECT * FROM inverter where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted AND status != :status")
    fun fetchInverterById(systemId: Long, fetchDeleted: Long? = null, status: String = "retired"): List<Inverter>

    /**
     * Returns every inverter row, including retired rows and rows removed offline.
     */
    @Query("SELECT * FROM inverter")
    fun fetchInverters(): List<Inverter>

    /**
     * Returns only positive ids, so zero and negative ids are skipped; getSystemIds lists the
     * negative ones.
     */
    @Query("SELECT * FROM envoySystem WHERE systemId > 0")
    fun fetchLocalSystems(): List<EnSystem>

    /**
     * Suspend twin of fetchLocalSystems.
     */
    @Query("SELECT * FROM envoySystem WHERE systemId > 0")
    suspend fun fetchLocalSystemList(): List<EnSystem>

    /**
     * Has no deletedOfflineFrom filter, so rows removed offline are included; fetchTorriLiaById is
     * the filtered form.
     */
    @Query("SELECT * FROM torrilia where systemId = :systemId")
    fun fetchAllTorriLiaById(systemId: Long): List<TorriLia>

    /**
     * Unfiltered battery rows of the system, including those removed offline.
     */
    @Query("SELECT * FROM battery where systemId = :systemId")
    fun fetchAllBatteryById(systemId: Long): List<Battery>

    /**
     * Has no status or deletion filter, so retired inverters and inverters removed offline are
     * both returned.
     */
    @Query("SELECT * FROM inverter where systemId = :systemId")
    fun fetchAllInverterById(systemId: Long): List<Inverter>

    /**
     * Unfiltered, unlike fetchEnvoysById, which by default drops envoys removed offline.
     */
    @Query("SELECT * FROM envoy where systemId = :systemId")
    fun fetchAllEnvoyById(systemId: Long): List<Envoy>

    /**
     * Unfiltered gateway rows of the system.
     */
    @Query("SELECT * FROM integrator_gateway where systemId = :systemId")
    fun fetchAllIntegratorGatewayById(systemId: Long): List<IntegratorGateway>

    /**
     * Suspend form of fetchAllEnvoyById, with the same unfiltered result.
     */
    @Query("SELECT * FROM envoy where systemId = :systemId")
    suspend fun fetchAllEnvoyByIdForSync(systemId: Long): List<Envoy>

    /**
     * Suspend form of fetchEnvoys.
     */
    @Query("SELECT * FROM envoy")
    suspend fun fetchAllEnvoys(): List<Envoy>

    /**
     * Suspend form of fetchAllTorriLiaById.
     */
    @Query("SELECT * FROM torrilia where systemId = :systemId")
    suspend fun fetchAllTorriLiaByIdForSync(systemId: Long): List<TorriLia>

    /**
     * Suspend form of the envoy deletedOfflineFrom IS :fetchDeleted query. The default null yields
     * envoys not removed offline.
     */
    @Query("SELECT * FROM envoy where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted")
    suspend fun fetchAllEnvoysBySystemId(systemId: Long, fetchDeleted: Long? = null): List<Envoy>

    /**
     * Same SQL as fetchIntegratorGatewayListById and fetchIntegratorGatewaysById. With null it
     * yields live gateways; with a system id, those removed offline from that id.
     */
    @Query("SELECT * FROM integrator_gateway where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted")
    suspend fun fetchAllIntegratorGatewaysBySystemId(systemId: Long, fetchDeleted: Long? = null): List<IntegratorGateway>

    /**
     * Suspend duplicate of fetchAllIntegratorGatewaysBySystemId.
     */
    @Query("SELECT * FROM integrator_gateway where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted")
    suspend fun fetchIntegratorGatewayListById(systemId: Long, fetchDeleted: Long? = null): List<IntegratorGateway>

    /**
     * Exact serial match, or null. fetchTorriLiaBySN runs the same SQL.
     */
    @Query("SELECT * FROM torrilia where serialNumber = :serialNumber")
    fun fetchTorriLiaBySerialNumber(serialNumber: String): TorriLia?

    @Query("SELECT * FROM battery where serialNumber = :serialNumber")
    fun fetchBatteryBySerialNumber(serialNumber: String): Battery?

    @Query("SELECT * FROM array where id = :id")
    fun fetchArray(id: Int): EnArray?

    @Query("SELECT * FROM array where serialNumber = :serialNumber")
    fun getArrayByPrimaryKey(serialNumber: String): EnArray?

    @Query("SELECT * FROM torrilia where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)")
    fun fetchQRelaysBySysIdOffline(systemId: Long): List<TorriLia>

    /**
     * Blocking form of the gateway query filtered on deletedOfflineFrom IS :fetchDeleted.
     */
    @Query("SELECT * FROM integrator_gateway where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted")
    fun fetchIntegratorGatewaysById(systemId: Long, fetchDeleted: Long? = null): List<IntegratorGateway>

    /**
     * Matches rows of the system that were created or updated offline, or whose deletedOfflineFrom
     * equals this same systemId. A row removed offline from another id is missed here;
     * fetchDeletedBatterysOffline matches on deletedOfflineFrom alone.
     */
    @Query("SELECT * FROM battery where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)")
    fun fetchBatterysBySysIdOffline(systemId: Long): List<Battery>

    /**
     * Same pending-offline filter as fetchBatterysBySysIdOffline. Retired inverters are not
     * excluded.
     */
    @Query("SELECT * FROM inverter where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)")
    fun fetchInvertersBySysIdOffline(systemId: Long): List<Inverter>

    /**
     * Same pending-offline filter, applied to the envoys of one system.
     */
    @Query("SELECT * FROM envoy where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)")
    fun fetchEnvoysBySysIdOffline(systemId: Long): List<Envoy>

    /**
     * Same pending-offline filter, applied to the arrays of one system.
     */
    @Query("SELECT * FROM array where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)")
    fun fetchArraysBySysIdOffline(systemId: Long): List<EnArray>

    /**
     * The default null returns torrilia rows not removed offline; a system id returns those
     * removed offline from it.
     */
    @Query("SELECT * FROM torrilia where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted")
    fun fetchTorriLiaById(systemId: Long, fetchDeleted: Long? = null): List<TorriLia>

    /**
     * Same deletion filter, for batteries; fetchBatteryListById is the suspend twin.
     */
    @Query("SELECT * FROM battery where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted")
    fun fetchBatteryById(systemId: Long, fetchDeleted: Long? = null): List<Battery>

    /**
     * Suspend twin of fetchBatteryById.
     */
    @Query("SELECT * FROM battery where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted")
    suspend fun fetchBatteryListById(systemId: Long, fetchDeleted: Long? = null): List<Battery>

    /**
     * Suspend twin of fetchTorriLiaById.
     */
    @Query("SELECT * FROM torrilia where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted")
    suspend fun fetchTorriLiaListById(systemId: Long, fetchDeleted: Long? = null): List<TorriLia>

    /**
     * Suspend twin of fetchEnvoysById.
     */
    @Query("SELECT * FROM envoy where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted")
    suspend fun fetchEnvoyListById(systemId: Long, fetchDeleted: Long? = null): List<Envoy>

    /**
     * Counterpart of fetchInverterById: same deletion filter, but keeps only rows whose status
     * equals status, by default "retired".
     */
    @Query("SELECT * FROM inverter where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted AND status = :status")
    fun fetchRetiredInverterById(systemId: Long, fetchDeleted: Long? = null, status: String = "retired"): List<Inverter>

    /**
     * Suspend twin of fetchInverterById, so retired rows are excluded by default.
     */
    @Query("SELECT * FROM inverter where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted AND status != :status")
    suspend fun fetchInverterListById(systemId: Long, fetchDeleted: Long? = null, status: String = "retired"): List<Inverter>

    /**
     * Suspend twin of fetchRetiredInverterById.
     */
    @Query("SELECT * FROM inverter where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted AND status = :status")
    suspend fun fetchRetiredInverterListById(systemId: Long, fetchDeleted: Long? = null, status: String = "retired"): List<Inverter>

    /**
     * Returns full rows; listed serials with no row are simply absent. Without ORDER BY, the
     * result order is not tied to the list order.
     */
    @Query("SELECT * FROM envoy where serialNumber IN (:serialNumbers)")
    suspend fun fetchEnvoysBySerialNums(serialNumbers: List<String>): List<Envoy>

    /**
     * Projects three columns into SerialNumber, telling the caller which system holds each serial
     * and whether it was removed offline, without loading whole rows. It has no status filter.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM battery where serialNumber IN (:serialNumbers)")
    fun fetchBatteriesBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * The literal 'retired' drops retired inverters, so a serial held only by a retired row comes
     * back missing.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM inverter where serialNumber IN (:serialNumbers) AND status != 'retired'")
    fun fetchInvertersBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Suspend twin of fetchInvertersBySerialNums, with the same retired exclusion.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM inverter where serialNumber IN (:serialNumbers) AND status != 'retired'")
    suspend fun fetchInverterListBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Projection of envoy serials into SerialNumber; fetchEnvoyListBySerialNums is the suspend
     * twin.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM envoy where serialNumber IN (:serialNumbers)")
    fun fetchEnvoyBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Suspend twin of fetchEnvoyBySerialNums.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM envoy where serialNumber IN (:serialNumbers)")
    suspend fun fetchEnvoyListBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Projection of gateway serials into SerialNumber.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM integrator_gateway where serialNumber IN (:serialNumbers)")
    suspend fun fetchIntegratorGatewayListBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Null when no gateway has this exact serial.
     */
    @Query("SELECT * FROM integrator_gateway where serialNumber = :serialNumber")
    fun fetchIntegratorGatewayBySerialNumber(serialNumber: String): IntegratorGateway?

    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM battery where serialNumber IN (:serialNumbers)")
    suspend fun fetchBatteryListBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Projection of torrilia serials; fetchTorriLiaListBySerialNums is the suspend twin.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM torrilia where serialNumber IN (:serialNumbers)")
    fun fetchQRelaysBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Suspend twin of fetchQRelaysBySerialNums.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM torrilia where serialNumber IN (:serialNumbers)")
    suspend fun fetchTorriLiaListBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Returns every torrilia row across all systems, with no deletion filter.
     */
    @Query("SELECT * FROM torrilia")
    fun fetchQRelays(): List<TorriLia>

    /**
     * Null when absent. fetchEnsembleDeviceBySerialNumberAsync runs the same SQL as a suspend
     * function.
     */
    @Query("SELECT * FROM EnsembleDevice WHERE serialNumber = :serialNumber")
    fun fetchEnsembleDeviceBySerialNum(serialNumber: String): EnsembleDevice?

    @Query("SELECT * FROM EnsembleDevice WHERE serialNumber = :serialNumber")
    suspend fun fetchEnsembleDeviceBySerialNumberAsync(serialNumber: String): EnsembleDevice?

    @Query("SELECT * FROM torrilia where serialNumber = :serialNumber")
    fun fetchTorriLiaBySN(serialNumber: String): TorriLia?

    @Query("SELECT * FROM QuaviLio where systemId = :systemId")
    fun fetchQuaviLioById(systemId: Long): QuaviLio?

    @Query("SELECT * FROM QuaviLio where systemId = :systemId")
    suspend fun fetchQuaviLioByIdForSync(systemId: Long): QuaviLio?

    @Query("SELECT id from array")
    fun fetchArrayIds(): List<Int>

    /**
     * With REPLACE, an existing primary key is deleted and the new row inserted, so the stored row
     * takes every column of the passed object rather than being merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeSystemList(enSystem: List<EnSystem>)

    /**
     * Stores a created or edited system: a new row is inserted, a stored one updated. offline marks
     * it as created or updated offline. syncRequired is true for an edit saved online (SystemsRepo
     * flags the system itself before the call); the row is stored the same way.
     */
    fun insertSystem(enSystem: EnSystem, isCreate: Boolean, offline: Boolean, syncRequired: Boolean) {
        // The flags are set on the caller's object before writing, so they reach the stored row.
        // When offline is false, neither flag is touched, and any true value already on the object
        // is kept.
        if (offline) {
            // Example: offline = true and isCreate = false sets only updatedOffline, while
            // createdOffline keeps whatever it held.
            if (isCreate) enSystem.createdOffline = true else enSystem.updatedOffline = true
        }
        // The lookup chooses the path. A missing id goes through the REPLACE insert. A present id
        // goes through @Update, which writes only to an existing key and would change nothing for
        // a missing row. The lookup and the write are separate statements, not one transaction.
        if (fetchSystemById(enSystem.systemId) == null) storeSystemList(listOf(enSystem)) else updateSystem(listOf(enSystem))
    }

    /**
     * REPLACE insert: a meter with an existing key overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeMeters(meters: List<Meter>)

    /**
     * REPLACE insert of inverters; the suspend twin is storeTheseInverters.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeInverters(inverters: List<Inverter>)

    /**
     * REPLACE insert of envoys; storeEnvoysForSync is the suspend twin.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeEnvoys(envoys: List<Envoy>)

    /**
     * REPLACE insert of torrilia rows; storeTheseQRelays is the suspend twin.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeQRelays(qRelays: List<TorriLia>)

    /**
     * REPLACE insert of arrays; storeTheseArrays is the suspend twin.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeArrays(arrays: List<EnArray>)

    /**
     * REPLACE insert of batteries; storeTheseBatteries is the suspend twin.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeBatteries(batteries: List<Battery>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateTorriLia(torriLia: TorriLia)

    /**
     * Same key-matched REPLACE update, for one inverter.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateInverter(inverter: Inverter)

    /**
     * Key-matched REPLACE update of a meter; updateThisMeter is the suspend twin.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateMeter(meter: Meter)

    /**
     * Key-matched update of the QuaviLio row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateQuaviLio(quaviLio: QuaviLio)

    /**
     * Key-matched update of an array row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateArray(array: EnArray)

    /**
     * Key-matched update of one envoy; updateEnvoyForSync is the suspend twin.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateEnvoy(envoy: Envoy)

    /**
     * Updates each listed device by key; list entries with no stored row are skipped.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateEnsembleDevice(listOf: List<EnsembleDevice>)

    /**
     * Key-matched update of a gateway row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateIntegratorGateway(integratorGateway: IntegratorGateway)

    /**
     * Key-matched update of a battery row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateBattery(battery: Battery)

    /**
     * Removes the row with the entity's primary key and returns how many rows went, which is 0
     * when nothing matched.
     */
    @Delete
    fun deleteSystem(enSystem: EnSystem): Int

    /**
     * With no onConflict given, Room's default ABORT applies, so a constraint clash throws instead
     * of replacing rows; insertSystem relies on this method for stored ids.
     */
    @Update
    fun updateSystem(systems:List<EnSystem>)

    /**
     * Suspend twin of deleteSystem, with the same returned count.
     */
    @Delete
    suspend fun deleteThisSystem(enSystem: EnSystem): Int

    /**
     * Deletes by primary key; the other fields of the passed object play no part in the match.
     */
    @Delete
    fun deleteTorriLia(torriLia: TorriLia)

    @Delete
    fun deleteBattery(battery: Battery)

    /**
     * Key-matched delete of an inverter row.
     */
    @Delete
    fun deleteInverter(inverter: Inverter)

    /**
     * Key-matched delete of an envoy row.
     */
    @Delete
    fun deleteEnvoy(envoy: Envoy)

    @Delete
    fun deleteMeter(meter: Meter)

    /**
     * Suspend twin of deleteTorriLia.
     */
    @Delete
    suspend fun deleteThisTorriLia(torriLia: TorriLia)

    @Delete
    suspend fun deleteThisBattery(battery: Battery)

    @Delete
    suspend fun deleteThisInverter(inverter: Inverter)

    @Delete
    suspend fun deleteThisEnvoy(envoy: Envoy)

    @Delete
    suspend fun deleteThisMeter(meter: Meter)

    /**
     * Key-matched delete of a gateway; deleteThisIntegratorGateway is the suspend twin.
     */
    @Delete
    fun deleteIntegratorGateway(integratorGateway: IntegratorGateway)

    @Delete
    suspend fun deleteThisIntegratorGateway(integratorGateway: IntegratorGateway)

    @Delete
    fun deleteQuaviLio(quaviLio: QuaviLio)

    /**
     * Suspend twin of deleteEnsembleDevice.
     */
    @Delete
    suspend fun deleteThisEnsembleDevice(device: EnsembleDevice)

    @Delete
    fun deleteArray(array: EnArray)

    @Delete
    fun deleteEnsembleDevice(device: EnsembleDevice)

    /**
     * Suspend twin of deleteArray.
     */
    @Delete
    suspend fun deleteThisArray(array: EnArray)

    /**
     * Suspend twin of updateSystem, also using ABORT on conflict.
     */
    @Update
    suspend fun updateThisSystem(systems:List<EnSystem>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateThisMeter(meter: Meter)

    /**
     * Unfiltered array rows of the system; fetchArrayById is the blocking twin.
     */
    @Query("SELECT * FROM array where systemId = :systemId")
    suspend fun fetchArrayListById(systemId: Long): List<EnArray>

    /**
     * Projection of array serials into SerialNumber; fetchArraysBySerialNums is the blocking twin.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM array where serialNumber IN (:serialNumbers)")
    suspend fun fetchArrayListBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * REPLACE insert of gateways as a suspend function; storeIntegratorGateways is the blocking
     * twin.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeIntegratorGatewaysForSync(inntegratorGateways: List<IntegratorGateway>)

    /**
     * REPLACE insert of one QuaviLio; storeQuaviLio is the blocking twin.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeTheseQuaviLio(quaviLio: QuaviLio)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeEnvoysForSync(envoys: List<Envoy>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeIntegratorGateways(integratorGateways: List<IntegratorGateway>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeQuaviLio(quaviLio: QuaviLio)

    /**
     * Suspend twin of updateSystem.
     */
    @Update
    suspend fun updateSystemAsync(systems:List<EnSystem>)

    /**
     * Suspend twin of storeSystemList, with the same REPLACE overwrite.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeSystemListAsync(enSystem: List<EnSystem>)

    @Query("SELECT * FROM array where systemId = :systemId")
    fun fetchArrayById(systemId: Long): List<EnArray>

    /**
     * Returns full array rows, unlike fetchArraysBySerialNums, which projects to SerialNumber.
     */
    @Query("SELECT * FROM array where serialNumber IN (:serialNumbers)")
    fun fetchArraysBySerialNumber(serialNumbers: List<String>): List<EnArray>

    /**
     * Room binds the Boolean as 1 or 0. Passing false returns every system not created offline,
     * including those updated offline.
     */
    @Query("SELECT * FROM envoySystem WHERE createdOffline = :bool")
    fun fetchOfflineSys(bool: Boolean): List<EnSystem>

    @Query("SELECT * FROM envoySystem WHERE createdOffline = :bool")
    suspend fun fetchOfflineSystemList(bool: Boolean): List<EnSystem>

    /**
     * Matches on deletedOfflineFrom alone, so rows removed offline from systemId are found
     * whatever their own systemId column holds.
     */
    @Query("SELECT * FROM torrilia where deletedOfflineFrom = :systemId")
    fun fetchDeletedQRelaysOffline(systemId: Long): List<TorriLia>

    /**
     * Battery rows removed offline from the given system id.
     */
    @Query("SELECT * FROM battery where deletedOfflineFrom = :systemId")
    fun fetchDeletedBatterysOffline(systemId: Long): List<Battery>

    /**
     * Inverter rows removed offline from the given id, retired ones included.
     */
    @Query("SELECT * FROM inverter where deletedOfflineFrom = :systemId")
    fun fetchDeletedInvertersOffline(systemId: Long): List<Inverter>

    @Query("SELECT * FROM envoy where deletedOfflineFrom = :systemId")
    fun fetchDeletedEnvoysOffline(systemId: Long): List<Envoy>

    /**
     * Array rows removed offline from the given id.
     */
    @Query("SELECT * FROM array where deletedOfflineFrom = :systemId")
    fun fetchDeletedArraysOffline(systemId: Long): List<EnArray>

    /**
     * Spans every system: any torrilia row with a pending offline create, update or removal.
     */
    @Query("SELECT * FROM torrilia WHERE createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom IS NOT NULL")
    fun fetchOfflineQRelays(): List<TorriLia>

    /**
     * Spans every system: inverters with pending offline work, retired ones included.
     */
    @Query("SELECT * FROM inverter WHERE createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom IS NOT NULL")
    fun fetchOfflineInverters(): List<Inverter>

    /**
     * Has no WHERE clause, so every envoy row in every system gets the same zalleRioId and
     * zalleRioName.
     */
    @Query("UPDATE envoy SET zalleRioId = :zalleRioId, zalleRioName = :zalleRioName")
    fun updateAllEnvoyGridProfiles(zalleRioId: String, zalleRioName: String)

    /**
     * Changes only the envoy with this serial; an unknown serial changes nothing.
     */
    @Query("UPDATE envoy SET zalleRioId = :zalleRioId, zalleRioName = :zalleRioName WHERE serialNumber = :envoySerialNumber")
    fun updateEnvoyGridProfilesById(envoySerialNumber: String, zalleRioId: String, zalleRioName: String)

    /**
     * Unlike the other offline queries, deletedOfflineFrom is not checked, so devices that were
     * only removed offline are not returned.
     */
    @Query("SELECT * FROM EnsembleDevice WHERE createdOffline = 1 OR updatedOffline = 1")
    fun fetchOfflineEnsembels(): List<EnsembleDevice>

    /**
     * Unfiltered ensemble devices of the system.
     */
    @Query("SELECT * FROM EnsembleDevice where systemId = :systemId")
    fun fetchEnsembleDevices(systemId: Long): List<EnsembleDevice>

    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM EnsembleDevice where serialNumber IN (:serialNumbers)")
    fun fetchEnsembleBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Same pending-offline filter as the other SysIdOffline queries, applied to ensemble devices.
     */
    @Query("SELECT * FROM EnsembleDevice where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)")
    fun fetchEnsembleDevicesBySysIdOffline(systemId: Long): List<EnsembleDevice>

    /**
     * The IS NULL test is literal, so rows removed offline are always left out; deviceType must
     * match exactly.
     */
    @Query("SELECT * FROM EnsembleDevice where systemId = :systemId AND deviceType = :deviceType AND deletedOfflineFrom IS NULL")
    suspend fun fetchEnsembleDeviceListNotDeletedOfflineAsync(systemId: Long, deviceType: String): List<EnsembleDevice>

    /**
     * Blocking twin of fetchEnsembleDeviceListNotDeletedOfflineAsync.
     */
    @Query("SELECT * FROM EnsembleDevice where systemId = :systemId AND deviceType = :deviceType AND deletedOfflineFrom IS NULL")
    fun fetchEnsembleDevicesNotDeletedOffline(systemId: Long, deviceType: String): List<EnsembleDevice>

    /**
     * REPLACE insert of ensemble devices; storeEnsembleDeviceList is the suspend twin.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeEnsembleDevices(devicesListOffline: List<EnsembleDevice>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeEnsembleDeviceList(devicesListOffline: List<EnsembleDevice>)

    /**
     * Suspend key-matched update; updateEnsembleDeviceListAsync carries the same annotation.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateEnsembleDeviceList(listOf: List<EnsembleDevice>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateEnvoyForSync(envoy: Envoy)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateEnsembleDeviceListAsync(listOf: List<EnsembleDevice>)

    /**
     * Blocking twin of fetchArrayListBySerialNums.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM array where serialNumber IN (:serialNumbers)")
    fun fetchArraysBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * The return is nullable because MIN over an empty table yields NULL. With ids -3, -1 and 5 it
     * returns -3.
     */
    @Query("SELECT MIN(systemId) FROM envoySystem")
    fun fetchMinSystemId(): Long?

    /** The id when a system with it is stored, else null. */
    @Query("SELECT systemId FROM envoySystem WHERE systemId = :systemId")
    fun getSystemIdIfPresent(systemId: Long): Long?

    @Query("SELECT systemId FROM envoySystem WHERE systemId < 0  ORDER BY systemId ASC")
    fun getSystemIds(): List<Long>

    /**
     * Unlike fetchEnsembleDevicesNotDeletedOffline, rows removed offline are included.
     */
    @Query("SELECT * FROM EnsembleDevice where systemId = :systemId AND deviceType = :deviceType")
    fun fetchAllEnsembleDevices(systemId: Long,deviceType: String): List<EnsembleDevice>

    /**
     * Unfiltered ensemble devices of the system, as a suspend function.
     */
    @Query("SELECT * FROM EnsembleDevice where systemId = :systemId")
    suspend fun fetchEnsembleDeviceListById(systemId: Long): List<EnsembleDevice>

    /**
     * Suspend twin of fetchEnsembleBySerialNums.
     */
    @Query("SELECT serialNumber, systemId, deletedOfflineFrom FROM EnsembleDevice where serialNumber IN (:serialNumbers)")
    suspend fun fetchEnsembleDeviceListBySerialNums(serialNumbers: List<String>): List<SerialNumber>

    /**
     * Meters link to a system through mSystemId, not systemId, and type must match exactly.
     * fetchMeterByIdAndType shares this SQL.
     */
    @Query("SELECT * FROM meter where type = :meterType AND mSystemId = :systemId")
    suspend fun getMeterByIdAndType(systemId: Long, meterType: String): List<Meter>

    @Query("SELECT * FROM meter where type = :meterType AND mSystemId = :systemId")
    fun fetchMeterByIdAndType(systemId: Long, meterType: String): List<Meter>

    /**
     * All meters of the system, regardless of type.
     */
    @Query("SELECT * FROM meter where mSystemId = :systemId")
    fun fetchMeterById(systemId: Long): List<Meter>

    /**
     * Suspend twin of fetchMeterById.
     */
    @Query("SELECT * FROM meter where mSystemId = :systemId")
    suspend fun fetchMeterListById(systemId: Long): List<Meter>

    /**
     * Returns every id, positive or not, unlike fetchLocalSystems (positive only) and getSystemIds
     * (negative only).
     */
    @Query("SELECT systemId FROM envoySystem")
    suspend fun fetchSystemIdsForSync(): List<Long>
    /**
     * Blocking twin of fetchSystemIdsForSync.
     */
    @Query("SELECT systemId FROM envoySystem")
    fun fetchSystemIds(): List<Long>

    /**
     * Overloaded by parameter: this form returns every system row, and the form taking systemId
     * returns only that system, still as a list.
     */
    @Query("SELECT * FROM envoySystem")
    suspend fun fetchSystemListForSync(): List<EnSystem>
    /**
     * Blocking twin of the no-argument fetchSystemListForSync.
     */
    @Query("SELECT * FROM envoySystem")
    fun fetchSystemForSync(): List<EnSystem>

    /**
     * A missing id yields an empty list rather than null, unlike fetchSystemByIdAsync.
     */
    @Query("SELECT * FROM envoySystem WHERE systemId = :systemId")
    suspend fun fetchSystemListForSync(systemId: Long): List<EnSystem>
    /**
     * Blocking twin of fetchSystemListForSync(systemId).
     */
    @Query("SELECT * FROM envoySystem WHERE systemId = :systemId")
    fun fetchSystemForSync(systemId: Long): List<EnSystem>

    /**
     * fetchSystemById runs the same SQL and is the lookup insertSystem uses to choose between
     * insert and update.
     */
    @Query("SELECT * FROM envoySystem WHERE systemId = :systemId")
    suspend fun fetchSystemByIdAsync(systemId: Long):  EnSystem?
    @Query("SELECT * FROM envoySystem WHERE systemId = :systemId")
    fun fetchSystemById(systemId: Long):  EnSystem?

    @Query("SELECT * FROM envoySystem WHERE createdOffline = 1 OR updatedOffline = 1")
    fun fetchOfflineSystems(): List<EnSystem>

    /**
     * LIKE treats searchText as the whole pattern, so the caller must add % wildcards; otherwise
     * only exact names match. SQLite LIKE ignores case for ASCII letters. Example: '%roof%'
     * returns systems at stages 1 to 5 whose name contains roof.
     */
    @Query("select * from envoySystem where systemName like :searchText AND stage IN (:stages)")
    fun searchForSystems(searchText: String, stages: List<Int> = listOf(1,2,3,4,5)): List<EnSystem>

    /**
     * Suspend twin of searchForSystems, with the same pattern and stage rules.
     */
    @Query("select * from envoySystem where systemName like :searchText AND stage IN (:stages)")
    suspend fun searchForAllSystems(searchText: String, stages: List<Int> = listOf(1,2,3,4,5)): List<EnSystem>

    /**
     * Every meter row across all systems.
     */
    @Query("SELECT * FROM meter")
    fun fetchMeters(): List<Meter>

    /**
     * Returns full meter rows for the listed serials, not a SerialNumber projection.
     */
    @Query("SELECT * FROM meter where serialNumber IN (:serialNumbers)")
    fun fetchMetersBySerialNums(serialNumbers: List<String>): List<Meter>

    /**
     * Suspend REPLACE insert of arrays.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeTheseArrays(arrays: List<EnArray>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeTheseBatteries(batteries: List<Battery>)

    /**
     * Suspend twin of storeInverters.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeTheseInverters(inverters: List<Inverter>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeTheseQRelays(qRelays: List<TorriLia>)

    /**
     * Suspend twin of storeMeters.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun storeTheseMeters(meters: List<Meter>)

    /**
     * Every array row, including rows removed offline.
     */
    @Query("SELECT * FROM array")
    fun fetchArrays(): List<EnArray>
}
