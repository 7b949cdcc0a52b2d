/*
 * Holds the in-memory state of one installation site and of the Envoy the app is talking to: a
 * site object (EnSystem) plus data fetched from the cloud and from the local Envoy. Many
 * properties have custom setters that merge the new value onto the site's device objects
 * (apModeData, phase, pairing state) or into envoyInventory. Because of this, the order of
 * assignments matters. site has to be set before those values, or the mappers log and return;
 * refreshSite and the retire and restore helpers rerun part of the mapping afterwards. Most
 * mappers lock on the SiteDataManager class object. The companion keeps a lazily created shared
 * instance. disconnectEnvoy drops Envoy-scoped data, and destroySelf also drops site-scoped data.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus
import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.core.data.envoy.ZigbeeStatus
import com.dalvaza.installer.core.data.tariffandstorage.StorageSettings
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.BatteryConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.model.data.EnsembleResponse
import com.dalvaza.installer.model.data.InverterSummery
import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoy
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData
import com.dalvaza.installer.model.data.devices.NonEnsembleResponse
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.EnvoyStatus
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.InverterAgfPhaseResponse
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.system.EnvoyInventory
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.CellModemType
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.toUpCase
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.Call
import timber.log.Timber

/**
 * State is kept in mutable public properties. Most mapping work runs inside
 * synchronized(SiteDataManager::class), but updateSite, updateProfileInfoInSystem,
 * updateSiteWithBatteryConfig and the retire and restore helpers take no lock.
 */
class SiteDataManager {

    var siteId: Long? = null
    var currentEnvoyIndex: Int? = null
    var der3: String? = null
    var showEnchargePhaseSelectionDialog = false
    /**
     * The target of the mapping setters below. While it is null, every one of them except
     * siteStatus logs and returns. A value assigned earlier is stored but reaches the site only
     * when refreshSite reruns its mapper or when that value is assigned again.
     */
    var site: EnSystem? = null
    var inverterProduction: List<ProductionStatusResponse>? = null
        set(value) {
            field = value
            mapInverterProductionToSite()
        }

    /**
     * Keyed by inverter serial number. Once the map is non-null, an inverter missing from it gets
     * a null communication value. A null map leaves the inverters as they are.
     */
    var inverterCommunications: HashMap<String, Int>? = null
        set(value) {
            field = value
            mapInverterCommunicationToSite()
        }

    /**
     * Assigning merges the listed encharge and enpower devices into the site lists. Null or an
     * empty list changes nothing on the site.
     */
    var ensembleDeviceStatus: List<EnsembleResponse>? = null
        set(value) {
            field = value
            updateSiteWithEnsembleDeviceStatus()
        }
    /** The same list as [ensembleDeviceStatus], under the name the site data calls use. */
    var deviceStatus: List<EnsembleResponse>?
        get() = ensembleDeviceStatus
        set(value) {
            ensembleDeviceStatus = value
        }

    /** The site's activation as last fetched from the cloud; null until then. */
    var activation: ActivationData? = null

    /** The inverter summaries of the site as last fetched; null until then. */
    var inverterSummary: List<InverterSummery>? = null

    /** The battery configuration to restore when a new one is dropped; null when there is none. */
    var previousBatteryConfig: com.dalvaza.installer.model.data.StorageSettings? = null

    /**
     * Assigning merges q_relay and ac_battery entries into site.nsrs and site.batteries. Other
     * types and empty device lists are ignored.
     */
    var nonEnsembleDeviceStatus: List<NonEnsembleResponse>? = null
        set(value) {
            field = value
            updateSiteWithNonEnsembleDeviceStatus()
        }
    /**
     * Source of getConnectedEnvoySerial and getFirmwareVersion. Devices mapped while it is null
     * get a null envoySerialNumber.
     */
    var envoyInfo: PhysicalEnvoy? = null
    var meter: ArrayList<MeterResponse>? = null
    var meterReadings: ArrayList<MeterReadingsResponse>? = null
    /**
     * Assigning copies pairing state and status onto matching solrovo and encharge devices, and a
     * phase onto encharges. Null leaves them untouched.
     */
    var pairingStatus: EnsembleDevicesProvisionStatus? = null
        set(value) {
            field = value
            mapPairingStatusToSite()
        }
    var arrayBuilderFromAddDeviceFragment = false
    var gridRelay: GridRelayResponse? = null
    var cellularResponse: CellularResponse? = null
    var wifiResponse: EnvoyWirelessResponse? = null
    /**
     * Assigning writes the selected profile id and name into site.envoyZalleRio. Null writes a
     * pair of nulls, which is what disconnectEnvoy does to a non-null site.
     */
    var envoyProfile: AgfProfilesResponse? = null
        set(value) {
            field = value
            updateProfileInfoInSystem()
        }
    /**
     * Assigning makes this object the new site through updateSite, which keeps the previous site's
     * encharge and solrovo device objects. Assigning null sets site to null too.
     */
    var siteStatus: EnSystem? = null
        set(value) {
            field = value
            updateSite()
        }
    /**
     * Copied onto site.obteRen when non-null. Null keeps the value the site already has.
     */
    var obteRen: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>? = null
        set(value) {
            field = value
            updateSiteWithObteRen()
        }

    /**
     * Result of updateEnsembleSoftwareUpgradeStatus for solrovo devices; the encharge result
     * follows below.
     */
    private var solrovoUpgradeStatus: EnsembleUpdateStateData.EnsembleStatus? = null
    private var enchargeUpgradeStatus: EnsembleUpdateStateData.EnsembleStatus? = null
    /**
     * Holds one retrofit Call per ApiRequest kind. A later put for the same kind replaces the
     * stored reference, and clear only drops the references.
     */
    val apiRequestCallList = HashMap<ApiRequest, Call<*>>()

    var functionalValidationSyncDone = false
    var envoyStatus: EnvoyStatus? = null
    /**
     * Assigning maps the Envoy's entries onto site.nonDalvazaPvs by serial number.
     */
    var nonDalvazaPvData: NonDalvazaLanveDexEnvoyData? = null
        set(value) {
            field = value
            mapNonDalvazaLanveDexToSite()
        }

    /**
     * Assigning rebuilds the inverter, battery and torriLia lists of envoyInventory. Null produces
     * empty lists while site is set.
     */
    var nonEnsembleInventory: List<InventoryResponse>? = null
        set(value) {
            field = value
            mapNonEnsembleInventoryToSite()
        }

    /**
     * holding the ensemble raw device data
     * key = device serial number, value = ensemble data raw
     * */
    val ensembleRawData = HashMap<String, EnsembleRawData>()
    /**
     * Assigning rebuilds the encharge and enpower lists of envoyInventory.
     * updateEnsembleSoftwareUpgradeStatus also reads this value for device versions.
     */
    var ensembleInventory: List<EnsembleInventory>? = null
        set(value) {
            field = value
            mapEnsembleInventoryToSite()
        }

    var ensembleFirmwareInfo: EnsembleUpdateStateData? = null
    private var envoyProduction: EnvoyProductionResponse? = null

    /**
     * envoy summary data
     * key = envoySerialNumber, value = EnvoyProductionResponse
     */
    val envoySummery = HashMap<String?, EnvoyProductionResponse>()
    var tariff: TariffRequest? = null
    var storageTariff: TariffRequest? = null
    /**
     * Assigning writes previous SOC values and the tariff's storage settings onto the site.
     */
    var storageConfig: BatteryConfigData? = null
        set(value) {
            field = value
            updateSiteWithBatteryConfig()
        }

    var envoyTariffRequest: TariffRequest? = null

    var shouldRefreshDeviceCountScreen = false
    var shouldCheckForExpandAndCollapse = false
    var showManualOverrideInstructions = false

    var envoyInventory: EnvoyInventory? = null
    /**
     * "NA" stands for no AP-mode Envoy. isApModeConnected compares against it, and both
     * disconnectEnvoy and destroySelf restore it.
     */
    var apModeEnvoySN = "NA"

    /** The serial of [getConnectedEnvoySerial] in property form, as the Kotlin screens read it. */
    @get:JvmName("connectedEnvoySerial")
    val connectedEnvoySerial: String?
        get() = getConnectedEnvoySerial()
    var ensembleStatusResponse: EnsembleStatusResponse? = null

    /**
     * A copy-on-write list, so readers can iterate while another thread adds serials; each
     * iteration sees a snapshot. destroySelf clears it.
     */
    val provisionedEnchargesSerialNumbers = CopyOnWriteArrayList<String>()
    var enchargePowerStatusList = arrayListOf<EnchargePowerStatus>()

    var showPhaseSelectionDialog = false
    /**
     * Each inventory group's type is upper-cased with toUpCase and compared with the ENCHARGE and
     * SOLROVO enum strings. The site devices found in that group are updated and collected through
     * updateEnsembleDevices. If a type appears in two groups, its matches are appended twice.
     */
    fun mapEnsembleInventoryToSite() {

        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        // The lock is the class object, not this instance. It serialises these mappers with each
        // other on all threads, but not with plain property reads.
        synchronized(SiteDataManager::class) {
            val encharges = mutableListOf<EnsembleDevice>()
            val enpowers = mutableListOf<EnsembleDevice>()
            ensembleInventory?.forEach {
                val type = it.type?.toUpCase()
                if (type == EnsembleInventory.DeviceType.ENCHARGE.toString()) {
                    encharges.addAll(updateEnsembleDevices(it.devices, site?.encharges))
                } else if (type == EnsembleInventory.DeviceType.SOLROVO.toString()) {
                    enpowers.addAll(updateEnsembleDevices(it.devices, site?.solroVo))
                }
            }
            // Created on first use so the lists below always have an owner. It is never reset to
            // null here.
            if (envoyInventory == null) {
                envoyInventory = EnvoyInventory()
            }
            // Only the encharge and solrovo lists are replaced here; the inverter, battery and Q
            // relay lists set by mapNonEnsembleInventoryToSite are kept.
            envoyInventory?.apply {
                this.encharges = encharges
                this.enpowers = enpowers
            }
        }
    }

    /**
     * Writes each site inverter's communication value from the map by serial number. The whole
     * step is skipped when inverterCommunications is null.
     */
    fun mapInverterCommunicationToSite() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            inverterCommunications?.let { communicationData ->
                site?.inverters?.forEach {
                    it.apModeData.communication = communicationData[it.serialNumber]
                }
            }
        }
    }

    /**
     * Phase labels come from the first list that contains the serial, checked in the order L1L2,
     * L2L3, L3L1. For example, a serial listed in both phaseL2L3 and phaseL3L1 gets "L2". When
     * inverterPhase is null, or the serial is in no list, the inverter's phase is overwritten with
     * null.
     */
    private fun mapInverterPhaseForSite() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            site?.inverters?.forEach { inverter ->
                val sn = inverter.serialNumber
                inverter.phase = when{
                    inverterPhase?.phaseL1L2?.contains(sn) == true -> "L1"
                    inverterPhase?.phaseL2L3?.contains(sn) == true -> "L2"
                    inverterPhase?.phaseL3L1?.contains(sn) == true -> "L3"
                    inverterPhase?.phaseUnknown?.contains(sn) == true -> null
                    else -> null
                }
            }
        }
    }

    /**
     * Assigning, null included, recomputes the phase of every site inverter.
     */
    var inverterPhase: InverterAgfPhaseResponse? = null
    set(value) {
        field = value
        mapInverterPhaseForSite()
    }

    var dorveRaDisable = false
    var consumptionMeterDisable = false

    /**
     * Builds a serial-to-production lookup in which entries with a null serial are skipped and a
     * repeated serial keeps its last entry. Only inverters found in the lookup get new watts and a
     * new date. The date is the raw report time run through formatDurationTimestamp and then
     * formatted as day, short month, year and 12-hour time with AM/PM.
     */
    fun mapInverterProductionToSite() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            val inverters = site?.inverters
            val inverterProductionData = HashMap<String, ProductionStatusResponse>()
            inverterProduction?.forEach {
                it.serialNumber?.let { sn -> inverterProductionData[sn] = it }
            }
            if (inverterProductionData.isNotEmpty() && inverters != null) {
                inverters.forEach { inverter ->
                    inverterProductionData[inverter.serialNumber]?.let {
                        inverter.apModeData.lastReportedWatts = it.lastReportWatts
                        inverter.apModeData.lastReportedDate =
                            DateUtils.formatDurationTimestamp(it.lastReportDate?.toLong())
                                ?.let { date ->
                                    DateUtils.getDate(
                                        date,
                                        "dd MMM yyyy, hh:mm a"
                                    )
                                }
                    }
                }
            }
        }
    }

    /**
     * Once the Envoy list is non-empty, each site entry gets its matching Envoy entry or null when
     * its serial is absent. An empty or null Envoy list leaves the site entries unchanged.
     */
    fun mapNonDalvazaLanveDexToSite() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            val inverters: List<NonDalvazaLanveDex>? = site?.nonDalvazaPvs
            val nonDalvazaPvInverters = HashMap<String?, NonDalvazaLanveDexEnvoy>()
            nonDalvazaPvData?.envoyPvInverters?.forEach {
                nonDalvazaPvInverters[it.serialNumber] = it
            }
            if (nonDalvazaPvInverters.isNotEmpty() && inverters != null) {
                inverters.forEach { inverter ->
                    inverter.apModeData.nonDalvazaPv = nonDalvazaPvInverters[inverter.serialNumber]
                }
            }
        }
    }

    /**
     * Groups are dispatched by deviceType: MICROINVERTER matches against site.inverters, BATTERY
     * against site.batteries and Q_RELAY against site.nsrs, and any other type is ignored. The
     * three lists are then replaced wholesale, so a missing group type leaves its list empty.
     */
    fun mapNonEnsembleInventoryToSite() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            val inverters = mutableListOf<Inverter>()
            val batteries = mutableListOf<Battery>()
            val qRelays = mutableListOf<TorriLia>()
            nonEnsembleInventory?.forEach {
                when (it.deviceType) {
                    DeviceType.MICROINVERTER -> inverters.addAll(
                        updateDevices(
                            it.devices,
                            site?.inverters
                        )
                    )

                    DeviceType.BATTERY -> batteries.addAll(
                        updateDevices(
                            it.devices,
                            site?.batteries
                        )
                    )

                    DeviceType.Q_RELAY -> {
                        // Logs the site's torriLia serial numbers with their isValidated flags
                        // before matching.
                        Timber.i("TorriLia Devices ${site?.nsrs?.map { torriLia -> Pair(torriLia.serialNumber, torriLia.isValidated) }.toJson()}")
                        qRelays.addAll(
                            updateDevices(
                                it.devices,
                                site?.nsrs
                            )
                        )
                    }

                    else -> {}
                }
            }
            // Shares the lazily created envoyInventory with mapEnsembleInventoryToSite. Each
            // mapper replaces only its own lists.
            if (envoyInventory == null) {
                envoyInventory = EnvoyInventory()
            }
            envoyInventory?.apply {
                this.inverter = inverters
                this.battery = batteries
                this.torriLia = qRelays
            }
        }
    }

    /**
     * Each device is found by calling indexOf with a status object that carries only its serial,
     * so whether it matches follows that class's equals. Solrovo devices get pairing state and
     * status. Encharges also get a phase, as described below.
     */
    fun mapPairingStatusToSite() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            val serialNumberList = pairingStatus?.serialNums
            site?.solroVo?.forEach { ensembleDevice ->
                val index = serialNumberList?.indexOf(
                    EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus(serialNum = ensembleDevice.serialNumber)
                )
                // indexOf returns -1 when the serial is absent, and index is null when
                // pairingStatus or its list is null. Both cases skip the device.
                if (index != null && index > -1) {
                    serialNumberList?.get(index)?.let { onlineSerialDevices ->
                        Timber.i("Pairing status mapping ENP to SiteDataManager: ${ensembleDevice.serialNumber} -> state: ${onlineSerialDevices.state?.state}, phase local: ${ensembleDevice.phase}, phase envoy: ${onlineSerialDevices.phase}")
                        ensembleDevice.apModeData?.pairingState = onlineSerialDevices.state?.state
                        ensembleDevice.apModeData?.status = onlineSerialDevices.stateStr
                    }
                }
            }

            site?.encharges?.forEach { ensembleDevice ->
                val index = serialNumberList?.indexOf(
                    EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus(serialNum = ensembleDevice.serialNumber)
                )
                if (index != null && index > -1) {
                    serialNumberList?.get(index)?.let { onlineSerialDevices ->
                        Timber.i("Pairing status mapping ENC to SiteDataManager: ${ensembleDevice.serialNumber} -> state: ${onlineSerialDevices.state?.state}, phase local: ${ensembleDevice.phase}, phase envoy: ${onlineSerialDevices.phase}")
                        ensembleDevice.apModeData?.pairingState = onlineSerialDevices.state?.state
                        ensembleDevice.apModeData?.status = onlineSerialDevices.stateStr
                        // The Envoy's phase replaces the local one only when it is non-null and
                        // the state equals READY. In any other case the local phase is kept.
                        ensembleDevice.phase =
                            if (onlineSerialDevices.phase != null && onlineSerialDevices.state?.state == EnsemblePairingState.READY.state) {
                                MeterEnumData.PhaseTypeStringDeviceEnchargeEnvoy.getLabel(
                                    onlineSerialDevices.phase!!
                                )
                            } else {
                                ensembleDevice.phase
                            }
                    }
                }
            }
        }
    }

    /**
     * Inventory devices are keyed by serialNum, with the last one winning on duplicates, and
     * looked up with each site device's deviceId. The returned list holds the matched site objects
     * in site order. If the inventory is empty or the site list is null, an empty list comes back
     * and no site device is touched, so isPresentInInventory keeps its old value.
     */
    private fun <T : Device> updateEnsembleDevices(
        inventories: List<EnsembleInventory.Device>?,
        deviceOnSite: List<T>?
    ): List<T> {
        val inventoryDevices = HashMap<String?, EnsembleInventory.Device>()
        inventories?.forEach {
            inventoryDevices[it.serialNum] = it
        }
        val filteredDevices = LinkedList<T>()
        if (inventoryDevices.isNotEmpty() && deviceOnSite != null) {
            deviceOnSite.forEach {
                val inventoryDevice = inventoryDevices[it.deviceId]
                // Makes sure the writes below have an object to land in.
                if (it.apModeData == null) {
                    it.apModeData = Device.ApModeData()
                }
                it.apModeData.isPresentInInventory = inventoryDevice != null
                if (inventoryDevice != null) {
                    it.apModeData.partNumber = inventoryDevice.partNum
                    // Ensemble devices take the currently connected Envoy's serial, not one
                    // derived from the site arrays.
                    it.apModeData.envoySerialNumber = getConnectedEnvoySerial()
                    it.apModeData.percentFull = inventoryDevice.percentFull
                    it.apModeData.ledStatus = inventoryDevice.ledStatus
                    filteredDevices.add(it)
                }
            }
        }
        return filteredDevices
    }

    /**
     * Same matching as updateEnsembleDevices, but inventory entries with a null serial are
     * dropped, and more status fields are copied onto each matched device.
     */
    private fun <T : Device> updateDevices(
        inventories: ArrayList<InventoryResponse.InventoryDevice>?,
        deviceOnSite: List<T>?
    ): List<T> {
        val inventoryDevices = HashMap<String?, InventoryResponse.InventoryDevice>()
        inventories?.forEach {
            it.serialNumber?.let { sn -> inventoryDevices[sn] = it }
        }
        val filteredDevices = LinkedList<T>()
        if (inventoryDevices.isNotEmpty() && deviceOnSite != null) {
            deviceOnSite.forEach {
                val inventoryDevice = inventoryDevices[it.deviceId]
                if (it.apModeData == null) {
                    it.apModeData = Device.ApModeData()
                }
                it.apModeData.isPresentInInventory = inventoryDevice != null

                // Inverters resolve their Envoy through the site's arrays; every other device type
                // uses the connected Envoy serial.
                val serialNumber = if (it is Inverter) it.getEnvoySerialNumber(site?.arrays)
                else getConnectedEnvoySerial()

                if (inventoryDevice != null) {
                    it.let { mappedDevice ->
                        mappedDevice.apModeData.lastReportedDate = inventoryDevice.lastReportDate
                        mappedDevice.apModeData.partNumber = inventoryDevice.partNumber
                        mappedDevice.apModeData.envoySerialNumber = serialNumber
                        mappedDevice.apModeData.percentFull = inventoryDevice.percentFull
                        mappedDevice.apModeData.isEnvoyGlobalOk = DeviceUtils.isGlobalOk(inventoryDevice)
                        mappedDevice.apModeData.isCommunicating = inventoryDevice.isCommunicating
                        mappedDevice.apModeData.isProducing = inventoryDevice.isProducing
                        mappedDevice.apModeData.isOperating = inventoryDevice.isOperating
                        mappedDevice.apModeData.isProvisioned = inventoryDevice.isProvisioned
                        mappedDevice.apModeData.deviceStatus = inventoryDevice.deviceStatusList
                        mappedDevice.apModeData.relay = inventoryDevice.relay
                        mappedDevice.apModeData.adminState = inventoryDevice.adminStateInt

                    }
                    filteredDevices.add(it)
                }
            }
        }
        return filteredDevices
    }

    /**
     * Runs without the class lock; it writes only envoyZalleRio.
     */
    private fun updateProfileInfoInSystem() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        site?.envoyZalleRio = Pair(envoyProfile?.selectedProfileId, envoyProfile?.getSelectedProfileName())
    }

    /**
     * Swaps in siteStatus as the new site but keeps the previous site's encharge and solrovo
     * objects, refreshing them with status, report, part, envoy, id, firmware and SKU from the new
     * data. For example, old encharges [A,B] and new [B,C] give [A,B], with B's fields taken from
     * the new B and C dropped. On the first call, site is null, so the new lists are merged with
     * themselves.
     */
    private fun updateSite() {
        Timber.i("Site Encharges : ${site?.encharges?.size}")
        Timber.i("Site Status Encharges : ${siteStatus?.encharges?.size}")

        Timber.i("Site Solrovo : ${site?.solroVo?.size}")
        Timber.i("Site Status Solrovo : ${siteStatus?.solroVo?.size}")

        // Captured before site is overwritten. If the old site had a null list, the new site's
        // list also becomes null at the end.
        val usableList = site ?: siteStatus
        val encharges = usableList?.encharges?.toMutableList()
        val enpowers = (site ?: siteStatus)?.solroVo?.toMutableList()

        site = siteStatus

        // Encharges and enpowers share one lookup keyed by serial number; if the same serial
        // appears in both lists, the solrovo entry overwrites the encharge one.
        val mapOfAllDevices: HashMap<String?, EnsembleDevice> = HashMap()
        site?.encharges?.forEach { mapOfAllDevices[it.serialNumber] = it }
        site?.solroVo?.forEach { mapOfAllDevices[it.serialNumber] = it }

        encharges?.forEach {
            mapOfAllDevices[it.serialNumber]?.let { device ->
                it.status = device.status
                it.lastReport = device.lastReport
                it.partNumber = device.partNumber
                it.reportingEnvoy = device.reportingEnvoy
                it.id = device.id
                it.firmwareVersion = device.firmwareVersion
                it.skuId = device.skuId
            }
        }
        enpowers?.forEach {
            mapOfAllDevices[it.serialNumber]?.let { device ->
                it.status = device.status
                it.lastReport = device.lastReport
                it.partNumber = device.partNumber
                it.reportingEnvoy = device.reportingEnvoy
                it.solrovoRelayStat = device.solrovoRelayStat
                it.id = device.id
                it.firmwareVersion = device.firmwareVersion
                it.skuId = device.skuId
            }
        }
        site?.apply {
            this.solroVo = enpowers
            this.encharges = encharges
        }
    }

    /**
     * For each "encharges" or "enpowers" entry with devices, it collects the non-retired incoming
     * devices and then adds the current site list. HashSet.add keeps an existing equal element, so
     * incoming objects win over equal site objects. Retired devices already on the site stay, and
     * the resulting order follows hashing.
     */
    private fun updateSiteWithEnsembleDeviceStatus() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            ensembleDeviceStatus?.forEach {
                if ((it.devices?.size ?: 0) > 0) {
                    when (it.type) {
                        "encharges" -> {
                            val updatedList = HashSet<EnsembleDevice>()
                            it.devices?.forEach { ensemble ->
                                if (!ensemble.isRetired)
                                    updatedList.add(ensemble)
                            }
                            site?.encharges?.let { updatedList.addAll(it) }
                            site?.encharges = updatedList.toList()
                        }

                        "enpowers" -> {
                            val updatedList = HashSet<EnsembleDevice>()
                            it.devices?.forEach { ensemble ->
                                if (!ensemble.isRetired)
                                    updatedList.add(ensemble)
                            }
                            site?.solroVo?.let { updatedList.addAll(it) }
                            site?.solroVo = updatedList.toList()
                        }
                    }
                }
            }
        }
    }

    /**
     * For "q_relays", incoming non-retired TorriLia items are combined with site.nsrs. An nsr that
     * is equal to an incoming item hands its state and profileStatus to the incoming item with the
     * same deviceId; one that is not equal is added as is. "ac_batteries" follows the ensemble
     * pattern. Items of another class are skipped by the type checks.
     */
    private fun updateSiteWithNonEnsembleDeviceStatus() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            nonEnsembleDeviceStatus?.forEach {
                if ((it.devices?.size ?: 0) > 0) {
                    when (it.type) {
                        "q_relays" -> {
                            val updatedList = HashSet<TorriLia>()
                            it.devices?.forEach { torriliaResponse ->
                                if (torriliaResponse is TorriLia && !torriliaResponse.isRetired)
                                    updatedList.add(torriliaResponse)
                            }
                            site?.nsrs?.forEach { nsr ->
                                if (updatedList.contains(nsr)) {
                                    updatedList.firstOrNull { q -> q.deviceId == nsr.deviceId }
                                        ?.apply {
                                            state = nsr.state
                                            profileStatus = nsr.profileStatus
                                        }
                                } else {
                                    updatedList.add(nsr)
                                }
                            }
                            site?.nsrs = updatedList.toList()
                        }

                        "ac_batteries" -> {
                            val updatedList: HashSet<Battery> = HashSet()
                            it.devices?.forEach { devices ->
                                if (devices is Battery && !devices.isRetired)
                                    updatedList.add(devices)
                            }
                            site?.batteries?.let { updatedList.addAll(it) }
                            site?.batteries = updatedList.toList()
                        }
                    }
                }
            }
        }

    }

    /**
     * Prefers requestedConfig over batteryConfig for usage and backup percentage. The local
     * previousBatteryConfig shadows the class property of the same name, which this method leaves
     * untouched.
     */
    private fun updateSiteWithBatteryConfig() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        val usage = storageConfig?.requestedConfig?.usage ?: storageConfig?.batteryConfig?.usage
        val batterySoc =
            storageConfig?.requestedConfig?.batteryBackupPercentage
                ?: storageConfig?.batteryConfig?.batteryBackupPercentage
        val veryLowBatterySoc =
            storageConfig?.requestedConfig?.veryLowSoc ?: storageConfig?.batteryConfig?.veryLowSoc
        var previousBatteryConfig =
            storageConfig?.previousBatteryConfig ?: arrayListOf<BatteryConfigData.PreviousBatteryConfig>()

        site?.apply {
            // Usage is matched by substring. A missing percentage stores 30, and later entries of
            // the same usage overwrite earlier ones.
            previousBatteryConfig.forEach {
                if (it.usage?.contains("cost_savings") == true) {
                    site?.previousBatterySocSavings = it.batteryBackupPercentage ?: 30
                } else if (it.usage?.contains("self-consumption") == true) {
                    site?.previousBatterySocSelfConsumption = it.batteryBackupPercentage ?: 30
                }
            }
        }
        // Nothing is written when site.tariff is null.
        site?.tariff?.apply {
            // With no usage, a time-of-use tariff gets ("cost_savings", 0.0f) and any other tariff
            // gets ("self-consumption", 30.0f). Otherwise the percentage goes through toString and
            // toFloatOrNull, so 20 becomes 20.0f and an unparsable value becomes null.
            storageSettings = if (usage == null) {
                val defaultSoc =
                    if (TariffUtility.isTimeOfUse(site?.tariff)) 0.0f else 30.0f
                val defaultUsage =
                    if (TariffUtility.isTimeOfUse(site?.tariff))
                        "cost_savings" else "self-consumption"
                StorageSettings(
                    defaultUsage,
                    defaultSoc
                )
            } else {
                StorageSettings(
                    usage,
                    batterySoc?.toString()?.toFloatOrNull()
                )
            }
        }
    }

    private fun updateSiteWithObteRen() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            obteRen?.let {
                site?.obteRen = it
            }
        }
    }

    /**
     * Several assignments go through setters that rerun mappers while site is still set. Null
     * inventories reset the envoyInventory device lists to empty, and a null profile writes a null
     * pair into site.envoyZalleRio. Nulls for production, communication and pairing leave the site
     * devices as they were. site, siteStatus, envoySummery and tariff data are kept.
     */
    fun disconnectEnvoy() {
        envoyInfo = null
        envoyStatus = null
        nonEnsembleInventory = null
        ensembleInventory = null
        nonDalvazaPvData = null
        inverterProduction = null
        inverterCommunications = null
        envoyProduction = null
        pairingStatus = null
        meter = null
        meterReadings = null
        envoyProfile = null
        zigbeeStatus = null
        gridRelay = null
        cellularResponse = null
        wifiResponse = null
        ensembleRawData.clear()
        apiRequestCallList.clear()
        ensembleFirmwareInfo = null
        apModeEnvoySN = "NA"
    }

    /**
     * The grid profile is re-assigned after the site swap so its setter writes envoyZalleRio
     * onto the new site object. The same mapping sequence follows, and it has to run after site is
     * set or each mapper returns early.
     */
    fun refreshSite(newData: EnSystem) {
        val oldProfile = this.envoyProfile
        this.site = newData
        this.envoyProfile = oldProfile
        // Phase, non-Dalvaza PV, device status, storage and obteRen mappings are not rerun here,
        // so those values reach the new site only on their next assignment.
        mapNonEnsembleInventoryToSite()
        mapEnsembleInventoryToSite()
        mapInverterProductionToSite()
        mapInverterCommunicationToSite()
        mapPairingStatusToSite()
    }

    /**
     * Returns the version of the first package named "app" in envoyInfo, or null when there is no
     * such package or envoyInfo is null.
     */
    fun getFirmwareVersion(): String? {
        envoyInfo?.packages?.forEach { pep ->
            if (pep.name == "app") {
                return pep.version.toString()
            }
        }
        return null
    }

    /**
     * This rebuilds encharge and solrovo lists from the per-Envoy serial groups in site.encharge
     * and site.solrovo. Existing device objects are reused so their local state survives, and
     * reused devices get part number and SKU filled in only when they are missing. Devices not in
     * these groups are dropped from the site lists.
     */
    fun updateSiteWithEnsembleStatus() {
        if (site == null) {
            Timber.i("Site is not initialized!")
            return
        }
        synchronized(SiteDataManager::class) {
            // HashSets collapse groups that list the same serial, provided EnsembleDevice equality
            // matches them. Their iteration order decides the order of the rebuilt lists.
            val solrovoList = HashSet<EnsembleDevice>()
            val enchargeList = HashSet<EnsembleDevice>()
            Timber.i("Site Encharge before merging: ${site?.encharge?.size}")
            Timber.i("Site Encharges before merging: ${site?.encharges?.size}")
            Timber.i("Site Solrovo before merging: ${site?.solrovo?.size}")
            Timber.i("Site SolroVo before merging: ${site?.solroVo?.size}")
            site?.let { currentSite ->
                currentSite.solrovo?.forEach { solrovoData ->
                    solrovoData?.solrovoSerialNumbers?.forEach { solrovoSN ->
                        var part: String? = null
                        var skuId: String? = null
                        solrovoData.solrovoDetails?.apply {
                            // The details map is keyed by serial, and each entry holds string
                            // fields such as "sku_id" and "part_num". A missing serial or field
                            // leaves the value null.
                            skuId = get(solrovoSN)?.get("sku_id")
                            part = get(solrovoSN)?.get("part_num")
                        }
                        Timber.i("Solrovo details SN: $solrovoSN, PN: $part, Sku ID: $skuId")
                        solrovoList.add(
                            EnsembleDevice(
                                serialNumber = solrovoSN,
                                skuId = skuId,
                                partNumber = part,
                                reportingEnvoy = solrovoData.envoySerialNumber ?: "",
                                // The partial backup type stays on the site: EnsembleDevice holds none.
                                backupType = currentSite.backupType
                            )
                        )
                    }
                }
                currentSite.encharge?.forEach { enchargeData ->
                    enchargeData?.enchargeSerialNumbers?.forEach { enchargeSN ->
                        var part: String? = null
                        var skuId: String? = null
                        var phase: String? = null
                        enchargeData.enchargeDetails?.apply {
                            phase = get(enchargeSN)?.get("phase")
                            part = get(enchargeSN)?.get("part_num")
                            // getOrDefault with a null default behaves like get here.
                            skuId = get(enchargeSN)?.getOrDefault("sku_id", null)
                        }
                        Timber.i("Encharge details SN: $enchargeSN, PN: $part, Phase: $phase")
                        enchargeList.add(
                            EnsembleDevice(
                                serialNumber = enchargeSN,
                                skuId = skuId,
                                partNumber = part,
                                reportingEnvoy = enchargeData.envoySerialNumber ?: "",
                                phase = phase
                            )
                        )
                    }

                }
                val encharges = site?.encharges
                val solrovo = site?.solroVo

                val enchargeInSite = ArrayList<EnsembleDevice>()
                val solrovoInSite = ArrayList<EnsembleDevice>()

                // A linear search by serial for each new entry, so the cost grows with both list
                // sizes. Matched devices take the group's reporting Envoy in every case, but their
                // existing phase is kept; only new devices carry the phase from the details.
                enchargeList.forEach {
                    val mappedDevice = encharges?.firstOrNull { device ->
                        device.serialNumber == it.serialNumber
                    }
                    if (mappedDevice != null) {
                        if (mappedDevice.partNumber == null) {
                            mappedDevice.partNumber = it.partNumber
                        }
                        if (mappedDevice.skuId == null) {
                            mappedDevice.skuId = it.skuId
                        }
                        mappedDevice.reportingEnvoy = it.reportingEnvoy
                        enchargeInSite.add(mappedDevice)
                        Timber.d("enchargeInSite : " + mappedDevice.partNumber)
                    } else {
                        enchargeInSite.add(it)
                        Timber.d("encharge : " + it.partNumber)
                    }
                }

                solrovoList.forEach {
                    val mappedDevice = solrovo?.firstOrNull { device ->
                        device.serialNumber == it.serialNumber
                    }
                    if (mappedDevice != null) {
                        // Unlike encharges, existing solrovo devices have backupType overwritten
                        // from the site's value.
                        mappedDevice.backupType = it.backupType
                        if (mappedDevice.partNumber == null) {
                            mappedDevice.partNumber = it.partNumber
                        }
                        if (mappedDevice.skuId == null) {
                            mappedDevice.skuId = it.skuId
                        }
                        mappedDevice.reportingEnvoy = it.reportingEnvoy
                        solrovoInSite.add(mappedDevice)
                    } else {
                        solrovoInSite.add(it)
                    }
                }
                site?.apply {
                    this.solroVo = solrovoInSite
                    this.encharges = enchargeInSite
                    this.isGeneratorMeterEnabled = currentSite.isGeneratorMeterEnabled
                    this.dcSwitchPopUpShown = currentSite.dcSwitchPopUpShown
                    this.installingNonDalvazaPv = currentSite.installingNonDalvazaPv
                }
            }
        }
    }

    /**
     * Works on copies of both lists and assigns them back. Remove drops the first element equal to
     * the inverter, and add does not check for duplicates, so restoring twice lists it twice. A
     * null site list stays null. The mappers then rerun so the inverter's inventory data is
     * refreshed.
     */
    fun refreshSiteAfterMicroRestore(inverter: Inverter) {
        val retiredInverters = site?.retiredInverters?.toMutableList()
        val inverters = site?.inverters?.toMutableList()
        inverters?.add(inverter)
        retiredInverters?.remove(inverter)
        site?.retiredInverters = retiredInverters
        site?.inverters = inverters
        mapNonEnsembleInventoryToSite()
        mapEnsembleInventoryToSite()
        mapInverterProductionToSite()
        mapInverterCommunicationToSite()
        mapPairingStatusToSite()
    }

    /**
     * The inverse of refreshSiteAfterMicroRestore, with the same copy-and-assign steps and the
     * same mapper rerun.
     */
    fun refreshSiteAfterMicroRetire(inverter: Inverter) {
        val retiredInverters = site?.retiredInverters?.toMutableList()
        val inverters = site?.inverters?.toMutableList()
        inverters?.remove(inverter)
        retiredInverters?.add(inverter)
        site?.retiredInverters = retiredInverters
        site?.inverters = inverters
        mapNonEnsembleInventoryToSite()
        mapEnsembleInventoryToSite()
        mapInverterProductionToSite()
        mapInverterCommunicationToSite()
        mapPairingStatusToSite()
    }

    /**
     * Saves ensemble device raw data into a hash map
     * @param serialNumber serial number of the device used as key to store the data
     * @param dataRaw data to be stored
     * */
    fun updateDataRaw(serialNumber: String, dataRaw: EnsembleRawData) {
        ensembleRawData[serialNumber] = dataRaw
    }

    /**
     * Each device type's status follows these rules: no updates gives NOT_YET_STARTED, any
     * UPGRADING gives UPGRADING, all isUptoDate true gives FINISHED_OK, and anything else gives
     * NOT_YET_STARTED. For example, three updates with one UPGRADING give UPGRADING, while two up
     * to date and one with a null flag give NOT_YET_STARTED. The result is saved per site in
     * preferences.
     */
    fun updateEnsembleSoftwareUpgradeStatus(context: Context) {
        val ensembleStatusMap =
            HashMap<String?, EnsembleUpdateStateData.Update?>()
        // Updates are keyed by device serial; an inventory device with a non-empty version but no
        // update entry gets a blank Update, whose type is never set. Such entries therefore never
        // match the SOLROVO or ENCHARGE filters below.
        ensembleFirmwareInfo?.updates?.forEach { update ->
            ensembleStatusMap[update?.deviceSn] = update
        }
        // Only inventory devices with a non-empty version get a formatted version and an
        // isUptoDate flag. Updates for devices outside the inventory keep the values they arrived
        // with.
        ensembleInventory?.forEach { ensemble ->
            ensemble.devices?.forEach { device ->
                val version = device.version
                if (!version.isNullOrEmpty()) {
                    if (!ensembleStatusMap.containsKey(device.serialNum)) {
                        val newEssUpdate = EnsembleUpdateStateData.Update()
                        ensembleStatusMap[device.serialNum] = newEssUpdate
                    }
                    ensembleStatusMap[device.serialNum]?.let { update ->
                        update.serialNumber = device.serialNum
                        update.version = DeviceUtils.getFormattedEnsembleVersion(version, "/")
                        update.isUptoDate = DeviceUtils.isUptoDate(
                            version,
                            ensembleFirmwareInfo?.siteSync?.currentEssimgVersion
                        )
                    }
                }
            }
        }
        val solrovoDeviceList =
            ensembleStatusMap.values.filter { update -> update?.type == EnsembleUpdateStateData.DeviceType.SOLROVO }
        solrovoUpgradeStatus = if (solrovoDeviceList.isEmpty()) {
            EnsembleUpdateStateData.EnsembleStatus.NOT_YET_STARTED
        } else if (solrovoDeviceList.any { it?.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING }) {
            EnsembleUpdateStateData.EnsembleStatus.UPGRADING
        } else if (solrovoDeviceList.all { it?.isUptoDate == true }) {
            EnsembleUpdateStateData.EnsembleStatus.FINISHED_OK
        } else if (solrovoDeviceList.any { it?.isUptoDate == false }) {
            EnsembleUpdateStateData.EnsembleStatus.NOT_YET_STARTED
        } else {
            EnsembleUpdateStateData.EnsembleStatus.NOT_YET_STARTED
        }
        // Persisted only when the status has a value and site.systemId is non-null; the value is
        // stored as a Long.
        solrovoUpgradeStatus?.value?.let {
            site?.systemId?.let { siteId ->
                PreferencesManager.getInstance(context)
                    ?.setSiteDetailsInPreferences(siteId.toString(), "SOLROVO_UPDATE_STATUS", it.toLong())
            }
        }
        val enchargeDeviceList =
            ensembleStatusMap.values.filter { update -> update?.type == EnsembleUpdateStateData.DeviceType.ENCHARGE }
        enchargeUpgradeStatus = if (enchargeDeviceList.isEmpty()) {
            EnsembleUpdateStateData.EnsembleStatus.NOT_YET_STARTED
        } else if (enchargeDeviceList.any { it?.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING }) {
            EnsembleUpdateStateData.EnsembleStatus.UPGRADING
        } else if (enchargeDeviceList.all { it?.isUptoDate == true }) {
            EnsembleUpdateStateData.EnsembleStatus.FINISHED_OK
        } else if (enchargeDeviceList.any { it?.isUptoDate == false }) {
            EnsembleUpdateStateData.EnsembleStatus.NOT_YET_STARTED
        } else {
            EnsembleUpdateStateData.EnsembleStatus.NOT_YET_STARTED
        }
        enchargeUpgradeStatus?.value?.let {
            site?.systemId?.let { siteId ->
                PreferencesManager.getInstance(context)
                    ?.setSiteDetailsInPreferences(siteId.toString(), "ENCHARGE_UPDATE_STATUS", it.toLong())
            }
        }
    }

    /**
     * checks if the encharge device is in the pairing status
     * @param serialNumber serial number of the encharge
     * @return true if the device is in pairing status, else false
     * */
    fun isEnchargeInPairingStatus(serialNumber: String): Boolean {
        // True when the serial appears in the pairing list at all, whatever its state. False when
        // pairingStatus or its list is null.
        val index = pairingStatus?.serialNums?.indexOf(
            EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus(serialNum = serialNumber)
        )
        return index != null && index > -1
    }

    fun updateEnvoySummary(serialNumber: String?, summary: EnvoyProductionResponse) {
        // A null serial is a valid key, and a later summary for the same serial replaces the
        // earlier one.
        envoySummery[serialNumber] = summary
    }

    fun isApModeConnected(): Boolean {
        return apModeEnvoySN != "NA"
    }

    fun getConnectedEnvoySerial(): String? {
        return envoyInfo?.device?.serialNumber
    }

    /**
     * A missing stage counts as 0. For example, stage 2 gives false and stage 3 gives true.
     */
    fun isEnvoyReportingStage(): Boolean {
        val stage = site?.stage ?: 0
        return stage >= 3
    }
    var cellModemCheck: Int = 1
    var envoyNetworkSSID: String? = "NA"
    var envoySNOverWIFI: String = "NA"

    var envoyIPOverWIFI: String? = null

     var envoySecurityVersion: String? = null

    var zigbeeStatus: ZigbeeStatus? = null

    /**
     * A LinkedHashMap, so entries iterate in the order they were scanned.
     */
    var scannedMicrosIQ7GMap: MutableMap<String, Boolean> = LinkedHashMap<String, Boolean>()

    var isNonDalvazaPvEnabledEMEA: Boolean? = false
    var cellModemType: CellModemType? = CellModemType.CELL_MODEM_OLD
    /**
     * Used by destroySelf to return the modem type to its starting value.
     */
    fun resetCellModemType() {
        cellModemType = CellModemType.CELL_MODEM_OLD
    }

    var essInProgressDetails: Pair<Boolean, String> = Pair(false, "")

    companion object {
        // Created on first access by a lazy delegate, whose default mode synchronises that first
        // creation. destroySelf resets this same object rather than replacing it.
        @get:JvmName("instance")
        val instance: SiteDataManager by lazy { SiteDataManager() }

        /** The shared instance, under the name the callers use. */
        @JvmStatic
        fun getInstance(): SiteDataManager = instance

        // site is nulled first, so the setters that follow, including those inside
        // disconnectEnvoy, log and return without touching site data. envoyInventory, the tariff
        // fields and the other properties not listed keep their values.
        fun destroySelf() {
            instance.apply {
                site = null
                siteStatus = null
                ensembleDeviceStatus = null
                nonEnsembleDeviceStatus = null
                envoySummery.clear()
                disconnectEnvoy()
                apiRequestCallList.clear()
                storageConfig = null
                envoyTariffRequest = null
                apiRequestCallList.clear()
                showManualOverrideInstructions = false
                apModeEnvoySN = "NA"
                siteId = null
                der3 = null
                provisionedEnchargesSerialNumbers.clear()
                enchargePowerStatusList = arrayListOf()
                resetCellModemType()
                functionalValidationSyncDone = false
            }
        }
    }

    /**
     * Keys for apiRequestCallList, one per kind of request the site screens track.
     */
    enum class ApiRequest {
        SITE_STATUS,
        ACTIVATION,
        DEVICE_STATUS,
        MI_SUMMARY,
        ENVOY_SUMMARY,
        ENVOY_INFO,
        HOME_JSON,
        NON_ENSEMBLE_INVENTORY,
        ENSEMBLE_INVENTORY,
        INVERTER_PRODUCTION,
        INVERTER_COMMUNICATION,
        ENVOY_PRODUCTION,
        METERS,
        METER_READINGS,
        ENSEMBLE_PAIRING_STATUS
    }
}
