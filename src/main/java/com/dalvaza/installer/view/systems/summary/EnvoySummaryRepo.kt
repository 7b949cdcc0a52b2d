/*
 * Builds an envoy summary report: data is gathered from the connected envoy into an EnvoyReport,
 * and the file is rendered through EnvoyReportHelper once every counted request has reported back.
 * A run starts only from the connection listener in connectToEnvoy, and only while
 * shouldGenerateReport is set. fetchDataFromEnvoy then creates a fresh report and fires a fixed
 * set of requests, plus optional ones chosen from the system data and the stored PCS and PEL
 * settings, raising totalCalls for each optional one. Each request writes its part of the shared
 * report and ends with a completion that increments callCounts and ORs any failure into a flag
 * shared by the run. The last completion builds the file and may show an incomplete-report
 * warning. Callback requests use enqueue, while the coroutine fetches suspend on those callbacks
 * and post their completion back on the main dispatcher.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.utils.SummaryReportWorkManager
import app.summary.listeners.EnvoySummaryCompleteListener
import app.summary.listeners.EnvoySummaryRepoObserver
import app.summary.listeners.SummaryCompleteRouter
import kotlin.jvm.internal.Ref
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.envoy.ZigbeeStatus
import com.dalvaza.installer.integratorgateway.IntegratorGatewayData
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.DynamicTariffHelper
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.AssociatedEnvoySummaryInfo
import com.dalvaza.installer.model.data.BatteryModeEnvoy
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.data.IntegratorGatewaySummaryInfo
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData
import com.dalvaza.installer.model.data.envoy.ConnectionType
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory.Device
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.envoy.EnvoyStatus
import com.dalvaza.installer.model.data.envoy.EnvoyVersionResponse
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Headers
import timber.log.Timber

/**
 * Repository behind the envoy summary screen: holds the report under construction, its progress
 * text and file name as LiveData, and the per-run counters, and reports errors and loading through
 * setError and setLoading.
 */
class EnvoySummaryRepo(
    val context: Context,
    private val dbHelper: DatabaseHelper,
    private val dynamicTariffHelper: DynamicTariffHelper
) : SelroBexBaseRepo() {

    /**
     * The JVM getter is renamed because the property's default getter, getEnvoyReport, would clash
     * with the explicit getEnvoyReport() function below; Java callers can use either. Each run
     * replaces it with a new EnvoyReport, so a reference held from an earlier run stops receiving
     * updates.
     */
    @get:JvmName("envoyReportValue")
    var envoyReport: EnvoyReport? = null
        private set

    fun getEnvoyReport(): EnvoyReport? = envoyReport

    /**
     * Guards fetchDataFromEnvoy against overlapping runs: set when a run starts and cleared in
     * createReport only on the path that hands the file to EnvoyReportHelper, so a run ending with
     * null system data or a null report leaves it set and later starts return early.
     */
    private var apModeSummaryInProgressOrCompleted: Boolean = false

    /**
     * Set by communicateWithEnvoy and consumed by the connection listener in connectToEnvoy, which
     * clears it before starting a run so a second successful connection does not start another
     * one.
     */
    var shouldGenerateReport: Boolean = false

    /**
     * Receives the file name after EnvoyReportHelper.generate is called; the name joins the envoy
     * string resource, the serial number (or "X" when unknown) and the formatted creation time.
     */
    var reportFileName: MutableLiveData<String> = MutableLiveData()
        private set

    /**
     * Completions counted in the current run; each fetchDataFromEnvoy replaces it with a counter
     * starting at zero, and incrementAndGet gives every completion its own count value.
     */
    private var callCounts: AtomicInteger = AtomicInteger()

    /**
     * Completions needed before the report is built: reset to the six fixed calls at the start of
     * each run and raised by one for every optional call, always before that call is made.
     */
    private var totalCalls = 5

    /**
     * Progress text of the work started by createEnlightenSummaryReport, filled by
     * onEnvoyStatusChanged.
     */
    var reportProgress: MutableLiveData<String> = MutableLiveData()
        private set

    /**
     * Called once per finished request. The completion that brings callCounts up to totalCalls
     * builds the file, and every earlier one only updates the loading text. Example with
     * totalCalls 8: the third completion passes 3 and 8 to the loading_summary_report text, and
     * the eighth builds the report, first raising the incomplete warning if isError is true.
     */
    private fun createReport(isError: Boolean) {
        // The test is >=, not ==, so a completion arriving after the count has already reached
        // totalCalls takes the build branch again.
        if (callCounts.incrementAndGet() >= totalCalls) {
            Timber.i("create report : callCounts - $callCounts  totalCalls - $totalCalls isError : $isError")
            if (isError) {
                showError()
            }
            // One Date serves both the file name and createdAt, so the two always agree.
            val date = Date()
            val dateFormat = DateUtils.DateFormat.get("dd MMM yyyy, hh:mm a")
            // Uses "X" in the name when the report has no envoy serial number.
            val fileName =
                "${context.getString(R.string.envoy)}_${envoyReport?.envoy?.device?.serialNumber ?: "X"}_${dateFormat.format(date)}"
            envoyReport?.createdAt = date
            // Nothing is generated when either the system data or the report is null;
            // reportFileName then keeps its old value and the in-progress flag stays set.
            getSystemData().value?.let { system ->
                envoyReport?.let {
                    // The completion lambda ignores both of its arguments and calls setLoading()
                    // with no text to end the loader.
                    EnvoyReportHelper.generate(context, system, fileName, it) { _, _ ->
                        setLoading()
                        Timber.i("Loader Dismissed after Generating Envoy summary report")
                    }
                    // Set as soon as the generate call returns, independent of when its completion
                    // lambda runs.
                    reportFileName.value = fileName
                    // Cleared after generation so that a later request can start a new run in
                    // fetchDataFromEnvoy.
                    apModeSummaryInProgressOrCompleted = false
                }
            }
        } else {
            // Progress path: shows completions so far out of the current totalCalls. Optional
            // calls are added to totalCalls only inside fetchDataFromEnvoy, so the second number
            // is final once that method returns.
            setLoading(context.getString(R.string.loading_summary_report, callCounts.get(), totalCalls))
        }
    }

    /**
     * Starts one report run. Six requests are always made (ESUB, home status, AGF, meters, meter
     * readings and the non-ensemble inventory chain), each with a router sharing one isError flag;
     * up to nine more are added from the system data and stored settings. Example: an ensemble
     * system with encharges and a generator, PCS oversubscription enabled and no other condition
     * met needs 6 + 1 ensemble + 1 generator + 1 PCS data + 1 PCS version = 10 completions before
     * the report is built.
     */
    private fun fetchDataFromEnvoy() {
        // just in case Generate summary report gets re-tried, while already running, return and vice versa
        if (apModeSummaryInProgressOrCompleted) {
            Timber.d("Generate Envoy Summary Report in AP mode already in progress or completed, returning")
            return
        }
        // Be sure to add 1 to totalCalls for every new call that you add
        // (Call count is incremented by 1 for every call completion callback)
        totalCalls = 6
        callCounts = AtomicInteger()
        apModeSummaryInProgressOrCompleted = true
        // Fresh report from the current envoy info; every fetch below writes into it through
        // envoyReport, so it must be assigned before any request is made.
        envoyReport = EnvoyReport(getEnvoyInfo().value)
        setLoading(context.getString(R.string.generating_report))
        // Stored PCS settings for the site's system, read synchronously from the database; null
        // when there is no site or system id, which leaves out both the PCS call and the version
        // call.
        val pcsDetail =
            SiteDataManager.getInstance().site?.systemId?.toString()
                ?.let { dbHelper.pcsSettingDao().getPcsDetail(it) }
        // Stored aggregate PEL settings: the pEL flag decides the aggregate PEL call and, together
        // with the PCS flags, the version call.
        val aggregatePelDetail =
            SiteDataManager.getInstance().site?.systemId?.toString()?.let {
                dbHelper.aggregatePelSettingDao().getAggregatePelDetail(
                    it
                )
            }
        // One mutable flag shared by every router of this run, so a failure reported by any call
        // marks the whole report incomplete.
        val isError = Ref.BooleanRef()
        // Calling API's
        Timber.i("Loader started for create report Api Call")
        // fetch load control kits
        fetchLoadControlDetails()
        // 1.fetchESUBStatus
        fetchESUBStatus(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_ESUB))
        // 2.fetchHome
        fetchHome(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_HOME))
        // 3.fetchAgf
        fetchAgf(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_AGF))
        // 4.fetchMeters
        fetchMeters(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_METERS))
        // 5.fetchMetersReadings
        fetchMetersReadings(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_METERS_READINGS))
        // 6.fetchNonEnsembleInventory
        fetchNonEnsembleInventory(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_NON_ENSEMBLE))
        // Ensemble and EMEA systems may add the ensemble and generator calls, each incrementing
        // totalCalls before its request so the count is complete by the time this method returns.
        if (getSystemData().value?.isEnsembleSystem(context) == true
            || getSystemData().value?.isEmeaSystem(context) == true
        ) {
            val connectedSerialNumber = SiteDataManager.getInstance().connectedEnvoySerial
            // The ensemble call is made when the connected envoy has at least one enpower,
            // encharge or extender; null or empty lists for all three skip it.
            if (!getSystemData().value?.getEnpowersOfConnectedEnvoy(connectedSerialNumber)
                    .isNullOrEmpty()
                || !getSystemData().value?.getEnchargesOfConnectedEnvoy(
                    connectedSerialNumber
                )
                    .isNullOrEmpty() ||
                !getSystemData().value?.getExtendersOfConnectedEnvoy(connectedSerialNumber)
                    .isNullOrEmpty()
            ) {
                totalCalls += 1
                // 7.fetchEnsembleData
                fetchEnsembleData(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_ENSEMBLE))
            }
            // 8.fetchGeneratorData
            if (getSystemData().value?.generators != null && getSystemData().value?.generators?.manufacturer != null) {
                // fetch generator details
                totalCalls += 1
                // kind 14: any kind past the named ones is the generator's
                fetchGeneratorData(SummaryCompleteRouter(isError, this, 14))
            }
        }
        // Any one of the three PCS features being enabled adds the PCS settings call.
        if (pcsDetail?.mainPanelCompatibility?.enabled == true
            || pcsDetail?.pvOversubscription?.enabled == true
            || pcsDetail?.enchargeOversubscription?.enabled == true
        ) {
            // fetch pcs settings details
            totalCalls += 1
            Timber.i("fetching PCS Settings")
            // 9.fetchPcsData
            fetchPcsData(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_PCS_SETTINGS))
        }
        if (aggregatePelDetail?.pelSettings?.pEL == true) {
            // 10.fetchAggregatePelData
            totalCalls += 1
            Timber.i("fetching Aggregate PEL Settings")
            fetchAggregatePelData(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_AGGREGATE))
        }
        if (SystemUtils.isBatteryModeSupported(context, getSystemData().value)) {
            // 11.fetchBatteryModeData
            totalCalls += 1
            Timber.i("Battery Mode: fetchBatteryModeSettings for envoy Summary report Initiating")
            fetchBatteryModeData(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_BATTERY_MODE))
        }
        // The version call depends on the PCS features or aggregate PEL. With only PEL enabled,
        // the run gets both the aggregate PEL call and this one: two extra completions.
        if (pcsDetail?.mainPanelCompatibility?.enabled == true ||
            pcsDetail?.pvOversubscription?.enabled == true
            || pcsDetail?.enchargeOversubscription?.enabled == true
            || aggregatePelDetail?.pelSettings?.pEL == true
        ) {
            // fetch pcs version details
            totalCalls += 1
            Timber.i("fetching pcs version details")
            // 12.fetchVersionDetails
            @Suppress("UNCHECKED_CAST") fetchVersionDetails(context, SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_PCS_VERSION) as CallCompleteListener<EnvoyVersionResponse>)
        }

        // Zigbee status is read only when the system category is not NONE, the connected envoy has
        // extenders and there is no R3 device.
        if (getSystemData().value?.getSystemCategory(context) != SystemCategory.NONE
            && !getSystemData().value?.getExtendersOfConnectedEnvoy(
                SiteDataManager.getInstance().connectedEnvoySerial
            ).isNullOrEmpty()
            && getSystemData().value?.hasAnyR3Device(
                context, getCurrentEnvoySerialNumber().value
            ) != true
        ) {
            // 13.fetchZigbeeStatus
            totalCalls += 1
            fetchZigbeeStatus(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_ZIGBEE))
        }
        if (SystemUtils.shouldAllowPelSummary(context, getSystemData().value)) {
            totalCalls += 1
            // 14.fetchPelSettings
            fetchPelSettings(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_PEL_SETTINGS))
        }
        // The serial checked here comes from the fresh report, so it is null when the envoy info
        // had none.
        if (IntegratorGatewayUtils.isConnectedToIG(
                context,
                getSystemData().value,
                envoyReport?.envoy?.device?.serialNumber
            )
        ) {
            totalCalls += 1
            fetchAssociatedEnvoyData(SummaryCompleteRouter(isError, this, SummaryCompleteRouter.K_ASSOCIATED))
        }
    }

    /**
     * Requests the details of one AGF profile in the default locale's language code. Both the id
     * and the name are required; if either is null, the listener is told of failure at once and no
     * request is sent.
     */
    internal fun fetchAgfDetails(
        selectedProfileId: String?,
        selectedProfileName: String?,
        callCompleteListener: CallCompleteListener<Any?>?
    ) {
        if (selectedProfileId != null && selectedProfileName != null) {
            val language = Locale.getDefault().language
            val apiService: EnvoyApiClientHelper.EnvoyApiClient =
                EnvoyApiClientHelper.getClient(context)!!
            // The request names the profile by its name; the id is only handed to
            // AgfDetailsCallback along with the listener.
            apiService.getAgfProfileDetailsReport(language, selectedProfileName)
                .enqueue(
                    AgfDetailsCallback(
                        callCompleteListener,
                        language,
                        this,
                        selectedProfileName,
                        selectedProfileId
                    )
                )
            return
        }
        callCompleteListener?.onComplete(false, null)
    }

    /**
     * Counted as one call. Completion is reported through AgfProfilesCallback.
     */
    private fun fetchAgf(callCompleteListener: CallCompleteListener<Any?>?) {
        // If getClient returns null, !! throws a NullPointerException here before any completion
        // is reported; every fetch below that uses getClient(context)!! behaves the same way.
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getAgfProfiles()
            .enqueue(AgfProfilesCallback(callCompleteListener, this))
    }

    private fun fetchESUBStatus(callCompleteListener: CallCompleteListener<Any?>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getESUBInfo()
            .enqueue(ESUBStatusCallback(callCompleteListener, this))
    }

    /**
     * Reads the envoy status and fills the report's last report time, connection type and tariff.
     * A successful response always completes with true, even with a null body. An error records an
     * envoy error with ErrorShow.NONE and completes with false.
     */
    private fun fetchHome(listener: CallCompleteListener<Any?>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getStatus().enqueue(object : ApiCallback<EnvoyStatus>() {
            override fun onSuccess(response: EnvoyStatus?, headers: Headers) {
                Timber.i("Envoy status fetched successfully")
                envoyStatus.value = response
                if (envoyStatus.value != null) {
                    envoyReport?.lastReportDate = envoyStatus.value!!.network.lastEnlightenReportTime
                    // Connection type is NONE when no primary interface is named; otherwise it is
                    // whatever findPrimaryInterface yields, null if that returns null.
                    envoyReport?.connectionType = if (TextUtils.isEmpty(envoyStatus.value!!.network.primaryInterface)) ConnectionType.NONE
                        else envoyStatus.value!!.network.findPrimaryInterface()?.connectionType
                    // When dynamic tariff scheduling is supported, the tariff is the system's
                    // tariffImportStructure, falling back to the not-available string when that
                    // value or the system is null; otherwise the status computes it.
                    val tariffValue = if (dynamicTariffHelper.isDtScheduleSupportedByConnectedEnvoy(
                            getSystemData().value
                        )
                    ) getSystemData().value?.let {
                        it.tariffImportStructure ?: context.getString(R.string.itk_not_available)
                    } ?: context.getString(R.string.itk_not_available)
                    else envoyStatus.value!!.getTariff(context)
                    envoyReport?.tariff = tariffValue
                    // This only updates integrator gateway info that fetchAssociatedEnvoyData has
                    // already stored. If that call finishes later, it builds the info itself from
                    // the report fields written just above.
                    envoyReport?.integratorGatewaySummaryInfo?.run {
                        selroBexStatus = envoyReport?.connectionType != ConnectionType.NONE
                        // lastReport gets the formatted time here, while getIntegratorSummaryInfo
                        // uses the raw value's toString, so the text depends on which of the two
                        // calls finished last.
                        lastReport = DateUtils.formatDateTime(
                                this@EnvoySummaryRepo.envoyStatus.value!!.network.lastEnlightenReportTime
                            )
                    }
                }
                listener?.onComplete(true, null)
            }

            override fun onError(
                code: Int, response: Any?, headers: Headers?
            ) {
                Timber.d("fetchHome : Error - $code , $response")
                Timber.i(response.toString())
                setError(
                    context.getString(R.string.unable_to_get_envoy_status),
                    Exception(response.toString()),
                    ErrorShow.NONE,
                    ErrorType.ENVOY
                )
                listener?.onComplete(false, null)
            }
        })
    }

    /**
     * Used only as the first step of the inventory chain, with no router or count of its own.
     */
    private fun fetchInventory(callCompleteListener: CallCompleteListener<Any?>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getInventory()
            .enqueue(InventoryCallback(callCompleteListener, this))
    }

    private fun fetchMeters(callCompleteListener: CallCompleteListener<Any?>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getMeters()
            .enqueue(MetersCallback(callCompleteListener, this))
    }

    private fun fetchMetersReadings(callCompleteListener: CallCompleteListener<Any?>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getMetersReadings()
            .enqueue(MetersReadingsCallback(callCompleteListener, this))
    }

    private fun fetchPelSettings(callCompleteListener: CallCompleteListener<Any?>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getPELSettings()
            .enqueue(PelSettingsCallback(callCompleteListener, this))
    }

    private fun fetchInverters(callCompleteListener: CallCompleteListener<Any?>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getInvertersAgfStatus()
            .enqueue(InvertersCallback(callCompleteListener, this))
    }

    private fun fetchProductionInverters(callCompleteListener: CallCompleteListener<Any?>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getProductionStatus()
            .enqueue(ProductionInvertersCallback(callCompleteListener, this))
    }

    private fun fetchNonDalvazaPvInverters(callCompleteListener: CallCompleteListener<NonDalvazaLanveDexEnvoyData>?) {
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getNonDalvazaLanveDexList()
            .enqueue(NonDalvazaPvInvertersCallback(callCompleteListener, this))
    }

    /**
     * Runs five reads in sequence, each starting in the previous one's callback whatever its
     * outcome: inventory, production, inverter status, micro-inverter phase and, last, the PV
     * inverter list. The success flags travel along through EnvoySummaryCompleteListener and the
     * companion hooks. The single completion passed to callCompleteListener is true only when all
     * five succeeded.
     */
    private fun fetchNonEnsembleInventory(callCompleteListener: CallCompleteListener<Any?>?) {
        fetchInventory { isInventorySuccess, _ ->
            fetchProductionInverters { isProductionSuccess, _ ->
                fetchInverters { isInvertersSuccess, _ ->
                    fetchMicroInverterPhase(
                        EnvoySummaryCompleteListener(
                            this, callCompleteListener, isInventorySuccess, isProductionSuccess, isInvertersSuccess
                        )
                    )
                }
            }
        }
    }

    private fun fetchMicroInverterPhase(callCompleteListener: CallCompleteListener<Any?>?) {
        // When the gating check returns false, the phase read is skipped and counted as a success
        // so the chain goes on.
        if (!IQ8DUtils.isIQ8DABGatingEnabled(context)) {
            callCompleteListener?.onComplete(true, null)
        } else {
            val apiService: EnvoyApiClientHelper.EnvoyApiClient =
                EnvoyApiClientHelper.getClient(context)!!
            apiService.getMicroInverterPhase().enqueue(
                MicroInverterPhaseCallback(
                    callCompleteListener,
                    this
                )
            )
        }
    }

    /**
     * Fetches the PCS version and hash to show on the summary report.
     * For envoy versions 08.02.59 to 08.02.62 a hardcoded version is returned
     * without calling the api.
     */
    private fun fetchVersionDetails(
        context: Context,
        callCompleteListener: CallCompleteListener<EnvoyVersionResponse>?
    ) {
        val envoySWVersion: String? =
            SiteDataManager.getInstance().envoyInfo?.firmwareVersion
        Timber.i("Envoy SW Version : $envoySWVersion")
        // Both bounds are inclusive, so 08.02.59 and 08.02.62 themselves get the fixed value; a
        // null firmware version skips this branch.
        if (envoySWVersion != null && Version(envoySWVersion) >= Version("08.02.59") &&
            Version(envoySWVersion) <= Version("08.02.62")
        ) {
            Timber.i("return default pcs version details..")
            envoyReport?.pcsVersion = "01.00.00 (f4d81573c3)"
            callCompleteListener?.onComplete(true, null)
        } else {
            // Only firmware above 08.02.104 is asked for its PCS version.
            if (Version(envoySWVersion) > Version("08.02.104")) {
                val apiService: EnvoyApiClientHelper.EnvoyApiClient =
                    EnvoyApiClientHelper.getClient(context)!!
                apiService.getVersion().enqueue(object : ApiCallback<EnvoyVersionResponse>() {
                    override fun onSuccess(response: EnvoyVersionResponse?, headers: Headers) {
                        Timber.i("fetching version details success: $response")
                        response?.let { selectedResponse ->
                            val pcsVersionDetails = selectedResponse.pcs
                            Timber.i("pcsVersionWithChecksum: $pcsVersionDetails")
                            envoyReport?.pcsVersion = pcsVersionDetails
                        }
                        // The whole response goes to the listener, while the report keeps only its
                        // pcs field; a null body still counts as success.
                        callCompleteListener?.onComplete(true, response)
                    }

                    override fun onError(
                        code: Int, response: Any?, headers: Headers?
                    ) {
                        Timber.i("Unable to fetch the version details from envoy $code")
                        // Clears any version stored earlier and completes with false.
                        envoyReport?.pcsVersion = null
                        callCompleteListener?.onComplete(
                            false,
                            null
                        )
                    }
                })
            } else {
                // Firmware outside the fixed range and not above 08.02.104 completes as success
                // without a request, leaving pcsVersion as it was.
                callCompleteListener?.onComplete(true, null)
            }
        }
    }

    /**
     * Fetches the aggregate PEL settings from the envoy.
     */
    private suspend fun fetchAggregatePelSettings(): AggregatePelSettingsData.PelSettings? =
        suspendCancellableCoroutine {
            // Suspends until AggregatePelSettingsCallback, which is given the continuation,
            // resumes it, so that callback decides the value returned.
            val apiService: EnvoyApiClientHelper.EnvoyApiClient =
                EnvoyApiClientHelper.getClient(context)!!
            apiService.getPELData()
                .enqueue(AggregatePelSettingsCallback(it))
        }

    /**
     * getBatteryMode is called directly, without enqueue, and returns a result object; a failed
     * result becomes null, which fetchBatteryModeData treats as nothing to add.
     */
    private suspend fun fetchBatteryModeSettings(): BatteryModeEnvoy? {
        Timber.i("Battery Mode: fetchBatteryModeSettings for envoy Summary report Initiating")
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        val result = apiService.getBatteryMode()
        Timber.i("Battery Mode: fetchBatteryModeSettings for envoy Summary report result $result")
        return if (result.isSuccess) result.getOrNull() else null
    }

    /**
     * As with the aggregate PEL read, PcsSettingsCallback is given the continuation and decides
     * the value returned.
     */
    private suspend fun fetchPCSSettings(): PCSEnvoy? = suspendCancellableCoroutine { cont ->
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getPcsDetail()
            .enqueue(PcsSettingsCallback(cont))
    }

    /**
     * Runs on a new IO scope that is not stored anywhere. A null result adds nothing, and the
     * completion is still reported as success on the main dispatcher, so this call never marks the
     * report incomplete.
     */
    private fun fetchAggregatePelData(callCompleteListener: CallCompleteListener<Any?>?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            if (getSystemData().value == null) return@launch
            // Runs in Background
            val result = fetchAggregatePelSettings()
            result?.let { aggPelData ->
                envoyReport?.aggregatePelData?.add(aggPelData)
            }
            //After background process Success
            withContext(Dispatchers.Main) {
                callCompleteListener?.onComplete(true, null)
            }
        }
    }

    /**
     * After an error the gateway data is null and an empty gateway list is used, so the report
     * still gets summary info for the connected envoy. Completion is success either way and
     * carries the raw gateway data.
     */
    private fun fetchAssociatedEnvoyData(callCompleteListener: CallCompleteListener<Any?>?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val result = getAssociatedEnvoysForIG()
            // Runs in Background
            envoyReport?.integratorGatewaySummaryInfo = getIntegratorSummaryInfo(
                    result?.integratorGateway?.gateways ?: emptyList()
                )
            //After background process Success
            withContext(Dispatchers.Main) {
                callCompleteListener?.onComplete(true, result)
            }
        }
    }

    /**
     * Same pattern as the aggregate PEL call: a null battery mode adds nothing and still completes
     * as success.
     */
    private fun fetchBatteryModeData(callCompleteListener: CallCompleteListener<Any?>?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // Runs in Background
            val result = fetchBatteryModeSettings()
            result?.let { batteryMode ->
                envoyReport?.batteryModeData?.add(batteryMode)
            }
            //After background process Success
            withContext(Dispatchers.Main) {
                callCompleteListener?.onComplete(true, null)
            }
        }
    }

    /**
     * Reads the DER types and pairing status first, then the ensemble inventory, and copies the
     * inventory entries of the system's solroVo and encharge devices into the report. Systems
     * without an R3 device use the R2 pairing status, which carries no DER types; the others use
     * the CAN device list. Every path that reaches a completion reports success.
     */
    private fun fetchEnsembleData(callCompleteListener: CallCompleteListener<Any?>?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            if (getSystemData().value == null) return@launch
            val newSystem = getSystemData().value as EnSystem
            val pairResult = if (!newSystem.hasAnyR3Device(
                    context, SiteDataManager.getInstance().apModeEnvoySN
                )
            ) {
                Timber.d("Der Values:----   3.0 system:------ false")
                // async followed at once by await runs the read sequentially. The pair's first
                // element maps serials to DER types and its second is the pairing status.
                async(Dispatchers.IO) { getEnsemblePairingStatus() }.await()
            } else {
                Timber.d("Der Values:----   3.0 system:------ true")
                async(Dispatchers.IO) { getDeviceList() }.await()
            }
            val derIndexWithDevType = pairResult.first
            val pairingConnectionStatus = pairResult.second
            Timber.d("PairingConnectionStatus : ${pairingConnectionStatus?.serialNums?.size}")
            // Stored before the inventory read. When this call runs first, the Zigbee call finds
            // the pairing status already set and does not read it again.
            envoyReport?.pairingConnectionStatus = pairResult.second
            // A null inventory, as after an error, adds no devices and completes with a null body.
            val ensembleDevices = async(Dispatchers.IO) { fetchEnsembleInventory() }.await()
            ensembleDevices?.let { inventory ->
                newSystem.solroVo?.forEach { solroVo ->
                    getEnsembleDevice(
                        solroVo.serialNumber, EnsembleInventory.DeviceType.SOLROVO, inventory
                    )?.let { envoyReport?.solrovo?.add(it) }
                }
                // An encharge gets a DER_TYPE only when the DER map has an entry for its serial;
                // on the R2 path the map is empty, so none do.
                newSystem.encharges?.forEach { encharge ->
                    getEnsembleDevice(
                        encharge.serialNumber,
                        EnsembleInventory.DeviceType.ENCHARGE,
                        inventory
                    )?.let { it ->
                        if (!derIndexWithDevType.isNullOrEmpty() && derIndexWithDevType.containsKey(it.serialNum)) {
                            it.DER_TYPE = derIndexWithDevType[it.serialNum]
                            Timber.d("Der Values:----    Serial num:------ ${it.serialNum}values:----${it.DER_TYPE}")
                        }
                        envoyReport?.encharges?.add(it)
                    }
                }
                //After background process Success
                withContext(Dispatchers.Main) {
                    callCompleteListener?.onComplete(true, pairResult)
                }
            } ?: withContext(Dispatchers.Main) {
                callCompleteListener?.onComplete(true, null)
            }
        }
    }

    /**
     * Finds a device by serial in the first inventory entry whose type, converted by toUpCase,
     * equals the enum name; a null type never matches. Because TextUtils.equals treats two nulls
     * as equal, a null serialNumber matches the first device with a null serialNum. Returns null
     * when nothing matches.
     */
    private fun getEnsembleDevice(
        serialNumber: String?,
        deviceType: EnsembleInventory.DeviceType,
        ensembleDevices: List<EnsembleInventory>
    ): Device? {
        for (ensembleDevice in ensembleDevices) {
            if ((ensembleDevice.type?.toUpCase() ?: "") != deviceType.name) continue
            ensembleDevice.devices?.forEach {
                if (TextUtils.equals(serialNumber, it.serialNum)) return it
            }
            // only the first inventory entry of the requested type is searched
            break
        }
        return null
    }

    /**
     * Reads the generator config, then its status, one after the other. A null config adds
     * nothing, but a null status adds the not-available string, so the report shows a status entry
     * even when that read fails. Both cases complete as success.
     */
    private fun fetchGeneratorData(callCompleteListener: CallCompleteListener<Any?>?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            if (getSystemData().value == null) return@launch
            // fetch Generator Config
            val generatorConfigResult = fetchGeneratorConfig()
            // Runs in Background
            generatorConfigResult?.let { genConfig ->
                envoyReport?.generatorConfig?.add(genConfig)
            }
            // fetch Generator Status
            val generatorStatusResult = fetchGeneratorStatus()
            // Runs in Background
            generatorStatusResult?.let { genStatus ->
                envoyReport?.generatorStatus?.add(genStatus)
            } ?: run {
                envoyReport?.generatorStatus?.add(context.getString(R.string.not_available))
            }
            //After background process Success
            withContext(Dispatchers.Main) {
                callCompleteListener?.onComplete(true, null)
            }
        }
    }

    /**
     * Database read on IO, not counted in totalCalls. Only scanned kits whose envoy serial equals
     * the current envoy serial are kept, while ordered kits are copied unfiltered. With no stored
     * record both lists are null, and with no site or system id nothing is written.
     */
    private fun fetchLoadControlDetails() {
        CoroutineScope(Dispatchers.IO).launch {
            val systemId = SiteDataManager.getInstance().site?.systemId ?: return@launch
            val quaviLio = dbHelper.systemDao().fetchQuaviLioById(systemId)
            val envoyLCKitsFound = QuaviLio().apply {
                scanned = quaviLio?.scanned?.filterTo(ArrayList()) {
                    // The explicit null check stops kits without a serial from matching when the
                    // current envoy serial is also null.
                    it.envoy_serial_number != null && it.envoy_serial_number == getCurrentEnvoySerialNumber().value
                }
                ordered = quaviLio?.ordered
            }
            Timber.i("Load Control Kits to be shown in summary: $envoyLCKitsFound")
            envoyReport?.loadControlKits = envoyLCKitsFound
        }
    }

    /**
     * Same pattern as the aggregate PEL call; a null PCS result adds nothing.
     */
    private fun fetchPcsData(callCompleteListener: CallCompleteListener<Any?>?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            if (getSystemData().value == null) return@launch
            val result = fetchPCSSettings()
            // Runs in Background
            result?.let { pcs ->
                envoyReport?.pcsData?.add(pcs)
            }
            //After background process Success
            withContext(Dispatchers.Main) {
                callCompleteListener?.onComplete(true, null)
            }
        }
    }

    /**
     * Completes as success even when the Zigbee read fails, in which case the report's extender
     * list is left as it was.
     */
    private fun fetchZigbeeStatus(callCompleteListener: CallCompleteListener<Any?>?) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            if (getSystemData().value == null) return@launch
            // The extender status is read from the pairing status, so it is loaded first when the
            // ensemble fetch has not stored it yet.
            if (envoyReport?.pairingConnectionStatus == null) {
                envoyReport?.pairingConnectionStatus = getEnsemblePairingStatus().second
            }
            // Runs in Background
            fetchZigbeeStatusData()?.let { extendersList ->
                envoyReport?.extender = extendersList
            }
            //After background process Success
            withContext(Dispatchers.Main) {
                callCompleteListener?.onComplete(true, null)
            }
        }
    }

    /**
     * Starts report generation through a new SummaryReportWorkManager, passing the system id and
     * whether a PEL summary is allowed, and observes its progress for the given lifecycle owner.
     * Nothing happens when there is no system data.
     */
    fun createEnlightenSummaryReport(
        viewLifecycleOwner: LifecycleOwner, workManager: WorkManager
    ) {
        getSystemData().value?.let { system ->
            val summaryReportWorkManager = SummaryReportWorkManager()
            summaryReportWorkManager.reportProgress.observe(
                viewLifecycleOwner, EnvoySummaryRepoObserver(this, 0)
            )
            summaryReportWorkManager.createEnlightenSummaryReport(
                context,
                viewLifecycleOwner,
                system.systemId,
                workManager,
                SystemUtils.shouldAllowPelSummary(context, getSystemData().value)
            )
        }

    }

    /**
     * Returns the connected text only if some pairing entry with this serial has connected equal
     * to 1 and state READY. Every other case, including no report, no pairing status or no
     * matching entry, gives the disconnected text. A later entry with the same serial cannot turn
     * a connected result back.
     */
    fun getExtenderConnectedInfo(serialNumber: String?): String {
        Timber.i("getExtenderConnectedInfo serialNumber : $serialNumber")
        var connectedStatus: String = context.getString(R.string.disconnected)
        envoyReport?.let { report ->
            for (pairingStatus in report.pairingConnectionStatus?.serialNums ?: arrayListOf()) {
                Timber.i("getExtenderConnectedInfo SN : ${pairingStatus?.serialNum}  State : ${pairingStatus?.state} Connected : ${pairingStatus?.connected}")
                if (pairingStatus?.serialNum == serialNumber) {
                    if (pairingStatus?.connected == 1 && pairingStatus.state == EnsemblePairingState.READY)
                        connectedStatus = context.getString(R.string.connected)
                }
            }
        }
        return connectedStatus
    }

    /**
     * Resumes with the inventory list, or with null after recording an envoy error with
     * ErrorShow.NONE; each callback resumes only while the continuation is still active.
     */
    internal suspend fun fetchEnsembleInventory(): List<EnsembleInventory>? =
        suspendCancellableCoroutine { cont ->
            val apiService: EnvoyApiClientHelper.EnvoyApiClient =
                EnvoyApiClientHelper.getClient(context)!!
            apiService.getEnsembleInventory()
                .enqueue(object : ApiCallback<List<EnsembleInventory>>() {
                    override fun onSuccess(
                        response: List<EnsembleInventory>?, headers: Headers
                    ) {
                        if (cont.isActive) cont.resume(response)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.d("fetchEnsembleInventory : Error - $code , $response")
                        setError(
                            context.getString(R.string.unknown),
                            Exception(response.toString()),
                            ErrorShow.NONE,
                            ErrorType.ENVOY
                        )
                        if (cont.isActive) cont.resume(null)
                    }
                })
        }

    /**
     * Same shape as fetchEnsembleInventory: the config on success, null on error, with the error
     * recorded.
     */
    private suspend fun fetchGeneratorConfig(): GenConfigResponse? =
        suspendCancellableCoroutine { cont ->
            val apiService: EnvoyApiClientHelper.EnvoyApiClient =
                EnvoyApiClientHelper.getClient(context)!!
            apiService.getGeneratorConfig()
                .enqueue(object : ApiCallback<GenConfigResponse>() {
                    override fun onSuccess(
                        response: GenConfigResponse?, headers: Headers
                    ) {
                        if (cont.isActive) cont.resume(response)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.d("fetchGeneratorConfig : Error - $code , $response")
                        setError(
                            context.getString(R.string.unknown),
                            Exception(response.toString()),
                            ErrorShow.NONE,
                            ErrorType.ENVOY
                        )
                        if (cont.isActive) cont.resume(null)
                    }
                })
        }

    /**
     * Yields only the status string of the response; null on error, or when the body or its status
     * is null.
     */
    private suspend fun fetchGeneratorStatus(): String? = suspendCancellableCoroutine { cont ->
        val apiService: EnvoyApiClientHelper.EnvoyApiClient =
            EnvoyApiClientHelper.getClient(context)!!
        apiService.getGeneratorStatus()
            .enqueue(object : ApiCallback<GeneratorsStatus>() {
                override fun onSuccess(
                    response: GeneratorsStatus?, headers: Headers
                ) {
                    if (cont.isActive) cont.resume(response?.status)
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.d("fetchGeneratorStatus : Error - $code , $response")
                    setError(
                        context.getString(R.string.unknown),
                        Exception(response.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY
                    )
                    if (cont.isActive) cont.resume(null)
                }
            })
    }

    /**
     * Builds an Extender for each client device whose devType equals the extender id, taking its
     * status from getExtenderConnectedInfo, so none shows as connected unless the report's pairing
     * status is already set. A success with no matching devices gives an empty list, while an
     * error gives null.
     */
    private suspend fun fetchZigbeeStatusData(): ArrayList<Extender>? =
        suspendCancellableCoroutine { cont ->
            val apiService: EnvoyApiClientHelper.EnvoyApiClient =
                EnvoyApiClientHelper.getClient(context)!!
            apiService.getZigbeeStatus()
                .enqueue(object : ApiCallback<ZigbeeStatus?>() {
                    override fun onSuccess(response: ZigbeeStatus?, headers: Headers) {
                        val extenderList = ArrayList<Extender>()
                        response?.state?.clientDevices?.forEach {
                            if (it?.devInfo?.devType == DeviceType.EXTENDER.id) extenderList.add(
                                Extender(
                                    it.serialNum,
                                    partNumber = it.devInfo?.partNum,
                                    status = getExtenderConnectedInfo(it.serialNum)
                                )
                            )
                        }
                        if (cont.isActive) cont.resume(extenderList)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.d("fetchZigbeeStatusData : Error - $code , $response")
                        setError(
                            context.getString(R.string.unknown),
                            Exception(response.toString()),
                            ErrorShow.NONE,
                            ErrorType.ENVOY
                        )
                        if (cont.isActive) cont.resume(null)
                    }
                })
        }

    /**
     * Null on error, which fetchAssociatedEnvoyData turns into an empty gateway list.
     */
    private suspend fun getAssociatedEnvoysForIG(): IntegratorGatewayData? {
        Timber.d("getAssociatedEnvoysForIG : started")
        return suspendCancellableCoroutine { cont ->
            EnvoyApiClientHelper.getClient(context)!!.getIntegratorGatewayData()
                .enqueue(object : ApiCallback<IntegratorGatewayData?>() {
                    override fun onSuccess(response: IntegratorGatewayData?, headers: Headers) {
                        Timber.d("getAssociatedEnvoysForIG : Success - $response")
                        if (cont.isActive) cont.resume(response)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.d("getAssociatedEnvoysForIG : Error - $code , $response")
                        setError(
                            context.getString(R.string.unknown),
                            Exception(response.toString()),
                            ErrorShow.NONE,
                            ErrorType.ENVOY
                        )
                        if (cont.isActive) cont.resume(null)
                    }
                })
        }
    }

    /**
     * Builds the serial-to-DER-type map from the CAN device list, keeping only encharge devices
     * that have both a serial and a derIndex. The index is mapped with DERIndexEnumROW for RoW
     * systems and with DERIndexEnumNA otherwise. On success the pair holds the map and the
     * converted status, which is null when the list was null. On failure an envoy error is
     * recorded and both elements are null.
     */
    internal suspend fun getDeviceList(): Pair<Map<String, String>?, EnsembleDevicesProvisionStatus?> {
        val derIndexWithDevType = mutableMapOf<String, String>()
        val result = getCANDeviceList(context)
        if (result.isSuccess) {
            val canDeviceList = result.getOrNull()
            if (canDeviceList != null) {
                canDeviceList.devices.forEach {
                    if (it.deviceType == DeviceType.ENCHARGE.id) {
                        val serialNum = it.serialNum ?: return@forEach
                        it.devInfo?.derIndex?.let { derIndex ->
                            val index = derIndex.toInt()
                            derIndexWithDevType[serialNum] =
                                if (getSystemData().value?.isRoWSystem(context) == true) {
                                    DERIndexEnumROW.getDerTypeROWWithIndex(index)
                                } else if (getSystemData().value?.isEnsemble3NaByCountry() == true) {
                                    DERIndexEnumNA.getDerTypeNAWithIndex(index)
                                } else {
                                    DERIndexEnumNA.getDerTypeNAWithIndex(index)
                                }
                        }
                    }
                }
            } else {
                Timber.d("Device list response is null")
            }
            return Pair(derIndexWithDevType, canDeviceList?.toEnsembleDeviceStatus())
        }
        Timber.e("Error while getting device list")
        setError(
            context.getString(R.string.unknown),
            Exception(result.exceptionOrNull()?.localizedMessage),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
        return Pair(null, null)
    }

    /**
     * The R2 pairing status carries no DER types, so the map is always empty. A failure records an
     * envoy error and returns an empty map with a null status, whereas getDeviceList returns a
     * null map in that case.
     */
    internal suspend fun getEnsemblePairingStatus(): Pair<Map<String, String>?, EnsembleDevicesProvisionStatus?> {
        val result = getPairingStatusR2(context)
        return if (result.isSuccess) {
            Pair(first = emptyMap(), second = result.getOrNull()?.toEnsembleDeviceStatus())
        } else {
            Timber.e("Error while getting device list")
            setError(
                context.getString(R.string.unknown),
                Exception(result.exceptionOrNull()?.localizedMessage),
                ErrorShow.NONE,
                ErrorType.ENVOY
            )
            Pair(emptyMap(), null)
        }
    }

    /**
     * Combines the connected envoy's fields in the report with each associated envoy. Stored
     * envoys are looked up by serial in the database, and one without a stored row gets a null
     * system id and part number; missing serial and communication values become empty strings.
     * Report fields are read as they stand, so any not yet written by other calls of this run come
     * through unset. Returns null when there is no report.
     */
    private suspend fun getIntegratorSummaryInfo(associatedEnvoys: List<IntegratorGatewayData.AssociatedEnvoyOfIntegratorGateway>): IntegratorGatewaySummaryInfo? {
        envoyReport?.let { report ->
            val savedAssociatedEnvoys: List<Envoy>? =
                dbHelper.systemDao().fetchEnvoysBySerialNums(associatedEnvoys.mapNotNull { it.serialNumber })

            val connectedEnvoySerialNumber = report.envoy?.device?.serialNumber.orEmpty()
            val connectedEnvoySWVersion = report.envoy?.device?.softwareVersion
            val connectedEnvoyPartNum = report.envoy?.device?.partNumber
            val selroBexStatus = report.connectionType != ConnectionType.NONE
            val lastReportDate = report.lastReportDate?.toString()
            val agfProfile = report.agfProfiles?.selectedProfile

            val associatedEnvoysMapped = ArrayList<AssociatedEnvoySummaryInfo>()
            associatedEnvoys.forEach { envoyOfIG ->
                val envoy = savedAssociatedEnvoys?.firstOrNull {
                    // If the database returns several envoys with the same serial, the first one
                    // is used.
                    envoyOfIG.serialNumber == it.serialNumber
                }
                associatedEnvoysMapped.add(
                    AssociatedEnvoySummaryInfo(
                        envoyOfIG.serialNumber.orEmpty(),
                        envoy?.systemId,
                        envoyOfIG.swVersion,
                        envoy?.partNumber,
                        envoyOfIG.communication.orEmpty()
                    )
                )
            }
            return IntegratorGatewaySummaryInfo(
                connectedEnvoySerialNumber,
                connectedEnvoySWVersion,
                connectedEnvoyPartNum,
                selroBexStatus,
                lastReportDate,
                agfProfile,
                associatedEnvoysMapped
            )
        }
        return null
    }

    /**
     * Raised as a toast when the report being built had at least one failed call.
     */
    private fun showError() {
        val errMsg =
            context.getString(R.string.warning_summary_report_generated_is_incomplete_please_try_again)
        Timber.i("Summary report generation failed message: $errMsg")
        setError(errMsg, Exception(errMsg), ErrorShow.TOAST, ErrorType.ENVOY)
    }

    /**
     * Sets the flag and asks for envoy data; the report itself only starts when connectToEnvoy's
     * listener sees success with the flag still set.
     */
    fun communicateWithEnvoy(shouldGenerateReport: Boolean) {
        this.shouldGenerateReport = shouldGenerateReport
        this.fetchEnvoyData(context, null, false)
    }

    /**
     * Wraps the connection with a listener that starts a report run on success when one was
     * requested. The flag is cleared first, so only the first successful connection after
     * communicateWithEnvoy starts a run.
     */
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: StatusListener?
    ) {
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            fetchStatus,
            isRefreshRequest,
            object : StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    if (isSuccess && shouldGenerateReport) {
                        shouldGenerateReport = false
                        fetchDataFromEnvoy()
                    }
                }
            })
    }

    /** One of the report's calls is done: a failure marks the report incomplete, and the last call builds it. */
    private fun onReportCallComplete(isError: Ref.BooleanRef, isSuccess: Boolean?, call: String) {
        // Sticky OR: once false or null arrives, the flag stays true for the rest of the run.
        // Example: results true, null, true set it to false, true, true, and the report is built
        // with the warning.
        isError.element = isError.element || isSuccess != true
        Timber.i("$call Complete - isSuccess : $isSuccess - isError : ${isError.element}")
        createReport(isError.element)
    }

    companion object {
        @JvmStatic
        fun onEsubStatusFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchESUBStatus")

        @JvmStatic
        fun onHomeDataFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchHome")

        @JvmStatic
        fun onAgfDataFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchAgf")

        @JvmStatic
        fun onMetersFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchMeters")

        @JvmStatic
        fun onMetersReadingsFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchMetersReadings")

        @JvmStatic
        fun onNonEnsembleInventoryFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchNonEnsembleInventory")

        @JvmStatic
        fun onEnsembleDataFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchEnsembleData")

        @JvmStatic
        fun onGeneratorDataFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetch Generator")

        @JvmStatic
        fun onPcsSettingsFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetch PCS Settings")

        @JvmStatic
        fun onAggregatePelDataFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetch PCS Settings")

        @JvmStatic
        fun onBatteryModeDataFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "Battery Mode: fetch")

        @JvmStatic
        fun onPcsVersionFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: EnvoyVersionResponse?) =
            repo.onReportCallComplete(isError, isSuccess, "fetch PCS version details")

        @JvmStatic
        fun onZigbeeStatusFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetch Zigbee Status")

        @JvmStatic
        fun onPelSettingsFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchPelSettings")

        @JvmStatic
        fun onAssociatedEnvoyDataFetched(isError: Ref.BooleanRef, repo: EnvoySummaryRepo, isSuccess: Boolean?, body: Any?) =
            repo.onReportCallComplete(isError, isSuccess, "fetchAssociatedEnvoyData")

        /** The phase is read: the non-Dalvaza inverters come last. */
        @JvmStatic
        fun onConfigCallComplete(
            repo: EnvoySummaryRepo, callCompleteListener: CallCompleteListener<Any?>?, isInventorySuccess: Boolean?,
            isProductionSuccess: Boolean?, isInvertersSuccess: Boolean?, isInverterPhaseSuccess: Boolean?, body: Any?
        ) = @Suppress("UNCHECKED_CAST") repo.fetchNonDalvazaPvInverters(
            EnvoySummaryCompleteListener(
                callCompleteListener, isInventorySuccess, isProductionSuccess, isInvertersSuccess, isInverterPhaseSuccess
            ) as CallCompleteListener<NonDalvazaLanveDexEnvoyData>
        )

        /** The last of the five inventory reads: the chain succeeds only if all five did. */
        @JvmStatic
        fun onNonDalvazaInverterCallComplete(
            callCompleteListener: CallCompleteListener<Any?>?, isInventorySuccess: Boolean?, isProductionSuccess: Boolean?,
            isInvertersSuccess: Boolean?, isInverterPhaseSuccess: Boolean?, isPvInvertersSuccess: Boolean?,
            body: NonDalvazaLanveDexEnvoyData?
        ) {
            // A null from any step counts as failure, since every flag must be exactly true.
            callCompleteListener?.onComplete(
                isInventorySuccess == true && isProductionSuccess == true && isInvertersSuccess == true
                        && isInverterPhaseSuccess == true && isPvInvertersSuccess == true,
                null
            )
        }

        /** The Enlighten report's progress text, passed on to the screen. */
        @JvmStatic
        fun onEnvoyStatusChanged(repo: EnvoySummaryRepo, progress: String?) {
            // postValue hands the text to the main thread, so this may be called from any thread.
            repo.reportProgress.postValue(progress)
        }
    }
}

/** The CAN device list that the connected gateway reports. */
private suspend fun getCANDeviceList(context: Context): Result<CanDeviceList?> =
    gatewayResult(EnvoyApiClientHelper.getClient(context)?.getCanDeviceStatus())

/** The ensemble pairing status that a gateway of the R2 generation reports. */
private suspend fun getPairingStatusR2(context: Context): Result<EnsemblePairingStatus?> =
    gatewayResult(EnvoyApiClientHelper.getClient(context)?.getPairingStatus())

/**
 * Turns a call into a Result. A null call, as when getClient returns null, fails at once without
 * suspending; a success wraps the body, which may be null; an error fails with the response text
 * as the message.
 */
private suspend fun <T> gatewayResult(call: retrofit2.Call<T>?): Result<T?> =
    call?.let {
        suspendCancellableCoroutine { cont ->
            it.enqueue(object : ApiCallback<T>() {
                override fun onSuccess(response: T?, headers: Headers) {
                    if (cont.isActive) cont.resume(Result.success(response))
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    if (cont.isActive) cont.resume(Result.failure(Exception(response?.toString())))
                }
            })
        }
    } ?: Result.failure(Exception("EnvoyApiClientHelper not initialized"))
