/*
 * Connects the site-configuration screens to ObteRenRepo. Most methods pass the application
 * context to a repository call, and the screens observe the holders that the repository exposes
 * and this class re-exposes. fetchEnvoyData is the main chained flow: once envoy data arrive it
 * may request the status, and then either runs the ensemble pairing check, or fetches the tariff
 * and goes on to a meter reload or the pairing check. The pairing result lands only in
 * isSolrovoReady. The operation mode, SOC range and time window live in local state flows and are
 * never sent to the repository from here.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponse
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus
import com.dalvaza.installer.model.data.ObteRenEnvoyStatusPost
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.SkipMeterCheck
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.LiveStatusFunctionalTestUtil
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.meter.MeterConfigViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import timber.log.Timber

class ObteRenViewModel(application: Application) :
    MeterConfigViewModel<ObteRenRepo>(application, ObteRenRepo()) {

    /**
     * The same object as repository, made public so callers can reach repository methods that this
     * class does not wrap.
     */
    val obteRenRepo = repository
    /**
     * Each of these properties copies the repository's reference once, at construction.
     * Reassigning one of them later changes only this view model's copy, and the repository keeps
     * its own.
     */
    private val currentMeter = repository.currentMeter
    val currentMeterReading = repository.currentMeterReading
    val phasePowers = repository.phasePowers
    private var selectedPhase = repository.selectedPhase
    @JvmField var areMetersEnabled = repository.areMetersEnabled
    /**
     * A private set stops outside code from swapping the reference, but the value inside the
     * holder can still be set, as fetchEnsemblePairingStatus does with isSolrovoReady.
     */
    var deviceUpdated = repository.deviceUpdated
        private set
    @JvmField var obteRenStatus = repository.obteRenStatus
    var isSolrovoReady = repository.isSolrovoReady
        private set
    var obteRenLoading = repository.obteRenLoading
        private set
    var isSolrovoLatestVersion = repository.isSolrovoLatestVersion
        private set
    var obteRenConfigurationStatus = repository.obteRenConfigurationStatus
        private set
    var obteRenConfigurationRevertStatus = repository.obteRenConfigurationRevertStatus
        private set
    var isSolrovoUpgradeInProgress = repository.isSolrovoUpgradeInProgress
        private set
    var quaviLioUpdated = repository.quaviLioUpdated
        private set
    var obteRenStatusPowerProduction = repository.obteRenStatusPowerProduction
        private set
    var isSolrovoHasMinimumVersion = repository.isSolrovoHasMinimumVersion
        private set
    var stopGetStatusTimer = repository.stopGetStatusTimer
        private set
    var showObteRenErrorWarning = repository.showObteRenErrorWarning
        private set
    var dismissObteRenValidationScreen = repository.dismissObteRenValidationScreen
        private set

    /// ObteRen variables ///
    // Force On(Default)
    private var _selectedMode = MutableStateFlow(ObteRenOperationMode.FORCE_ON)
    /**
     * Only setOperationMode writes the backing flow. Collectors get a read-only view that starts
     * at FORCE_ON.
     */
    val selectedMode: StateFlow<ObteRenOperationMode> = _selectedMode.asStateFlow()
    // Datatype is Pair, first is for socLow and second is for socHigh and default value is 30 and 40
    private var _soc = MutableStateFlow(Pair(30, 40))
    val soc: StateFlow<Pair<Int, Int>> = _soc.asStateFlow()
    // Datatype is Pair, first is for startTime and second is for endTime and default value is 32400 and 57600
    private var _time = MutableStateFlow(Pair(32400, 57600))
    val time: StateFlow<Pair<Int, Int>> = _time.asStateFlow()

    fun createOrUpdateObteRenLocally(
        context: Context, obteRen: ObteRenConfigDataResponse, offline: Boolean
    ) {
        obteRenRepo.createOrUpdateObteRenLocally(context, obteRen, offline)
    }

    /**
     * Because the work is launched in viewModelScope, it is cancelled when the view model is
     * cleared.
     */
    fun fetchEnsemblePairingStatus(
        currentEnvoySerialNumber: String,
        callCompleteListener: CallCompleteListener<EnsembleDevicesProvisionStatus>? = null
    ) {
        viewModelScope.launch {
            // The listener is called on success and on failure alike, so a caller waiting on it
            // always gets a result. On failure the error is recorded with ErrorShow.NONE, and the
            // Solrovo is treated as not ready.
            obteRenRepo.fetchEnsemblePairingStatus(application) { isSuccess, status ->
                if (isSuccess) {
                    // The parser gets the shared systemData, the raw status, the serial and a null
                    // fourth argument. Only isSolrovoReady is kept from its result.
                    val pairingStatus = LiveStatusFunctionalTestUtil.parseEnsemblePairingResponse(
                        systemData, status, currentEnvoySerialNumber, null
                    )
                    isSolrovoReady.value = pairingStatus.isSolrovoReady
                } else {
                    obteRenRepo.setError(
                        getApplication<ITKApplication>().getString(R.string.FT_ensemble_status_failure),
                        Exception(status.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY
                    )
                    isSolrovoReady.value = false
                }
                callCompleteListener?.onComplete(isSuccess, status)
            }
        }
    }

    /**
     * Example: isValidation = true alone shows the fetching-details message, fetches the tariff on
     * success, and then reaches startConfigurationInValidation. Adding isRefresh = true switches
     * the message to the plain loading text and ends in getMeters(true, true, false) instead.
     */
    fun fetchEnvoyData(
        isValidation: Boolean = false, getStatus: Boolean = false, checkSolrovoState: Boolean = false, isRefresh: Boolean = false
    ) {
        Timber.i("Fetching envoy data")
        // Only one loading message is shown. Refresh wins over validation, and validation wins
        // over the Solrovo check. If none of the three flags is set, no loader is started here.
        if (isRefresh) {
            setObteRenLoading((application as ITKApplication).getString(R.string.loading))
        } else if (isValidation) {
            setObteRenLoading((application as ITKApplication).getString(R.string.dry_contact_fetching_details))
        } else if (checkSolrovoState) {
            setObteRenLoading((application as ITKApplication).getString(R.string.loading))
        }
        obteRenRepo.fetchEnvoyData(application, object : SelroBexBaseRepo.StatusListener{
            override fun onComplete(isSuccess: Boolean) {
                if(isSuccess)
                {
                    // Status is never requested during validation, even when getStatus is true.
                    if (getStatus && (!isValidation)) {
                        fetchObteRenStatus()
                    }
                    // The Solrovo check takes precedence over validation, so when both flags are
                    // set the tariff request and the validation flow are skipped.
                    if(checkSolrovoState)
                    {
                        fetchEnsemblePairingStatus(currentEnvoySerialNumber.value.toString())
                    }
                    else if(isValidation)
                    {
                        // The callback ignores both of its arguments, so validation goes on
                        // whether the tariff request succeeded or failed.
                        obteRenRepo.getEnvoyTariff(application) { _, _ ->
                            fetchEnvoyDataForValidation(isRefresh)
                        }
                    }
                }
                else
                {
                    // On failure setObteRenLoading is called with no message, and none of the
                    // follow-up requests are made.
                    obteRenRepo.setObteRenLoading()
                }

            }

        }, false)
    }

    /**
     * A refresh reloads the meters with a loader and without readings. Otherwise validation goes
     * on to the Solrovo pairing check.
     */
    fun fetchEnvoyDataForValidation(isRefresh: Boolean) {
        if(isRefresh)
        {
            getMeters(true, true, false)
        }
        else
        {
            startConfigurationInValidation()
        }

    }

    fun getObteRenList(
        system: EnSystem?,
        configData: ObteRenConfigData?,
        obteRenUtil: ObteRenUtils,
        obteRenObject: ObteRenConfigDataResponse.ObteRenConfigDataResponseItem
    ): ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem> {
        // A pure pass-through. The list is built by the repository from the system, the config
        // data and the given item.
        return obteRenRepo.getObteRenList(system, configData, obteRenUtil, obteRenObject)
    }

    /**
     * Returns the same holder as the public obteRenStatus field.
     */
    fun getObteRenStatus(): MutableLiveData<ArrayList<ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse>> {
        return obteRenStatus
    }

    /**
     * Each item is turned into an envoy config, in list order. Example: three items give a
     * response with three configs. An empty list gives a response with an empty list, and a null
     * list gives null.
     */
    fun getEventParamForObteRen(obteRenList:
        ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>?
    ): ObteRenEnvoyGetResponse? {

        obteRenList?.let {dryList ->
            val list = ArrayList<ObteRenEnvoyGetResponse.ObteRenConfigResponse>()
            dryList.forEach {
                list.add(ObteRenUtils.getObteRenConfigFromSystemObteRen(it).obteRenConfigs)
            }
            return ObteRenEnvoyGetResponse(list)
        }
        return null
    }

    fun getQuaviLioDetails(system: EnSystem) {
        obteRenRepo.getQuaviLioDetails(application, system.systemId)
    }

    /**
     * Example: IQ8 PVs with one R2 Solrovo and a null encharges list gives a count of 0, so the
     * result is true. The same system with two Encharges returns false. A null system returns
     * false.
     */
    fun isSunlightBackupSystem(context: Context, system: EnSystem?): Boolean {
        val isIq8Systems = system?.hasIQ8Pvs(context) == true
        val isSolrovoR2Systems = system?.solroVo?.any { it.isSolrovoR2(context) } == true
        // An R2 Solrovo also counts here, so a system with either R2 or R3 passes this check.
        val isSolrovoR3Systems = isSolrovoR2Systems || system?.hasAnySolrovoR3(context) == true
        var checkSolrovoNotInSystem = 0
        // Encharges are counted only when an Solrovo is present. The result is true only for IQ8
        // PVs with such an Solrovo and no Encharge at all.
        if (isSolrovoR3Systems) {
            checkSolrovoNotInSystem = system?.encharges?.size ?: 0
        }
        return isIq8Systems && isSolrovoR3Systems && checkSolrovoNotInSystem <= 0
    }

    /**
     * The list is passed under the named argument obteRenData.
     */
    fun revertObteRenStatusOverride(obteRenList: ArrayList<ObteRenConfigData>) {
        obteRenRepo.revertObteRenStatusOverride(application, obteRenData = obteRenList)
    }

    fun sendObteRenConfigData(
        sysId: Long?,
        obteRenConfigData: java.util.ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>
    ) {
        // Sends the whole list in one repository call, unlike setObteRenConfigSerially, which
        // sends the items one by one from a background scope.
        obteRenRepo.sendObteRenConfig(application, sysId, obteRenConfigData)
    }

    fun sendObteRenConfigToEnvoy(
        context: Context,
        obteRen: ObteRenConfigDataResponse.ObteRenConfigDataResponseItem,
        callCompleteListener: CallCompleteListener<ResponseBody>?
    ) {
        // Takes the caller's context rather than the application, and hands the listener straight
        // on, so the caller learns the outcome.
        obteRenRepo.sendObteRenConfigToEnvoy(context, obteRen, callCompleteListener)
    }

    fun sendObteRenStatusToEnvoy(obteRenStatus: ObteRenEnvoyStatusPost, shouldClearStatus: Boolean) {
        obteRenRepo.sendObteRenStatusToEnvoy(application, obteRenStatus, shouldClearStatus)
    }

    fun setObteRenStatusSerially(obteRenList: ArrayList<ObteRenConfigData>) {
        obteRenRepo.closeObteRenStatusSerially(0, application, obteRenList)
    }

    fun setObteRenTimes(system: EnSystem?, obteRenResponse: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>) {
        obteRenRepo.setObteRenTimes(system, obteRenResponse)
    }

    fun setOperationMode(operationMode: ObteRenOperationMode) {
        // Replaces the mode, and collectors of selectedMode receive the new value.
        _selectedMode.value = operationMode
    }

    fun fetchObteRenStatus() {
        // Nothing is returned. The request goes out with the application context only.
        obteRenRepo.getObteRenStatus(application)
    }

    /**
     * A null listener is passed, so nothing is told when this pairing check completes. The result
     * shows up only through isSolrovoReady.
     */
    private fun startConfigurationInValidation() {
        fetchEnsemblePairingStatus(currentEnvoySerialNumber.value.toString(), null)
    }

    fun checkSolrovoLatestVersion() {
        // Despite the name, this starts the repository's firmware version request and returns
        // nothing.
        obteRenRepo.getSolrovoFirmwareVersion(application)
    }

    fun checkSolrovoMinimumVersion() {
        obteRenRepo.checkSolrovoMinimumVersion(application)
    }

    fun checkSolrovoUpgradeState() {
        // A null listener is passed, so the result shows up only through the repository's holders,
        // such as isSolrovoUpgradeInProgress.
        obteRenRepo.checkSolrovoUpgradeState(application, null)
    }

    fun fetchObteRenConfigData(sysId: Long?) {
        obteRenRepo.fetchObteRenConfig(application, sysId)
    }

    /**
     * Returns the same holder as the areMetersEnabled field.
     */
    fun getAreMetersEnabled() : MutableLiveData<SkipMeterCheck> {
        return areMetersEnabled
    }

    fun getMeters(isRefresh: Boolean, showLoader: Boolean, shouldGetReading: Boolean) {
        // fetchEnvoyDataForValidation calls this with a refresh and a loader, but without
        // readings.
        obteRenRepo.getMeter(application, isRefresh, showLoader, shouldGetReading)
    }

    fun getReadings(isRefresh: Boolean, showLoader: Boolean) {
        obteRenRepo.getReadings(application, isRefresh, showLoader)

    }

    fun getScheduleModeVisibility(context: Context?, system: EnSystem?): Boolean {
        // Delegates entirely to SystemUtils, and both arguments may be null.
        return SystemUtils.getScheduleModeVisibility(context, system)
    }

    fun setObteRenConfigSerially(obteRenList: java.util.ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>?) {
        // A null list does nothing.
        obteRenList?.let {
            // The scope is a new CoroutineScope on Dispatchers.IO rather than viewModelScope. The
            // work is therefore not cancelled when the view model is cleared, and this method
            // returns before any item is sent.
            CoroutineScope(Dispatchers.IO).launch {
                obteRenRepo.sendObteRenConfigSerially(0, application, obteRenList)
            }
        }
    }

    /**
     * With no argument the message defaults to null, matching the bare repository call on the
     * failure path of fetchEnvoyData.
     */
    fun setObteRenLoading(message: String? = null) {
        obteRenRepo.setObteRenLoading(message)
    }

    fun setEnvoysList(envoy: List<Envoy>?) {
        // The list, which may be null, is handed to the repository unchanged.
        obteRenRepo.setEnvoys(envoy)
    }

    fun setSoc(socLow: Int, socHigh: Int) {
        // Stores the pair as given, low first, and replaces the 30 and 40 defaults.
        _soc.value = Pair(socLow, socHigh)
    }

    fun setTime(startTime: Int, endTime: Int) {
        // Stores the pair as given, start first. Collectors of time see the new pair at once.
        _time.value = Pair(startTime, endTime)
    }
}
