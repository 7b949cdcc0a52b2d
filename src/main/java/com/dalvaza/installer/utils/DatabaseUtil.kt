package com.dalvaza.installer.utils

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.EntrezToken
import com.dalvaza.installer.model.local.database.envoySystem.SystemDao
import com.dalvaza.installer.model.local.database.extender.ExtenderDao
import com.dalvaza.installer.model.local.database.generator.GeneratorDao
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Reads and writes the sites and their devices in the local database. The DAOs may be called on
 * any thread (the database allows main-thread queries); the tasks below run off the main thread
 * and hand their result back on it.
 */
class DatabaseUtil {

    /** The result of a background task: its call code, its data and its flag. */
    interface OnBackgroundTaskComplete {
        fun onTaskComplete(callCode: Int, data: Any?, flag: Boolean)
    }

    /** Runs [doInBackground] on the IO dispatcher and hands the result to the listener on Main. */
    abstract class BackgroundTask(private val callCode: Int, private val listener: OnBackgroundTaskComplete?) {
        protected abstract fun doInBackground(): Pair<Any?, Boolean>

        fun execute() {
            CoroutineScope(Dispatchers.IO).launch {
                val (data, flag) = try {
                    doInBackground()
                } catch (e: Exception) {
                    Timber.e(e, "Database task $callCode failed")
                    Pair(null, false)
                }
                withContext(Dispatchers.Main) { listener?.onTaskComplete(callCode, data, flag) }
            }
        }
    }

    class UpdateRares(
        private val dbHelper: DatabaseHelper?,
        private val systems: List<EnSystem>,
        callCode: Int = 0,
        listener: OnBackgroundTaskComplete? = null,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> = Pair(updateSystems(dbHelper, systems, false), true)
    }

    class UpdateSystemAsync(
        private val dbHelper: DatabaseHelper?,
        private val systems: List<EnSystem>,
        callCode: Int,
        listener: OnBackgroundTaskComplete?,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> = Pair(updateSystems(dbHelper, systems, false), true)
    }

    class FetchLocalDataAsync(
        private val dbHelper: DatabaseHelper?,
        private val search: String?,
        private val loadMore: Boolean,
        callCode: Int,
        private val stage: String?,
        listener: OnBackgroundTaskComplete?,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> = Pair(ArrayList(fetchLocalSystems(dbHelper, search, stage)), loadMore)
    }

    class ParseResponseAsync(
        private val dbHelper: DatabaseHelper?,
        private val data: SystemsListData?,
        private val loadMore: Boolean,
        private val search: String?,
        callCode: Int,
        listener: OnBackgroundTaskComplete?,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> = Pair(parseResponse(dbHelper, data, search, loadMore), loadMore)
    }

    class CreateOrUpdateSysAsync(
        private val dbHelper: DatabaseHelper?,
        private val system: EnSystem,
        private val isCreate: Boolean,
        callCode: Int,
        listener: OnBackgroundTaskComplete?,
        private val afterSync: Boolean,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> = Pair(createOrUpdate(dbHelper, system, isCreate, false), afterSync)
    }

    class FetchSystemByIdAsync(
        private val dbHelper: DatabaseHelper?,
        private val systemId: Long,
        callCode: Int,
        listener: OnBackgroundTaskComplete?,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> {
            val system = dbHelper?.let { it.systemDao().fetchSiteById(systemId, it.generatorDao()) }
            return Pair(system, system != null)
        }
    }

    class IsLocallyStoredAsync(
        private val dbHelper: DatabaseHelper?,
        private val serialNumber: String,
        private val type: DeviceType,
        callCode: Int,
        listener: OnBackgroundTaskComplete?,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> {
            val stored = storedSerialNumbers(dbHelper, listOf(serialNumber), type)
            return Pair(stored, stored.isNotEmpty())
        }
    }

    class StoreNewDataAsync(
        private val dbHelper: DatabaseHelper?,
        private val devices: List<Any?>,
        private val type: DeviceType,
        callCode: Int,
        listener: OnBackgroundTaskComplete?,
        private val offline: Boolean,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> = Pair(devices, storeDevices(dbHelper, devices, type, offline))
    }

    class SaveEnsembleDevicesToDB(
        private val system: EnSystem?,
        private val devices: ArrayList<EnsembleDevice>,
        private val systemDao: SystemDao?,
        private val offline: Boolean,
        listener: OnBackgroundTaskComplete?,
        callCode: Int,
        private val deleteMissing: Boolean,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> =
            Pair(devices, saveEnsembleDevices(systemDao, system, devices, offline, deleteMissing))
    }

    class CreateOrUpdatePcsData(
        private val dbHelper: DatabaseHelper?,
        private val pcsData: PcsSettingData,
        callCode: Int,
        listener: OnBackgroundTaskComplete?,
        private val offline: Boolean,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> {
            dbHelper?.pcsSettingDao()?.insert(pcsData)
            return Pair(pcsData, offline)
        }
    }

    class CreateOrUpdateObteRenData(
        private val dbHelper: DatabaseHelper?,
        private val obteRen: ObteRenConfigDataResponse,
        callCode: Int,
        listener: OnBackgroundTaskComplete?,
        private val offline: Boolean,
    ) : BackgroundTask(callCode, listener) {
        override fun doInBackground(): Pair<Any?, Boolean> = Pair(saveObteRen(dbHelper, obteRen, offline), offline)
    }

    // ---- the same work for callers running in a coroutine ---------------------------------------------

    fun fetchLocalDataAsync(context: Context, searchString: String?, loadMore: Boolean, envoyType: String?): Pair<List<EnSystem>?, Boolean> =
        Pair(fetchLocalSystems(DatabaseHelper.getInstance(context), searchString, envoyType), loadMore)

    fun parseResponseAsync(context: Context, systemsListData: SystemsListData?, loadMore: Boolean, searchString: String?): Pair<SystemsListData?, Boolean> =
        Pair(parseResponse(DatabaseHelper.getInstance(context), systemsListData, searchString, loadMore), loadMore)

    fun fetchSystemByIdAsync(context: Context, systemId: Long): Pair<EnSystem?, Boolean> {
        val system = DatabaseHelper.getInstance(context).run { systemDao().fetchSiteById(systemId, generatorDao()) }
        return Pair(system, system != null)
    }

    fun isLocallyStoredAsync(context: Context?, serialNumbers: List<String>, type: DeviceType, systemId: Long?): Pair<List<SerialNumber>?, Boolean> {
        context ?: return Pair(null, false)
        val stored = storedSerialNumbers(DatabaseHelper.getInstance(context), serialNumbers, type)
            .filter { systemId == null || systemId == -1L || it.systemId == systemId }
        return Pair(stored, stored.isNotEmpty())
    }

    fun createOrUpdateSystem(context: Context, enSystem: EnSystem, isCreate: Boolean, offline: Boolean): Pair<EnSystem?, Boolean> =
        Pair(createOrUpdate(DatabaseHelper.getInstance(context), enSystem, isCreate, offline), offline)

    fun createOrUpdateObteRen(context: Context, obteRen: ObteRenConfigDataResponse, offline: Boolean): Pair<ObteRenConfigDataResponse?, Boolean> =
        Pair(saveObteRen(DatabaseHelper.getInstance(context), obteRen, offline), offline)

    fun getObteRen(context: Context, systemId: String): ObteRenConfigDataResponse? =
        DatabaseHelper.getInstance(context).dryContactdao().fetchObteRenDetails(systemId)

    /** Stores the devices; returns whether they were kept as offline changes. */
    fun storeNewDataAsync(context: Context?, devices: List<Any?>, deviceType: DeviceType, offline: Boolean): Boolean {
        context ?: return offline
        return storeDevices(DatabaseHelper.getInstance(context), devices, deviceType, offline)
    }

    /** Writes the systems; returns the first one as stored. */
    fun updateSystem(context: Context?, systems: List<EnSystem>, offline: Boolean = false): EnSystem? {
        context ?: return null
        return updateSystems(DatabaseHelper.getInstance(context), systems, offline)
    }

    fun saveEnsembleDevicesToDB(context: Context?, enSystem: EnSystem?, devices: List<EnsembleDevice>, offline: Boolean): Pair<List<EnsembleDevice>, Boolean> {
        context ?: return Pair(devices, false)
        return Pair(devices, saveEnsembleDevices(DatabaseHelper.getInstance(context).systemDao(), enSystem, devices, offline, false))
    }

    /** Stores the gateways and their systems, then calls back with both. */
    fun updateEnvoysAndSystem(
        context: Context,
        systemList: List<EnSystem>,
        envoyList: List<Envoy>,
        offSync: Boolean,
        sendSync: Boolean,
        completion: (List<Envoy>, EnSystem?) -> Unit,
    ) {
        val systemDao = DatabaseHelper.getInstance(context).systemDao()
        envoyList.forEach {
            it.updatedOffline = it.updatedOffline || offSync
            systemDao.updateEnvoy(it)
        }
        val system = updateSystems(DatabaseHelper.getInstance(context), systemList, offSync)
        Timber.i("Envoys and system stored, send sync: $sendSync")
        completion(envoyList, system)
    }

    fun updateIntegratorGatewayAndSystem(
        context: Context,
        systemList: List<EnSystem>,
        gatewayList: List<IntegratorGateway>,
        isOffline: Boolean,
        completion: (List<IntegratorGateway>, EnSystem?) -> Unit,
    ) {
        val systemDao = DatabaseHelper.getInstance(context).systemDao()
        gatewayList.forEach {
            it.updatedOffline = it.updatedOffline || isOffline
            systemDao.updateIntegratorGateway(it)
        }
        completion(gatewayList, updateSystems(DatabaseHelper.getInstance(context), systemList, isOffline))
    }

    fun getAllZalleRioList(context: Context): List<ZalleRio> =
        DatabaseHelper.getInstance(context).zalleRioDao().getAllGridProfiles()

    fun getZalleRioById(zalleRioId: String?, context: Context): ZalleRio? =
        zalleRioId?.let { DatabaseHelper.getInstance(context).zalleRioDao().getZalleRioById(it.trimAgf()) }

    /** The first storage-compatible profile of the site's country. */
    fun getSiteRegionEnsembleZalleRio(enSystem: EnSystem?, context: Context): ZalleRio? =
        getAllZalleRioList(context).firstOrNull { it.isEnsemble1Compatible && isOfCountry(it, enSystem?.country) }

    /** The first profile of the site's country. */
    fun getSiteRegionNonEnsembleZalleRio(enSystem: EnSystem?, context: Context): ZalleRio? =
        getAllZalleRioList(context).firstOrNull { isOfCountry(it, enSystem?.country) }

    fun addEntrezTokenToDatabase(dbHelper: DatabaseHelper?, serialNumber: String, token: String) =
        Companion.addEntrezTokenToDatabase(dbHelper, serialNumber, token)

    fun saveOrUpdateMeterToDb(systemId: Long, meter: Meter, dbHelper: DatabaseHelper?) =
        Companion.saveOrUpdateMeterToDb(dbHelper, meter, systemId)

    /** Removes the generator of a site that the cloud no longer has. */
    fun deleteAndCleanUpGenerator(system: EnSystem, generatorDao: GeneratorDao) {
        generatorDao.fetchAllGeneratorsById(system.systemId)?.let { generatorDao.deleteGenerator(it) }
    }

    /** Removes the range extenders of a site that the cloud no longer has. */
    fun deleteAndCleanUpExtender(system: EnSystem, extenderDao: ExtenderDao) {
        extenderDao.fetchAllExtendersById(system.systemId).forEach { extenderDao.deleteExtender(it) }
    }

    /** Whether the table has the column (for the database migrations). */
    fun existsColumnInTable(database: SupportSQLiteDatabase, table: String, column: String): Boolean =
        database.query("PRAGMA table_info($table)").use { cursor ->
            val nameIndex = cursor.getColumnIndex("name")
            generateSequence { if (cursor.moveToNext()) cursor.getString(nameIndex) else null }.any { it == column }
        }

    companion object {

        private fun isOfCountry(zalleRio: ZalleRio, country: String?): Boolean =
            country != null && zalleRio.countries?.dataset?.any { it.equals(country, ignoreCase = true) } == true

        /** The sites of the stages asked for ("1,2,3,4,5"), matching the search when there is one. */
        private fun fetchLocalSystems(dbHelper: DatabaseHelper?, search: String?, stage: String?): List<EnSystem> {
            val stages = stage?.split(",")?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.isNotEmpty() } ?: listOf(1, 2, 3, 4, 5)
            val systems = dbHelper?.systemDao()?.fetchSystemList(stages).orEmpty()
            if (search.isNullOrBlank()) return systems
            return systems.filter { system ->
                listOfNotNull(system.systemName, system.systemId.toString(), system.reference, system.address?.city, system.address?.postalCode)
                    .any { it.contains(search, ignoreCase = true) }
            }
        }

        /**
         * Stores the page of sites from the cloud. A site with changes not yet sent stays as the
         * phone has it; sites created on the phone and not yet sent come first on the first page.
         */
        private fun parseResponse(dbHelper: DatabaseHelper?, data: SystemsListData?, search: String?): SystemsListData? =
            parseResponse(dbHelper, data, search, false)

        private fun parseResponse(dbHelper: DatabaseHelper?, data: SystemsListData?, search: String?, loadMore: Boolean): SystemsListData? {
            data ?: return null
            val systemDao = dbHelper?.systemDao() ?: return data
            val merged = ArrayList<EnSystem>()
            data.systems.orEmpty().forEach { remote ->
                val local = systemDao.fetchSystemById(remote.systemId)
                if (local != null && (local.createdOffline || local.updatedOffline)) {
                    merged.add(local)
                } else {
                    if (local == null) systemDao.storeSystemList(listOf(remote)) else systemDao.updateSystem(listOf(remote))
                    merged.add(remote)
                }
            }
            val offlineCreated = if (loadMore) emptyList<EnSystem>() else systemDao.fetchOfflineSys(true).filter { offline -> merged.none { it.systemId == offline.systemId } }
                .filter { search.isNullOrBlank() || it.systemName?.contains(search, ignoreCase = true) == true }
            return SystemsListData(data.next, ArrayList(offlineCreated + merged))
        }

        private fun createOrUpdate(dbHelper: DatabaseHelper?, system: EnSystem, isCreate: Boolean, offline: Boolean): EnSystem? {
            val systemDao = dbHelper?.systemDao() ?: return null
            if (offline) {
                if (isCreate) system.createdOffline = true else system.updatedOffline = true
            }
            if (systemDao.fetchSystemById(system.systemId) == null) systemDao.storeSystemList(listOf(system))
            else systemDao.updateSystem(listOf(system))
            return systemDao.fetchSystemById(system.systemId) ?: system
        }

        private fun updateSystems(dbHelper: DatabaseHelper?, systems: List<EnSystem>, offline: Boolean): EnSystem? {
            val systemDao = dbHelper?.systemDao() ?: return null
            systems.forEach { system ->
                if (offline) system.updatedOffline = true
                if (systemDao.fetchSystemById(system.systemId) == null) systemDao.storeSystemList(listOf(system))
                else systemDao.updateSystem(listOf(system))
            }
            return systems.firstOrNull()?.let { systemDao.fetchSystemById(it.systemId) ?: it }
        }

        private fun storedSerialNumbers(dbHelper: DatabaseHelper?, serialNumbers: List<String>, type: DeviceType): List<SerialNumber> {
            val systemDao = dbHelper?.systemDao() ?: return emptyList()
            return when (type) {
                DeviceType.ENVOY -> systemDao.fetchEnvoyBySerialNums(serialNumbers)
                DeviceType.MICRO_INVERTERS -> systemDao.fetchInvertersBySerialNums(serialNumbers)
                DeviceType.AC_BATTERIES -> systemDao.fetchBatteriesBySerialNums(serialNumbers)
                DeviceType.Q_RELAY -> systemDao.fetchQRelaysBySerialNums(serialNumbers)
                DeviceType.ENCHARGE, DeviceType.SOLROVO -> systemDao.fetchEnsembleBySerialNums(serialNumbers)
                else -> emptyList()
            }
        }

        /** Stores new devices of the kind given; returns whether they were kept as offline changes. */
        @Suppress("UNCHECKED_CAST")
        private fun storeDevices(dbHelper: DatabaseHelper?, devices: List<Any?>, type: DeviceType, offline: Boolean): Boolean {
            val systemDao = dbHelper?.systemDao() ?: return offline
            val items = devices.filterNotNull()
            when (type) {
                DeviceType.ENVOY -> systemDao.storeEnvoys(items.filterIsInstance<Envoy>().onEach { it.createdOffline = it.createdOffline || offline })
                DeviceType.MICRO_INVERTERS -> systemDao.storeInverters(items.filterIsInstance<com.dalvaza.installer.model.data.devices.Inverter>())
                DeviceType.AC_BATTERIES -> systemDao.storeBatteries(items.filterIsInstance<com.dalvaza.installer.model.data.devices.Battery>())
                DeviceType.Q_RELAY -> systemDao.storeQRelays(items.filterIsInstance<com.dalvaza.installer.model.data.devices.TorriLia>())
                DeviceType.ENCHARGE, DeviceType.SOLROVO -> systemDao.storeEnsembleDevices(items.filterIsInstance<EnsembleDevice>())
                else -> Timber.i("No table for devices of type $type")
            }
            return offline
        }

        /** Stores the storage devices of the site; returns whether they were stored online. */
        private fun saveEnsembleDevices(
            systemDao: SystemDao?,
            system: EnSystem?,
            devices: List<EnsembleDevice>,
            offline: Boolean,
            deleteMissing: Boolean,
        ): Boolean {
            systemDao ?: return false
            val systemId = system?.systemId
            if (deleteMissing && systemId != null) {
                systemDao.fetchEnsembleDevices(systemId).filter { stored -> devices.none { it.serialNumber == stored.serialNumber } }
                    .forEach { systemDao.deleteEnsembleDevice(it) }
            }
            devices.forEach { device ->
                if (systemId != null) device.systemId = systemId
                if (offline) device.updatedOffline = true
            }
            systemDao.storeEnsembleDevices(devices)
            return !offline
        }

        private fun saveObteRen(dbHelper: DatabaseHelper?, obteRen: ObteRenConfigDataResponse, offline: Boolean): ObteRenConfigDataResponse? {
            val dao = dbHelper?.dryContactdao() ?: return null
            if (offline) obteRen.updatedOffline = true

            dao.insert(obteRen)
            return dao.fetchObteRenDetails(obteRen.serialNumber)
        }

        /** Replaces the stored copy of the site and its devices with the one given, off the main thread. */
        @JvmStatic
        fun updateLocalDatabase(
            context: Context?,
            enSystem: EnSystem? = Constants.enSystem,
            dbHelper: DatabaseHelper? = context?.let { DatabaseHelper.getInstance(it) },
            updatedOffline: Boolean = false,
            onDatabaseUpdated: () -> Unit = DatabaseUpdatedCallback,
        ) {
            val system = enSystem ?: return
            CoroutineScope(Dispatchers.IO).launch {
                updateLocalDatabaseBody(system, dbHelper, updatedOffline, onDatabaseUpdated)
            }
        }

        @JvmStatic
        fun updateLocalDatabase(dbHelper: DatabaseHelper?, enSystem: EnSystem?, context: Context?) =
            updateLocalDatabase(context, enSystem, dbHelper)

        /** Logs whether the site is already stored, before the caller inserts or updates it. */
        @JvmStatic
        fun checkIfSystemExisting(systemDao: SystemDao?, systemId: Long): Boolean {
            val exists = systemDao?.fetchSystemById(systemId) != null
            Timber.i("System $systemId stored locally: $exists")
            return exists
        }

        /** Removes a site and all that belongs to it from the local database. */
        @JvmStatic
        fun deleteAndCleanUpSystem(system: EnSystem, dbHelper: DatabaseHelper?) {
            val systemDao = dbHelper?.systemDao() ?: return
            val systemId = system.systemId
            systemDao.fetchAllEnvoyById(systemId).forEach { systemDao.deleteEnvoy(it) }
            systemDao.fetchAllInverterById(systemId).forEach { systemDao.deleteInverter(it) }
            systemDao.fetchAllBatteryById(systemId).forEach { systemDao.deleteBattery(it) }
            systemDao.fetchAllTorriLiaById(systemId).forEach { systemDao.deleteTorriLia(it) }
            systemDao.fetchAllIntegratorGatewayById(systemId).forEach { systemDao.deleteIntegratorGateway(it) }
            systemDao.fetchEnsembleDevices(systemId).forEach { systemDao.deleteEnsembleDevice(it) }
            systemDao.fetchMeterById(systemId).forEach { systemDao.deleteMeter(it) }
            systemDao.fetchArrayById(systemId).forEach { systemDao.deleteArray(it) }
            systemDao.fetchQuaviLioById(systemId)?.let { systemDao.deleteQuaviLio(it) }
            dbHelper.generatorDao().fetchAllGeneratorsById(systemId)?.let { dbHelper.generatorDao().deleteGenerator(it) }
            dbHelper.extenderDao().fetchAllExtendersById(systemId).forEach { dbHelper.extenderDao().deleteExtender(it) }
            systemDao.deleteSystem(system)
        }

        /** Drops the provisioning records of the gateways that left the site. */
        @JvmStatic
        fun deleteProvisionedData(helper: DatabaseHelper?, existingEnvoys: List<Envoy>, newEnvoys: List<Envoy>?) {
            val dao = helper?.envoyProvisionDao() ?: return
            existingEnvoys.filter { old -> newEnvoys?.none { it.serialNumber == old.serialNumber } != false }
                .forEach { envoy -> envoy.serialNumber?.let { dao.getProvisionDetails(it) }?.let { dao.deleteProvisionData(it) } }
        }

        /** Stores the site edited on the phone as a change still to be sent. */
        @JvmStatic
        fun insertLocallyOnEditSite(context: Context?, enSystem: EnSystem) {
            context ?: return
            createOrUpdate(DatabaseHelper.getInstance(context), enSystem, false, true)
        }

        fun addEntrezTokenToDatabase(dbHelper: DatabaseHelper?, serialNumber: String, token: String) {
            val dao = dbHelper?.entrezDao() ?: return
            runBlocking(Dispatchers.IO) {
                dao.insert(EntrezToken(serialNumber = serialNumber, token = token, entryDate = System.currentTimeMillis()))
            }
        }

        @JvmStatic
        fun saveOrUpdateMeterToDb(dbHelper: DatabaseHelper?, meter: Meter, systemId: Long) {
            val systemDao = dbHelper?.systemDao() ?: return
            meter.mSystemId = systemId
            if (systemDao.fetchMetersBySerialNums(listOf(meter.serialNumber)).isEmpty()) systemDao.storeMeters(listOf(meter))
            else systemDao.updateMeter(meter)
        }
    }
}

/**
 * The stored site as its readers take it: the system row with its device lists and its generator (kept by
 * [generatorDao]), which the row itself does not hold.
 */
private fun SystemDao.fetchSiteById(systemId: Long, generatorDao: GeneratorDao): EnSystem? = fetchSystemById(systemId)?.apply {
    envoys = fetchEnvoysById(systemId)
    integratorGateways = fetchIntegratorGatewaysById(systemId)
    nsrs = ArrayList(fetchTorriLiaById(systemId))
    inverters = fetchInverterById(systemId)
    retiredInverters = fetchRetiredInverterById(systemId)
    batteries = fetchBatteryById(systemId)
    meters = fetchMeterById(systemId) as? ArrayList<Meter>
    solroVo = fetchEnsembleDevicesNotDeletedOffline(systemId, DeviceType.SOLROVO.value)
    encharges = fetchEnsembleDevicesNotDeletedOffline(systemId, DeviceType.ENCHARGE.value)
    arrays = ArrayList(fetchArrayById(systemId))
    generators = generatorDao.fetchGeneratorsById(systemId)?.get()
}
