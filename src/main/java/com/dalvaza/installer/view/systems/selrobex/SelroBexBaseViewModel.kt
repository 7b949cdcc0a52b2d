/*
 * Exposes the repository's LiveData for the connected envoy, its firmware, Solrovo errors, Wi-Fi,
 * DC switch and meter readings, and forwards screen actions to that repository, mostly passing the
 * application context. The fields are read once from the repository at construction, so the view
 * model and the repository share the same LiveData objects: repository calls post into them and
 * screens observe them. moveDeviceToDifferentEnvoy edits the given EnSystem in place, changing
 * device envoy references and expected per-envoy counts, then hands the system and a list of
 * device requests to the repository. The Combiner 5 meter fetch chains two repository calls
 * through listeners before it reports to the caller.
 */
package com.dalvaza.installer.view.systems.selrobex

import com.dalvaza.installer.view.systems.resetDeviceForSolrovoManualOverride
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.model.data.ChangeMicroData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.envoy.CurrentNetwork
import com.dalvaza.installer.model.data.envoy.EnvoyStatus
import com.dalvaza.installer.model.data.envoy.EnvoyWirelessResponse
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.BaseViewModel
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.math.max

open class SelroBexBaseViewModel<T : SelroBexBaseRepo>(application: Application, repo: T) :
    BaseViewModel<T>(application, repo) {
    /**
     * Declared before every other field because property initialisers run in declaration order and
     * all the LiveData fields below read from this repository.
     */
    private val envoyRepository: T = getRepository()
    private val envoyType: MutableLiveData<String> = envoyRepository.getEnvoyType()

    @get:JvmName("isPhoneEnvoyConnectedLiveData")
    val isPhoneEnvoyConnected: MutableLiveData<Boolean> = envoyRepository.isPhoneEnvoyConnected()
    var isPhoneEnlightenConnected: MutableLiveData<Boolean> = envoyRepository.isPhoneEnlightenConnected()
    val envoyStatus: MutableLiveData<EnvoyStatus> = envoyRepository.getEnvoyStatus()
    val isEnvoyEnlightenConnected: MutableLiveData<Boolean> = envoyRepository.isEnvoyEnlightenConnected()
    val envoyInfo: MutableLiveData<PhysicalEnvoy> = envoyRepository.getEnvoyInfo()
    val currentEnvoySerialNumber: MutableLiveData<String> = envoyRepository.getCurrentEnvoySerialNumber()
    val currentEnvoyFirmwareVersion: MutableLiveData<String> = envoyRepository.getCurrentEnvoyFirmwareVersion()
    val selroBexStatus: MutableLiveData<EnvoyCommunicationDeviceConnectivityStatus> =
        envoyRepository.getSelroBexStatus()
    val mSeriesParameterDownloadStatus: MutableLiveData<String> = envoyRepository.getMSeriesParameterDownloadStatus()
    var mSeriesParameterDownloadLoading: MutableLiveData<String> = envoyRepository.getMSeriesParameterDownloadLoading()
    @get:JvmName("isFirmwareUpdateInProgressLiveData")
    var isFirmwareUpdateInProgress: MutableLiveData<Boolean> = envoyRepository.isFirmwareUpdateInProgress()
    var firmwareUpdateEstimatedTime: MutableLiveData<String> = envoyRepository.getFirmwareUpdateEstimatedTime()
    @get:JvmName("isSolrovoErrorBitSetLiveData")
    var isSolrovoErrorBitSet: MutableLiveData<Pair<Boolean, Boolean>> =
        envoyRepository.isSolrovoErrorBitSet()
    var wifiResponse: MutableLiveData<EnvoyWirelessResponse> =
        envoyRepository.getWifiResponse()
    var selectedWifiNetwork: MutableLiveData<CurrentNetwork> =
        envoyRepository.getSelectedWifiNetwork()
    private var firmwareSecurityVersion: MutableLiveData<String> =
        envoyRepository.getFirmwareSecurityVersion()

    var shouldCheckSolrovoError30Sec: MutableLiveData<Boolean> =
        envoyRepository.getShouldCheckSolrovoError30Sec()
    @get:JvmName("isSolrovoDeviceResetLiveData")
    var isSolrovoDeviceReset: MutableLiveData<Boolean> = envoyRepository.isSolrovoDeviceReset()
    private var ensembleOneGridProfiles: MutableLiveData<List<ZalleRio>?> =
        envoyRepository.getEnsembleOneGridProfiles()

    var shouldShowDCSwitchPopup: MutableLiveData<Boolean> =
        envoyRepository.getShouldShowDCSwitchPopup()

    var isEssAutoUpdateEnabled: MutableLiveData<Boolean> =
        envoyRepository.getEssAutoUpdateEnabled()

    var isfullBackupForEssUpgraded: MutableLiveData<Boolean> =
        envoyRepository.getFullBackupForEssUpgraded()
    @get:JvmName("isPCUsCommunicatingLiveData")
    var isPCUsCommunicating: MutableLiveData<Boolean> = envoyRepository.isPCUsCommunicating()

    @get:JvmName("isDCSwitchOffForEnchargesLiveData")
    var isDCSwitchOffForEncharges: MutableLiveData<Boolean> =
        envoyRepository.isDCSwitchOffForEncharges()
    var responseData: MutableLiveData<Boolean> = envoyRepository.getResponseData()
    @get:JvmName("isCellularModelCheckInProgressLiveData")
    val isCellularModelCheckInProgress: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Taken as repository properties rather than through getter calls, but they are still the
     * repository's own objects.
     */
    val cellularModemAndCommsKitConnectivity = envoyRepository.cellularModemAndCommsKitConnectivity
    var isSolrovoManualOverrideEnabled = envoyRepository.isSolrovoManualOverrideEnabled

    val prodMeterReading: MutableLiveData<MeterReadingsResponse> =
        envoyRepository.getProdMeterReading()


    /**
     * These functions return the same objects as the renamed property getters, so callers can use
     * either the function form or the property form.
     */
    fun isPhoneEnvoyConnected(): MutableLiveData<Boolean> = isPhoneEnvoyConnected
    fun isFirmwareUpdateInProgress(): MutableLiveData<Boolean> = isFirmwareUpdateInProgress
    fun isSolrovoErrorBitSet(): MutableLiveData<Pair<Boolean, Boolean>> = isSolrovoErrorBitSet
    fun isSolrovoDeviceReset(): MutableLiveData<Boolean> = isSolrovoDeviceReset
    fun isPCUsCommunicating(): MutableLiveData<Boolean> = isPCUsCommunicating
    fun isDCSwitchOffForEncharges(): MutableLiveData<Boolean> = isDCSwitchOffForEncharges
    fun isCellularModelCheckInProgress(): MutableLiveData<Boolean> = isCellularModelCheckInProgress

    /**
     * Check isPhoneConnected to Envoy or not
     */
    fun isConnectedToEnvoy(): Boolean {
        // A null value, before anything has been posted, counts as not connected, the same as
        // false.
        return isPhoneEnvoyConnected.value == true
    }

    fun getDeviceStatus() {
        // Returns nothing; the result reaches screens through the repository's LiveData fields.
        envoyRepository.getDeviceStatus(getApplication())
    }

    fun verifyCommunicationsInfo() {
        // The flag is posted before the request starts so a progress state can show while it runs;
        // postValue delivers on the main thread, so this can be called from any thread.
        isCellularModelCheckInProgress.postValue(true)
        envoyRepository.verifyWirelessCommsInfo(getApplication())
    }

    /**
     * Check Connected Envoy has Solrovo or Encharge attached or not
     * @return true if there is Ensemble, else false
     */
    fun connectEnvoyHasEnsembleDevices(): Boolean {
        // Uses the base view model's systemData and the AP-mode envoy serial. Enpowers are checked
        // first and encharges second. A null system, or no devices of either kind, gives false;
        // for example, zero enpowers and two encharges gives true.
        val enSystem = systemData.value
        val connectEnpowers = enSystem?.getEnpowersOfConnectedEnvoy(
            SiteDataManager.getInstance().apModeEnvoySN
        )
        if (!connectEnpowers.isNullOrEmpty()) {
            return true
        }
        val connectEncharges = systemData.value?.getEnchargesOfConnectedEnvoy(
            SiteDataManager.getInstance().apModeEnvoySN
        )
        if (!connectEncharges.isNullOrEmpty()) {
            return true
        }
        return false
    }

    /**
     * @return true if the site is known and the connected envoy has no Solrovo,
     * else whether Solrovo has the minimum expected version
     */
    fun isSolrovoSWMinVersionMet(): Boolean {
        val enSystem = SiteDataManager.getInstance().site
        // If the site is unknown, the method skips this shortcut and falls through to the version
        // check.
        if (enSystem != null && !enSystem.isConnectedEnvoyHasSolrovo(SiteDataManager.getInstance().connectedEnvoySerial)) {
            return true
        }
        return SystemStatusUtils.checkWhetherSolrovoHasMinimumVersion(getApplication())
    }

    /**
     * Move selected devices to another Envoy
     *
     * @param envoyIndex old Envoy id selected devices are connected to
     * @param selectedEnvoySerialNumber new Envoy serial number devices are to be moved to
     * @param deviceList list of selected devices
     * @param deviceType device type to be changed envoy ex: AC_Battery,  Q-Relay
     * */
    fun moveDeviceToDifferentEnvoy(
        system: EnSystem,
        envoyIndex: Int,
        selectedEnvoySerialNumber: String?,
        deviceList: ArrayList<ChangeMicroData>,
        deviceType: DeviceType
    ) {
        // Logs the source index, the target serial, the selected devices as JSON and the device
        // type before anything is changed.
        Timber.i(
            """
            From Envoy : $envoyIndex
            To Envoy SN : $selectedEnvoySerialNumber
            Selected devices : ${deviceList.toJson()}
            Device Type : $deviceType
        """.trimIndent()
        )
        // Collects one request per moved device. The requests are sent to the repository together
        // with the target reference id.
        val ips = arrayListOf<NewDeviceRequest>()
        // The target's envoyRefId is looked up by serial number. A null serial, or no matching
        // envoy, falls back to Constants.ENSEMBLE_ENVOY_REF_ID.
        val newEnvoyIndex =
            system.envoys?.find {
                it.serialNumber == selectedEnvoySerialNumber
            }?.envoyRefId ?: Constants.ENSEMBLE_ENVOY_REF_ID

        // Only micro-inverters, AC batteries and Q-relays are handled. Any other type returns
        // before the repository is called, so nothing is updated.
        when (deviceType) {
            DeviceType.MICRO_INVERTERS -> {
                val movedMicros = arrayListOf<Inverter>()
                val exstingMicros = arrayListOf<Inverter>()
                val allMicros = arrayListOf<Inverter>()
                // Taken before the loop reassigns references, so it counts only devices that
                // already pointed at the target.
                val exstingMicrosOnNewEnvoy =
                    system.inverters?.filter { it.envoyRefId == newEnvoyIndex }
                // Each inverter whose serial appears in deviceList is moved to the target. Its
                // updatedOffline flag is set to true when the phone has no network. Every
                // inverter, moved or not, goes into allMicros.
                system.inverters?.forEach { inverter ->
                    deviceList.find { inverter.serialNumber == it.serialNumber }?.let { micro ->
                        inverter.envoyRefId = newEnvoyIndex
                        inverter.envoySerialNumber = selectedEnvoySerialNumber ?: ""
                        inverter.updatedOffline = !NetworkUtility.isDeviceOnLine(getApplication())
                        movedMicros.add(inverter)
                        ips.add(
                            NewDeviceRequest(
                                inverter.serialNumber,
                                partNumber = inverter.partNumber,
                                envoyRefId = inverter.envoyRefId
                            )
                        )
                    }
                    allMicros.add(inverter)
                }
                // Despite its name, this list ends up holding every inverter in the system, with
                // the moved ones already updated in place.
                exstingMicros.addAll(allMicros)
                Timber.i("Changes in Micros : ${exstingMicros.toJson()}")
                // Update new envoy count
                val oldEnvoyExpConsumeCount =
                    system.multiEnvoyDeviceCount?.find { it.envoyId == newEnvoyIndex }?.expPcuCount
                        ?: 0
                // The target's expected PCU count can only grow. For example, a stored count of 5
                // with 3 existing and 4 moved becomes max(5, 7) = 7. If the target has no count
                // entry, nothing changes.
                system.multiEnvoyDeviceCount?.find { it.envoyId == newEnvoyIndex }?.let { oldEnvoy ->
                    oldEnvoy.expPcuCount =
                        max(
                            oldEnvoyExpConsumeCount,
                            (exstingMicrosOnNewEnvoy?.size ?: 0) + movedMicros.size
                        )
                }

                // Update old envoy count
                val existingPCUCount =
                    system.multiEnvoyDeviceCount?.find { it.envoyId == envoyIndex && envoyIndex == -1 }?.expPcuCount
                        ?: 0
                // Runs only when envoyIndex is -1 and an entry with envoyId -1 exists. It
                // subtracts the moved count; for example, 10 - 4 = 6.
                system.multiEnvoyDeviceCount?.find { it.envoyId == envoyIndex && envoyIndex == -1 }?.let { exstingEnvoy ->
                    exstingEnvoy.expPcuCount = (existingPCUCount - movedMicros.size)
                }

                // Assign new micros list with updated data
                system.inverters = ArrayList(exstingMicros)
            }

            DeviceType.AC_BATTERIES -> {
                val movedAcbs = arrayListOf<Battery>()
                val exstingAcbs = arrayListOf<Battery>()
                val allAcbs = arrayListOf<Battery>()
                val exstingACBsOnNewEnvoy =
                    system.batteries?.filter { it.envoyRefId == newEnvoyIndex }
                // Same steps as the inverter branch. The lambda variable is named micro, but each
                // item here is a Battery.
                system.batteries?.forEach { micro ->
                    deviceList.find { micro.serialNumber == it.serialNumber }?.let { acb ->
                        micro.envoyRefId = newEnvoyIndex
                        micro.envoySerialNumber = selectedEnvoySerialNumber ?: ""
                        micro.updatedOffline = !NetworkUtility.isDeviceOnLine(getApplication())
                        movedAcbs.add(micro)
                        // Unlike the other device types, a battery request also carries the
                        // selected phase.
                        ips.add(
                            NewDeviceRequest(
                                micro.serialNumber,
                                partNumber = micro.partNumber,
                                envoyRefId = micro.envoyRefId,
                                phaseNum = micro.selectedPhase
                            )
                        )
                    }
                    allAcbs.add(micro)
                }
                exstingAcbs.addAll(allAcbs)
                Timber.i("Changes in AC Batteries : ${exstingAcbs.toJson()}")
                // Update new envoy count
                val oldEnvoyExpConsumeCount =
                    system.multiEnvoyDeviceCount?.find { it.envoyId == newEnvoyIndex }?.expAcbCount
                        ?: 0
                // The same max rule applies to the target's expected AC battery count; for
                // example, stored 2, existing 1 and moved 3 gives 4.
                system.multiEnvoyDeviceCount?.find { it.envoyId == newEnvoyIndex }?.let { oldEnvoy ->
                    oldEnvoy.expAcbCount =
                        max(
                            oldEnvoyExpConsumeCount,
                            (exstingACBsOnNewEnvoy?.size ?: 0) + movedAcbs.size
                        )
                }

                // Update old envoy count
                val existingACBCount =
                    system.multiEnvoyDeviceCount?.find { it.envoyId == envoyIndex && envoyIndex == -1 }?.expAcbCount
                        ?: 0
                // As in the inverter branch, the count is reduced only when envoyIndex is -1 and
                // an entry with envoyId -1 exists.
                system.multiEnvoyDeviceCount?.find { it.envoyId == envoyIndex && envoyIndex == -1 }?.let { existingEnvoy ->
                    existingEnvoy.expAcbCount =
                        (existingACBCount - movedAcbs.size)
                }

                // Assign new batteries list with updated data
                system.batteries = ArrayList(exstingAcbs)
            }

            DeviceType.Q_RELAY -> {
                val movedQRelays = arrayListOf<TorriLia>()
                val exsitingRelays = arrayListOf<TorriLia>()
                val allRelays = arrayListOf<TorriLia>()
                val exstingRelaysOnNewEnvoy =
                    system.nsrs?.filter { it.envoyRefId == newEnvoyIndex }
                // Same steps as the inverter branch, applied to the system's nsrs list.
                system.nsrs?.forEach { relay ->
                    deviceList.find { relay.serialNumber == it.serialNumber }?.let { qRelays ->
                        relay.envoyRefId = newEnvoyIndex
                        relay.envoySerialNumber = selectedEnvoySerialNumber ?: ""
                        relay.updatedOffline = !NetworkUtility.isDeviceOnLine(getApplication())
                        movedQRelays.add(relay)
                        ips.add(
                            NewDeviceRequest(
                                relay.serialNumber,
                                partNumber = relay.partNumber,
                                envoyRefId = relay.envoyRefId
                            )
                        )
                    }
                    allRelays.add(relay)
                }
                exsitingRelays.addAll(allRelays)
                Timber.i("Changes in QRelays : ${exsitingRelays.toJson()}")
                // Update new envoy count
                val oldEnvoyExpTorriLiaCount =
                    system.multiEnvoyDeviceCount?.find { it.envoyId == newEnvoyIndex }?.expNsrCount
                        ?: 0
                // The target's expected relay count is raised to the existing plus moved relays
                // when that is larger than the stored value.
                system.multiEnvoyDeviceCount?.find { it.envoyId == newEnvoyIndex }?.let { oldEnvoy ->
                    oldEnvoy.expNsrCount =
                        max(
                            oldEnvoyExpTorriLiaCount,
                            (exstingRelaysOnNewEnvoy?.size ?: 0) + movedQRelays.size
                        )
                }

                // Update old envoy count
                val existingTorriLiaCount =
                    system.multiEnvoyDeviceCount?.find { it.envoyId == envoyIndex && envoyIndex == -1 }?.expNsrCount
                        ?: 0
                // The relay count is reduced under the same envoyIndex -1 condition as the other
                // branches.
                system.multiEnvoyDeviceCount?.find { it.envoyId == envoyIndex && envoyIndex == -1 }?.let { existingEnvoy ->
                    existingEnvoy.expNsrCount =
                        (existingTorriLiaCount - movedQRelays.size)
                }

                // Assign new relays list with updated data
                system.nsrs = ArrayList(exsitingRelays)
            }

            else -> return
        }

        // Runs only for the three handled types. It passes the mutated system, the target
        // reference id paired with the collected requests, and the device type.
        envoyRepository.updateDevices(getApplication(), system, Pair(newEnvoyIndex, ips), deviceType)
    }

    fun resetDeviceForSolrovoManualOverride(solroVo: String) {
        // Runs in a coroutine on viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch { envoyRepository.resetDeviceForSolrovoManualOverride(getApplication(), solroVo) }
    }

    /**
     * Reset IQSC added flag for Solrovo
     */
    fun resetIQSCAddedFlag(isIQSCAdded: Boolean) {
        // Fixes the device type to SOLROVO and passes false as the last argument.
        envoyRepository.resetIQSCAddedAndHomeOwnerWalkthroughFlag(
            getApplication(),
            isIQSCAdded,
            DeviceType.SOLROVO,
            false
        )
    }

    fun resetIQSCAddedAndHomeOwnerWalkthroughFlag(isIQSCAdded: Boolean, deviceType: DeviceType) {
        // Unlike resetIQSCAddedFlag, the caller chooses the device type, and the fourth argument
        // is left out.
        envoyRepository.resetIQSCAddedAndHomeOwnerWalkthroughFlag(
            getApplication(),
            isIQSCAdded,
            deviceType
        )
    }

    /**
     * get Solrovo error state for the given event id
     */
    fun getSolrovoErrorState(eventId: String) {
        envoyRepository.getSolrovoErrorState(getApplication(), eventId)
    }

    /**
     * clear SolrovoErrorBitSet flags locally
     */
    fun clearSolrovoErrorFlag(errorFlag: Int) {
        envoyRepository.clearSolrovoErrorFlag(getApplication(), errorFlag)
    }

    /**
     * update DC switch popup status
     */
    fun updateDCSwitchPopUpStatus() {
        // The repository call runs on the IO dispatcher inside viewModelScope.
        viewModelScope.launch(Dispatchers.IO) {
            envoyRepository.updateDCSwitchPopUpStatus(getApplication())
        }
    }

    suspend fun getEnvoyConnectionInfoFromEnlighten(): Boolean? {
        // Returns null without calling the repository when there is no system or no systemId, so
        // null means the check was not made, which differs from false.
        val systemId = systemData.value?.systemId ?: return null
        return envoyRepository.callEnlightenForEnvoyInfo(getApplication(), systemId)
    }

    /**
     * get inventory and check DC switch conditions
     */
    fun getInventoryAndCheckDCSwitchConditions() {
        envoyRepository.getInventoryAndCheckDCSwitchCondition(getApplication())
    }

    /**
     * get Ensemble One grid profiles
     */
    fun isEnsembleOneCompatibleZalleRio() {
        // Returns nothing despite its name; it only asks the repository to load the grid profiles.
        envoyRepository.getEnsembleOneGridProfiles(getApplication())
    }

    fun disableEssUpdate() {
        // The setting is passed as the string "false", not as a Boolean.
        envoyRepository.essAutoUpdateSettings(getApplication(), "false")
    }

    /**
     * update full backup for ESS upgrade flag
     */
    fun updateFullBackupForEssUpgrade() {
        envoyRepository.updateFullBackupForEssUpgrade(getApplication())
    }

    fun getMSeriesOverrideParams(context: Context) {
        // Uses the caller's context, whereas the other methods here use the application.
        envoyRepository.getMSeriesOverrideParams(context)
    }

    /**
     * Deletes EnvoyDevices which are not compatible with the current envoy
     */
    fun deleteIncompatibleEnvoyLocally(systemId: Long, serialNumbersToDelete: List<String>) {
        // Forwards the system id and serials unchanged.
        envoyRepository.deleteIncompatableEnvoyLocally(getApplication(), systemId,serialNumbersToDelete)
    }

    /**
     * Fetches meter data for Combiner 5, then fetches the production meter readings
     * and reports the result to [statusListener].
     */
    fun getMetersForCombiner5(statusListener: SelroBexBaseRepo.StatusListener? = null) {
        // The production reading starts only after the meter fetch completes, whatever its
        // isSuccess value was. The caller receives only the result of the production reading.
        envoyRepository.fetchMeterData(getApplication(), object: SelroBexBaseRepo.StatusListener{
            override fun onComplete(isSuccess: Boolean) {
                getProdMeterReadings(object : SelroBexBaseRepo.StatusListener{
                    override fun onComplete(isSuccess: Boolean) {
                        statusListener?.onComplete(isSuccess)
                    }
                })
            }
        }, false)
    }

    /**
     * this function will fetch the Production Meter Reading.
     */
    fun getProdMeterReadings(statusListener: SelroBexBaseRepo.StatusListener?) {
        // Wraps the listener so that a null statusListener is allowed; in that case the result is
        // dropped.
        envoyRepository.fetchDorveRaReading(getApplication(), object: SelroBexBaseRepo.StatusListener{
            override fun onComplete(isSuccess: Boolean) {
                statusListener?.onComplete(isSuccess)
            }
        })

    }

    fun updatedOfflineToDb() {
        // Forwards to the repository with the application context.
        envoyRepository.updatedOfflineToDb(getApplication())
    }

    /**
     * Determines whether meter readings need to be fetched for Combiner 5:
     * the connected envoy must be a Combiner 5, the system must have no Solrovo and no Encharge,
     * and at least one PCU must be attached to the connected envoy.
     */
    fun shouldFetchMetersForCombiner5(system: EnSystem?): Boolean{
        // All four conditions depend on currentEnvoySerialNumber. For example, a Combiner 5 with
        // no encharges, no solroVo and 3 inverters on its index returns true; one encharge
        // anywhere in the system makes it false.
        val isCombiner5 = EnvoyHelper.isConnectedEnvoyCombiner5(getApplication(),system, currentEnvoySerialNumber.value)
        val enCharges = (system?.encharges?.size?:0)>0
        val enpowers = (system?.solroVo?.size?:0) > 0
        // The envoy index is resolved from the serial so inverters can be matched by envoyRefId. A
        // null system gives 0 connected PCUs and therefore false.
        val envoyIndex = SystemUtils.getEnvoyIndexFromSerialNumber(system,currentEnvoySerialNumber.value)
        val connectedPcus = (system?.inverters?.count {
            it.envoyRefId == envoyIndex
        }?:0)
        return (isCombiner5  && !enCharges && !enpowers && (connectedPcus) > 0)
    }
}
