package com.dalvaza.installer.model.local.database.envoySystem

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.RoomDaoSupport

/**
 * Implementation of SystemDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class SystemDao_Impl(__db: RoomDatabase) : SystemDao {

    private val support = RoomDaoSupport(__db)

    override fun fetchSystemList(stages: List<Int>): List<EnSystem> = support.queryList("SELECT * FROM envoySystem where stage IN (:stages)", EnSystem::class.java, "stages" to stages)

    override suspend fun fetchSystemListWithStages(stages: List<Int>): List<EnSystem> = support.async { support.queryList("SELECT * FROM envoySystem where stage IN (:stages)", EnSystem::class.java, "stages" to stages) }

    override fun findSystemByDeviceSystemId(systemId: Long): EnSystem? = support.queryOne("SELECT * FROM envoySystem where systemId = :systemId", EnSystem::class.java, "systemId" to systemId)

    override fun fetchEnvoys(): List<Envoy> = support.queryList("SELECT * FROM envoy", Envoy::class.java)

    override fun fetchOfflineEnvoys(): List<Envoy> = support.queryList("SELECT * FROM envoy WHERE createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom IS NOT NULL", Envoy::class.java)

    override fun fetchEnvoyBySerialNumber(serialNumber: String): Envoy? = support.queryOne("SELECT * FROM envoy where serialNumber = :serialNumber", Envoy::class.java, "serialNumber" to serialNumber)

    override fun fetchMicroInverterBySerialNumber(serialNumber: String): Inverter? = support.queryOne("SELECT * FROM inverter where serialNumber = :serialNumber", Inverter::class.java, "serialNumber" to serialNumber)

    override fun fetchAllEnvoysById(systemId: Long, fetchDeleted: Long?): List<Envoy> = support.queryList("SELECT * FROM envoy where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted", Envoy::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted)

    override fun fetchEnvoysById(systemId: Long, fetchDeleted: Long?): List<Envoy> = support.queryList("SELECT * FROM envoy where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted", Envoy::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted)

    override fun fetchInverterById(systemId: Long, fetchDeleted: Long?, status: String): List<Inverter> = support.queryList("SELECT * FROM inverter where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted AND status != :status", Inverter::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted, "status" to status)

    override fun fetchInverters(): List<Inverter> = support.queryList("SELECT * FROM inverter", Inverter::class.java)

    override fun fetchLocalSystems(): List<EnSystem> = support.queryList("SELECT * FROM envoySystem WHERE systemId > 0", EnSystem::class.java)

    override suspend fun fetchLocalSystemList(): List<EnSystem> = support.async { support.queryList("SELECT * FROM envoySystem WHERE systemId > 0", EnSystem::class.java) }

    override fun fetchAllTorriLiaById(systemId: Long): List<TorriLia> = support.queryList("SELECT * FROM torrilia where systemId = :systemId", TorriLia::class.java, "systemId" to systemId)

    override fun fetchAllBatteryById(systemId: Long): List<Battery> = support.queryList("SELECT * FROM battery where systemId = :systemId", Battery::class.java, "systemId" to systemId)

    override fun fetchAllInverterById(systemId: Long): List<Inverter> = support.queryList("SELECT * FROM inverter where systemId = :systemId", Inverter::class.java, "systemId" to systemId)

    override fun fetchAllEnvoyById(systemId: Long): List<Envoy> = support.queryList("SELECT * FROM envoy where systemId = :systemId", Envoy::class.java, "systemId" to systemId)

    override fun fetchAllIntegratorGatewayById(systemId: Long): List<IntegratorGateway> = support.queryList("SELECT * FROM integrator_gateway where systemId = :systemId", IntegratorGateway::class.java, "systemId" to systemId)

    override suspend fun fetchAllEnvoyByIdForSync(systemId: Long): List<Envoy> = support.async { support.queryList("SELECT * FROM envoy where systemId = :systemId", Envoy::class.java, "systemId" to systemId) }

    override suspend fun fetchAllEnvoys(): List<Envoy> = support.async { support.queryList("SELECT * FROM envoy", Envoy::class.java) }

    override suspend fun fetchAllTorriLiaByIdForSync(systemId: Long): List<TorriLia> = support.async { support.queryList("SELECT * FROM torrilia where systemId = :systemId", TorriLia::class.java, "systemId" to systemId) }

    override suspend fun fetchAllEnvoysBySystemId(systemId: Long, fetchDeleted: Long?): List<Envoy> = support.async { support.queryList("SELECT * FROM envoy where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted", Envoy::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted) }

    override suspend fun fetchAllIntegratorGatewaysBySystemId(systemId: Long, fetchDeleted: Long?): List<IntegratorGateway> = support.async { support.queryList("SELECT * FROM integrator_gateway where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted", IntegratorGateway::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted) }

    override suspend fun fetchIntegratorGatewayListById(systemId: Long, fetchDeleted: Long?): List<IntegratorGateway> = support.async { support.queryList("SELECT * FROM integrator_gateway where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted", IntegratorGateway::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted) }

    override fun fetchTorriLiaBySerialNumber(serialNumber: String): TorriLia? = support.queryOne("SELECT * FROM torrilia where serialNumber = :serialNumber", TorriLia::class.java, "serialNumber" to serialNumber)

    override fun fetchBatteryBySerialNumber(serialNumber: String): Battery? = support.queryOne("SELECT * FROM battery where serialNumber = :serialNumber", Battery::class.java, "serialNumber" to serialNumber)

    override fun fetchArray(id: Int): EnArray? = support.queryOne("SELECT * FROM array where id = :id", EnArray::class.java, "id" to id)

    override fun getArrayByPrimaryKey(serialNumber: String): EnArray? = support.queryOne("SELECT * FROM array where serialNumber = :serialNumber", EnArray::class.java, "serialNumber" to serialNumber)

    override fun fetchQRelaysBySysIdOffline(systemId: Long): List<TorriLia> = support.queryList("SELECT * FROM torrilia where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)", TorriLia::class.java, "systemId" to systemId)

    override fun fetchIntegratorGatewaysById(systemId: Long, fetchDeleted: Long?): List<IntegratorGateway> = support.queryList("SELECT * FROM integrator_gateway where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted", IntegratorGateway::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted)

    override fun fetchBatterysBySysIdOffline(systemId: Long): List<Battery> = support.queryList("SELECT * FROM battery where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)", Battery::class.java, "systemId" to systemId)

    override fun fetchInvertersBySysIdOffline(systemId: Long): List<Inverter> = support.queryList("SELECT * FROM inverter where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)", Inverter::class.java, "systemId" to systemId)

    override fun fetchEnvoysBySysIdOffline(systemId: Long): List<Envoy> = support.queryList("SELECT * FROM envoy where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)", Envoy::class.java, "systemId" to systemId)

    override fun fetchArraysBySysIdOffline(systemId: Long): List<EnArray> = support.queryList("SELECT * FROM array where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)", EnArray::class.java, "systemId" to systemId)

    override fun fetchTorriLiaById(systemId: Long, fetchDeleted: Long?): List<TorriLia> = support.queryList("SELECT * FROM torrilia where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted", TorriLia::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted)

    override fun fetchBatteryById(systemId: Long, fetchDeleted: Long?): List<Battery> = support.queryList("SELECT * FROM battery where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted", Battery::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted)

    override suspend fun fetchBatteryListById(systemId: Long, fetchDeleted: Long?): List<Battery> = support.async { support.queryList("SELECT * FROM battery where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted", Battery::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted) }

    override suspend fun fetchTorriLiaListById(systemId: Long, fetchDeleted: Long?): List<TorriLia> = support.async { support.queryList("SELECT * FROM torrilia where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted", TorriLia::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted) }

    override suspend fun fetchEnvoyListById(systemId: Long, fetchDeleted: Long?): List<Envoy> = support.async { support.queryList("SELECT * FROM envoy where systemId = :systemId  AND deletedOfflineFrom IS :fetchDeleted", Envoy::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted) }

    override fun fetchRetiredInverterById(systemId: Long, fetchDeleted: Long?, status: String): List<Inverter> = support.queryList("SELECT * FROM inverter where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted AND status = :status", Inverter::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted, "status" to status)

    override suspend fun fetchInverterListById(systemId: Long, fetchDeleted: Long?, status: String): List<Inverter> = support.async { support.queryList("SELECT * FROM inverter where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted AND status != :status", Inverter::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted, "status" to status) }

    override suspend fun fetchRetiredInverterListById(systemId: Long, fetchDeleted: Long?, status: String): List<Inverter> = support.async { support.queryList("SELECT * FROM inverter where systemId = :systemId AND deletedOfflineFrom IS :fetchDeleted AND status = :status", Inverter::class.java, "systemId" to systemId, "fetchDeleted" to fetchDeleted, "status" to status) }

    override suspend fun fetchEnvoysBySerialNums(serialNumbers: List<String>): List<Envoy> = support.async { support.queryList("SELECT * FROM envoy where serialNumber IN (:serialNumbers)", Envoy::class.java, "serialNumbers" to serialNumbers) }

    override fun fetchBatteriesBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM battery where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers)

    override fun fetchInvertersBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM inverter where serialNumber IN (:serialNumbers) AND status != 'retired'", SerialNumber::class.java, "serialNumbers" to serialNumbers)

    override suspend fun fetchInverterListBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.async { support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM inverter where serialNumber IN (:serialNumbers) AND status != 'retired'", SerialNumber::class.java, "serialNumbers" to serialNumbers) }

    override fun fetchEnvoyBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM envoy where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers)

    override suspend fun fetchEnvoyListBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.async { support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM envoy where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers) }

    override suspend fun fetchIntegratorGatewayListBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.async { support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM integrator_gateway where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers) }

    override fun fetchIntegratorGatewayBySerialNumber(serialNumber: String): IntegratorGateway? = support.queryOne("SELECT * FROM integrator_gateway where serialNumber = :serialNumber", IntegratorGateway::class.java, "serialNumber" to serialNumber)

    override suspend fun fetchBatteryListBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.async { support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM battery where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers) }

    override fun fetchQRelaysBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM torrilia where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers)

    override suspend fun fetchTorriLiaListBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.async { support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM torrilia where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers) }

    override fun fetchQRelays(): List<TorriLia> = support.queryList("SELECT * FROM torrilia", TorriLia::class.java)

    override fun fetchEnsembleDeviceBySerialNum(serialNumber: String): EnsembleDevice? = support.queryOne("SELECT * FROM EnsembleDevice WHERE serialNumber = :serialNumber", EnsembleDevice::class.java, "serialNumber" to serialNumber)

    override suspend fun fetchEnsembleDeviceBySerialNumberAsync(serialNumber: String): EnsembleDevice? = support.async { support.queryOne("SELECT * FROM EnsembleDevice WHERE serialNumber = :serialNumber", EnsembleDevice::class.java, "serialNumber" to serialNumber) }

    override fun fetchTorriLiaBySN(serialNumber: String): TorriLia? = support.queryOne("SELECT * FROM torrilia where serialNumber = :serialNumber", TorriLia::class.java, "serialNumber" to serialNumber)

    override fun fetchQuaviLioById(systemId: Long): QuaviLio? = support.queryOne("SELECT * FROM QuaviLio where systemId = :systemId", QuaviLio::class.java, "systemId" to systemId)

    override suspend fun fetchQuaviLioByIdForSync(systemId: Long): QuaviLio? = support.async { support.queryOne("SELECT * FROM QuaviLio where systemId = :systemId", QuaviLio::class.java, "systemId" to systemId) }

    override fun fetchArrayIds(): List<Int> = support.queryColumn("SELECT id from array", Int::class.javaObjectType)

    override fun storeSystemList(enSystem: List<EnSystem>): Unit = support.insert(EnSystem::class.java, enSystem, "REPLACE").let { }

    override fun storeMeters(meters: List<Meter>): Unit = support.insert(Meter::class.java, meters, "REPLACE").let { }

    override fun storeInverters(inverters: List<Inverter>): Unit = support.insert(Inverter::class.java, inverters, "REPLACE").let { }

    override fun storeEnvoys(envoys: List<Envoy>): Unit = support.insert(Envoy::class.java, envoys, "REPLACE").let { }

    override fun storeQRelays(qRelays: List<TorriLia>): Unit = support.insert(TorriLia::class.java, qRelays, "REPLACE").let { }

    override fun storeArrays(arrays: List<EnArray>): Unit = support.insert(EnArray::class.java, arrays, "REPLACE").let { }

    override fun storeBatteries(batteries: List<Battery>): Unit = support.insert(Battery::class.java, batteries, "REPLACE").let { }

    override fun updateTorriLia(torriLia: TorriLia): Unit = support.update(TorriLia::class.java, listOf(torriLia), "REPLACE").let { }

    override fun updateInverter(inverter: Inverter): Unit = support.update(Inverter::class.java, listOf(inverter), "REPLACE").let { }

    override fun updateMeter(meter: Meter): Unit = support.update(Meter::class.java, listOf(meter), "REPLACE").let { }

    override fun updateQuaviLio(quaviLio: QuaviLio): Unit = support.update(QuaviLio::class.java, listOf(quaviLio), "REPLACE").let { }

    override fun updateArray(array: EnArray): Unit = support.update(EnArray::class.java, listOf(array), "REPLACE").let { }

    override fun updateEnvoy(envoy: Envoy): Unit = support.update(Envoy::class.java, listOf(envoy), "REPLACE").let { }

    override fun updateEnsembleDevice(listOf: List<EnsembleDevice>): Unit = support.update(EnsembleDevice::class.java, listOf, "REPLACE").let { }

    override fun updateIntegratorGateway(integratorGateway: IntegratorGateway): Unit = support.update(IntegratorGateway::class.java, listOf(integratorGateway), "REPLACE").let { }

    override fun updateBattery(battery: Battery): Unit = support.update(Battery::class.java, listOf(battery), "REPLACE").let { }

    override fun deleteSystem(enSystem: EnSystem): Int = support.delete(EnSystem::class.java, listOf(enSystem))

    override fun updateSystem(systems: List<EnSystem>): Unit = support.update(EnSystem::class.java, systems, "ABORT").let { }

    override suspend fun deleteThisSystem(enSystem: EnSystem): Int = support.async { support.delete(EnSystem::class.java, listOf(enSystem)) }

    override fun deleteTorriLia(torriLia: TorriLia): Unit = support.delete(TorriLia::class.java, listOf(torriLia)).let { }

    override fun deleteBattery(battery: Battery): Unit = support.delete(Battery::class.java, listOf(battery)).let { }

    override fun deleteInverter(inverter: Inverter): Unit = support.delete(Inverter::class.java, listOf(inverter)).let { }

    override fun deleteEnvoy(envoy: Envoy): Unit = support.delete(Envoy::class.java, listOf(envoy)).let { }

    override fun deleteMeter(meter: Meter): Unit = support.delete(Meter::class.java, listOf(meter)).let { }

    override suspend fun deleteThisTorriLia(torriLia: TorriLia): Unit = support.async { support.delete(TorriLia::class.java, listOf(torriLia)).let { } }

    override suspend fun deleteThisBattery(battery: Battery): Unit = support.async { support.delete(Battery::class.java, listOf(battery)).let { } }

    override suspend fun deleteThisInverter(inverter: Inverter): Unit = support.async { support.delete(Inverter::class.java, listOf(inverter)).let { } }

    override suspend fun deleteThisEnvoy(envoy: Envoy): Unit = support.async { support.delete(Envoy::class.java, listOf(envoy)).let { } }

    override suspend fun deleteThisMeter(meter: Meter): Unit = support.async { support.delete(Meter::class.java, listOf(meter)).let { } }

    override fun deleteIntegratorGateway(integratorGateway: IntegratorGateway): Unit = support.delete(IntegratorGateway::class.java, listOf(integratorGateway)).let { }

    override suspend fun deleteThisIntegratorGateway(integratorGateway: IntegratorGateway): Unit = support.async { support.delete(IntegratorGateway::class.java, listOf(integratorGateway)).let { } }

    override fun deleteQuaviLio(quaviLio: QuaviLio): Unit = support.delete(QuaviLio::class.java, listOf(quaviLio)).let { }

    override suspend fun deleteThisEnsembleDevice(device: EnsembleDevice): Unit = support.async { support.delete(EnsembleDevice::class.java, listOf(device)).let { } }

    override fun deleteArray(array: EnArray): Unit = support.delete(EnArray::class.java, listOf(array)).let { }

    override fun deleteEnsembleDevice(device: EnsembleDevice): Unit = support.delete(EnsembleDevice::class.java, listOf(device)).let { }

    override suspend fun deleteThisArray(array: EnArray): Unit = support.async { support.delete(EnArray::class.java, listOf(array)).let { } }

    override suspend fun updateThisSystem(systems: List<EnSystem>): Unit = support.async { support.update(EnSystem::class.java, systems, "ABORT").let { } }

    override suspend fun updateThisMeter(meter: Meter): Unit = support.async { support.update(Meter::class.java, listOf(meter), "REPLACE").let { } }

    override suspend fun fetchArrayListById(systemId: Long): List<EnArray> = support.async { support.queryList("SELECT * FROM array where systemId = :systemId", EnArray::class.java, "systemId" to systemId) }

    override suspend fun fetchArrayListBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.async { support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM array where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers) }

    override suspend fun storeIntegratorGatewaysForSync(inntegratorGateways: List<IntegratorGateway>): Unit = support.async { support.insert(IntegratorGateway::class.java, inntegratorGateways, "REPLACE").let { } }

    override suspend fun storeTheseQuaviLio(quaviLio: QuaviLio): Unit = support.async { support.insert(QuaviLio::class.java, listOf(quaviLio), "REPLACE").let { } }

    override suspend fun storeEnvoysForSync(envoys: List<Envoy>): Unit = support.async { support.insert(Envoy::class.java, envoys, "REPLACE").let { } }

    override fun storeIntegratorGateways(integratorGateways: List<IntegratorGateway>): Unit = support.insert(IntegratorGateway::class.java, integratorGateways, "REPLACE").let { }

    override fun storeQuaviLio(quaviLio: QuaviLio): Unit = support.insert(QuaviLio::class.java, listOf(quaviLio), "REPLACE").let { }

    override suspend fun updateSystemAsync(systems: List<EnSystem>): Unit = support.async { support.update(EnSystem::class.java, systems, "ABORT").let { } }

    override suspend fun storeSystemListAsync(enSystem: List<EnSystem>): Unit = support.async { support.insert(EnSystem::class.java, enSystem, "REPLACE").let { } }

    override fun fetchArrayById(systemId: Long): List<EnArray> = support.queryList("SELECT * FROM array where systemId = :systemId", EnArray::class.java, "systemId" to systemId)

    override fun fetchArraysBySerialNumber(serialNumbers: List<String>): List<EnArray> = support.queryList("SELECT * FROM array where serialNumber IN (:serialNumbers)", EnArray::class.java, "serialNumbers" to serialNumbers)

    override fun fetchOfflineSys(bool: Boolean): List<EnSystem> = support.queryList("SELECT * FROM envoySystem WHERE createdOffline = :bool", EnSystem::class.java, "bool" to bool)

    override suspend fun fetchOfflineSystemList(bool: Boolean): List<EnSystem> = support.async { support.queryList("SELECT * FROM envoySystem WHERE createdOffline = :bool", EnSystem::class.java, "bool" to bool) }

    override fun fetchDeletedQRelaysOffline(systemId: Long): List<TorriLia> = support.queryList("SELECT * FROM torrilia where deletedOfflineFrom = :systemId", TorriLia::class.java, "systemId" to systemId)

    override fun fetchDeletedBatterysOffline(systemId: Long): List<Battery> = support.queryList("SELECT * FROM battery where deletedOfflineFrom = :systemId", Battery::class.java, "systemId" to systemId)

    override fun fetchDeletedInvertersOffline(systemId: Long): List<Inverter> = support.queryList("SELECT * FROM inverter where deletedOfflineFrom = :systemId", Inverter::class.java, "systemId" to systemId)

    override fun fetchDeletedEnvoysOffline(systemId: Long): List<Envoy> = support.queryList("SELECT * FROM envoy where deletedOfflineFrom = :systemId", Envoy::class.java, "systemId" to systemId)

    override fun fetchDeletedArraysOffline(systemId: Long): List<EnArray> = support.queryList("SELECT * FROM array where deletedOfflineFrom = :systemId", EnArray::class.java, "systemId" to systemId)

    override fun fetchOfflineQRelays(): List<TorriLia> = support.queryList("SELECT * FROM torrilia WHERE createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom IS NOT NULL", TorriLia::class.java)

    override fun fetchOfflineInverters(): List<Inverter> = support.queryList("SELECT * FROM inverter WHERE createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom IS NOT NULL", Inverter::class.java)

    override fun updateAllEnvoyGridProfiles(zalleRioId: String, zalleRioName: String): Unit = support.execute("UPDATE envoy SET zalleRioId = :zalleRioId, zalleRioName = :zalleRioName", "zalleRioId" to zalleRioId, "zalleRioName" to zalleRioName).let { }

    override fun updateEnvoyGridProfilesById(envoySerialNumber: String, zalleRioId: String, zalleRioName: String): Unit = support.execute("UPDATE envoy SET zalleRioId = :zalleRioId, zalleRioName = :zalleRioName WHERE serialNumber = :envoySerialNumber", "envoySerialNumber" to envoySerialNumber, "zalleRioId" to zalleRioId, "zalleRioName" to zalleRioName).let { }

    override fun fetchOfflineEnsembels(): List<EnsembleDevice> = support.queryList("SELECT * FROM EnsembleDevice WHERE createdOffline = 1 OR updatedOffline = 1", EnsembleDevice::class.java)

    override fun fetchEnsembleDevices(systemId: Long): List<EnsembleDevice> = support.queryList("SELECT * FROM EnsembleDevice where systemId = :systemId", EnsembleDevice::class.java, "systemId" to systemId)

    override fun fetchEnsembleBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM EnsembleDevice where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers)

    override fun fetchEnsembleDevicesBySysIdOffline(systemId: Long): List<EnsembleDevice> = support.queryList("SELECT * FROM EnsembleDevice where systemId = :systemId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :systemId)", EnsembleDevice::class.java, "systemId" to systemId)

    override suspend fun fetchEnsembleDeviceListNotDeletedOfflineAsync(systemId: Long, deviceType: String): List<EnsembleDevice> = support.async { support.queryList("SELECT * FROM EnsembleDevice where systemId = :systemId AND deviceType = :deviceType AND deletedOfflineFrom IS NULL", EnsembleDevice::class.java, "systemId" to systemId, "deviceType" to deviceType) }

    override fun fetchEnsembleDevicesNotDeletedOffline(systemId: Long, deviceType: String): List<EnsembleDevice> = support.queryList("SELECT * FROM EnsembleDevice where systemId = :systemId AND deviceType = :deviceType AND deletedOfflineFrom IS NULL", EnsembleDevice::class.java, "systemId" to systemId, "deviceType" to deviceType)

    override fun storeEnsembleDevices(devicesListOffline: List<EnsembleDevice>): Unit = support.insert(EnsembleDevice::class.java, devicesListOffline, "REPLACE").let { }

    override suspend fun storeEnsembleDeviceList(devicesListOffline: List<EnsembleDevice>): Unit = support.async { support.insert(EnsembleDevice::class.java, devicesListOffline, "REPLACE").let { } }

    override suspend fun updateEnsembleDeviceList(listOf: List<EnsembleDevice>): Unit = support.async { support.update(EnsembleDevice::class.java, listOf, "REPLACE").let { } }

    override suspend fun updateEnvoyForSync(envoy: Envoy): Unit = support.async { support.update(Envoy::class.java, listOf(envoy), "REPLACE").let { } }

    override suspend fun updateEnsembleDeviceListAsync(listOf: List<EnsembleDevice>): Unit = support.async { support.update(EnsembleDevice::class.java, listOf, "REPLACE").let { } }

    override fun fetchArraysBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM array where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers)

    override fun fetchMinSystemId(): Long? = support.queryScalar("SELECT MIN(systemId) FROM envoySystem", Long::class.javaObjectType)

    override fun getSystemIdIfPresent(systemId: Long): Long? = support.queryScalar("SELECT systemId FROM envoySystem WHERE systemId = :systemId", Long::class.javaObjectType, "systemId" to systemId)

    override fun getSystemIds(): List<Long> = support.queryColumn("SELECT systemId FROM envoySystem WHERE systemId < 0  ORDER BY systemId ASC", Long::class.javaObjectType)

    override fun fetchAllEnsembleDevices(systemId: Long, deviceType: String): List<EnsembleDevice> = support.queryList("SELECT * FROM EnsembleDevice where systemId = :systemId AND deviceType = :deviceType", EnsembleDevice::class.java, "systemId" to systemId, "deviceType" to deviceType)

    override suspend fun fetchEnsembleDeviceListById(systemId: Long): List<EnsembleDevice> = support.async { support.queryList("SELECT * FROM EnsembleDevice where systemId = :systemId", EnsembleDevice::class.java, "systemId" to systemId) }

    override suspend fun fetchEnsembleDeviceListBySerialNums(serialNumbers: List<String>): List<SerialNumber> = support.async { support.queryList("SELECT serialNumber, systemId, deletedOfflineFrom FROM EnsembleDevice where serialNumber IN (:serialNumbers)", SerialNumber::class.java, "serialNumbers" to serialNumbers) }

    override suspend fun getMeterByIdAndType(systemId: Long, meterType: String): List<Meter> = support.async { support.queryList("SELECT * FROM meter where type = :meterType AND mSystemId = :systemId", Meter::class.java, "systemId" to systemId, "meterType" to meterType) }

    override fun fetchMeterByIdAndType(systemId: Long, meterType: String): List<Meter> = support.queryList("SELECT * FROM meter where type = :meterType AND mSystemId = :systemId", Meter::class.java, "systemId" to systemId, "meterType" to meterType)

    override fun fetchMeterById(systemId: Long): List<Meter> = support.queryList("SELECT * FROM meter where mSystemId = :systemId", Meter::class.java, "systemId" to systemId)

    override suspend fun fetchMeterListById(systemId: Long): List<Meter> = support.async { support.queryList("SELECT * FROM meter where mSystemId = :systemId", Meter::class.java, "systemId" to systemId) }

    override suspend fun fetchSystemIdsForSync(): List<Long> = support.async { support.queryColumn("SELECT systemId FROM envoySystem", Long::class.javaObjectType) }

    override fun fetchSystemIds(): List<Long> = support.queryColumn("SELECT systemId FROM envoySystem", Long::class.javaObjectType)

    override suspend fun fetchSystemListForSync(): List<EnSystem> = support.async { support.queryList("SELECT * FROM envoySystem", EnSystem::class.java) }

    override fun fetchSystemForSync(): List<EnSystem> = support.queryList("SELECT * FROM envoySystem", EnSystem::class.java)

    override suspend fun fetchSystemListForSync(systemId: Long): List<EnSystem> = support.async { support.queryList("SELECT * FROM envoySystem WHERE systemId = :systemId", EnSystem::class.java, "systemId" to systemId) }

    override fun fetchSystemForSync(systemId: Long): List<EnSystem> = support.queryList("SELECT * FROM envoySystem WHERE systemId = :systemId", EnSystem::class.java, "systemId" to systemId)

    override suspend fun fetchSystemByIdAsync(systemId: Long): EnSystem? = support.async { support.queryOne("SELECT * FROM envoySystem WHERE systemId = :systemId", EnSystem::class.java, "systemId" to systemId) }

    override fun fetchSystemById(systemId: Long): EnSystem? = support.queryOne("SELECT * FROM envoySystem WHERE systemId = :systemId", EnSystem::class.java, "systemId" to systemId)

    override fun fetchOfflineSystems(): List<EnSystem> = support.queryList("SELECT * FROM envoySystem WHERE createdOffline = 1 OR updatedOffline = 1", EnSystem::class.java)

    override fun searchForSystems(searchText: String, stages: List<Int>): List<EnSystem> = support.queryList("select * from envoySystem where systemName like :searchText AND stage IN (:stages)", EnSystem::class.java, "searchText" to searchText, "stages" to stages)

    override suspend fun searchForAllSystems(searchText: String, stages: List<Int>): List<EnSystem> = support.async { support.queryList("select * from envoySystem where systemName like :searchText AND stage IN (:stages)", EnSystem::class.java, "searchText" to searchText, "stages" to stages) }

    override fun fetchMeters(): List<Meter> = support.queryList("SELECT * FROM meter", Meter::class.java)

    override fun fetchMetersBySerialNums(serialNumbers: List<String>): List<Meter> = support.queryList("SELECT * FROM meter where serialNumber IN (:serialNumbers)", Meter::class.java, "serialNumbers" to serialNumbers)

    override suspend fun storeTheseArrays(arrays: List<EnArray>): Unit = support.async { support.insert(EnArray::class.java, arrays, "REPLACE").let { } }

    override suspend fun storeTheseBatteries(batteries: List<Battery>): Unit = support.async { support.insert(Battery::class.java, batteries, "REPLACE").let { } }

    override suspend fun storeTheseInverters(inverters: List<Inverter>): Unit = support.async { support.insert(Inverter::class.java, inverters, "REPLACE").let { } }

    override suspend fun storeTheseQRelays(qRelays: List<TorriLia>): Unit = support.async { support.insert(TorriLia::class.java, qRelays, "REPLACE").let { } }

    override suspend fun storeTheseMeters(meters: List<Meter>): Unit = support.async { support.insert(Meter::class.java, meters, "REPLACE").let { } }

    override fun fetchArrays(): List<EnArray> = support.queryList("SELECT * FROM array", EnArray::class.java)

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
