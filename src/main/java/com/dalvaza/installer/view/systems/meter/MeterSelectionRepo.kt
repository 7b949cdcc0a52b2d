/*
 * Builds the meter status map for the meter selection screen by merging the site's stored meter
 * list with live meter data read from the Envoy. connectToEnvoy starts the chain. After the base
 * connection succeeds, _fetchMeterData loads meters and then readings. For sites whose
 * configuration allows a generator meter, it then loads grid relay and generator status.
 * validateMeterData is the only method here that rebuilds and publishes meterMap, so every fetch
 * path calls it again once new data arrives. The relay state and generator flag cached by those
 * last two calls decide whether the generator meter shows readings.
 */
package com.dalvaza.installer.view.systems.meter

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapterImpl
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import java.util.HashMap

import okhttp3.Headers

import timber.log.Timber

/**
 * Adds generator, relay, tariff and phase-imbalance handling on top of MeterConfigBaseRepo. Its
 * LiveData outputs are meterMap, systemRefresh and shouldCheckGuidedFlow.
 */
open class MeterSelectionRepo : MeterConfigBaseRepo() {

    /**
     * Set only by a successful generator status call; a null response stores false. An error keeps
     * the previous value.
     */
    private var isGeneratorTurnedOn: Boolean = false
    /**
     * Last grid relay response from the Envoy; it stays null until fetchGridRelay succeeds. While
     * it is null, isGeneratorMeterConfiguredAndEnabled returns false.
     */
    private var relayState: GridRelayResponse? = null
    val updatedMeter = MutableLiveData<String>()
    /**
     * Set to true when the online status fetch succeeds, and always after an offline database
     * load.
     */
    val systemRefresh = MutableLiveData<Boolean>()
    /**
     * Set to true after a successful meter list fetch, once meterMap has been rebuilt with the new
     * meters.
     */
    val shouldCheckGuidedFlow = MutableLiveData<Boolean>()


    override fun fetchEnvoyData(
        context: Context,
        statusListener: SelroBexBaseRepo.StatusListener?,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean
    ) {
        // Publishes a meter map from the data already cached before the base fetch starts, so the
        // screen is not empty while it runs. The base call receives null instead of the caller's
        // listener.
        validateMeterData(context)
        super.fetchEnvoyData(context, null, fetchStatus, isRefreshRequest)
    }

    private fun fetchGridRelay(
        context: Context,
        callCompleteListener: CallCompleteListener<GridRelayResponse>
    ) {
        // A null session means no Envoy connection is available, so the listener is told about the
        // failure with no network call.
        val session = EnvoyHelper.checkAPMode(context, envoys.value)
        if (session != null) {
            val apiClient = EnvoyApiClientHelper.getClient(context, EnvoyHelper.getEnvoyIp(context), session)
            apiClient.getGridRelayStatus().enqueue(object : ApiCallback<GridRelayResponse?>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Grid Relay status fetch [Envoy] error - $response")
                    callCompleteListener.onComplete(false, null)
                }

                override fun onSuccess(response: GridRelayResponse?, headers: Headers) {
                    Timber.i("Grid Relay status fetched [Envoy] success - $response")
                    // The response is stored both globally and in relayState;
                    // isGeneratorMeterConfiguredAndEnabled reads only the local copy.
                    SiteDataManager.getInstance().gridRelay = response
                    relayState = response
                    callCompleteListener.onComplete(true, response)
                }
            })
        } else callCompleteListener.onComplete(false, null)
    }

    fun getSystemStatus(context: Context, systemId: Long) {
        // Every branch below ends with setLoading() with no text, which clears this message
        // whether the fetch succeeds or fails.
        setLoading(context.getString(R.string.loading))
        if (NetworkUtility.isDeviceOnLine(context))
            super.fetchSystemStatus(
                context, systemId,
                true,
                CallCompleteListener<EnSystem> { success, _ ->
                    if (success)
                        systemRefresh.value = true
                    validateMeterData(context)
                    setLoading()
                }
            )
        else
            fetchSystemFromDatabase(
                context,
                systemId,
                CallCompleteListener<EnSystem> { _, system ->
                    SiteDataManager.getInstance().siteStatus = system
                    validateMeterData(context)
                    systemRefresh.value = true
                    setLoading()
                }
            )
    }

    private fun getGeneratorStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<GeneratorsStatus>
    ) {
        val session = EnvoyHelper.checkAPMode(context, envoys.value)
        if (session != null) {
            val apiClient = EnvoyApiClientHelper.getClient(context, EnvoyHelper.getEnvoyIp(context), session)
            apiClient.getGeneratorStatus().enqueue(object : ApiCallback<GeneratorsStatus?>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Failed to get the generator status $code")
                    callCompleteListener.onComplete(false, null)
                }

                override fun onSuccess(response: GeneratorsStatus?, headers: Headers) {
                    // A null response counts as "generator off", so the generator meter later
                    // shows n/a readings.
                    isGeneratorTurnedOn = response?.isGeneratorTurnedOn() ?: false
                    callCompleteListener.onComplete(true, response)
                }
            })
        } else callCompleteListener.onComplete(false, null)
    }

    private fun getMeterReading(
        context: Context,
        callCompleteListener: CallCompleteListener<Boolean>
    ) {
        // Wraps the base readings call in the CallCompleteListener style used by the fetch chain.
        // The flag is passed as both the success value and the result.
        getReadings(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) validateMeterData(context)
                callCompleteListener.onComplete(isSuccess, isSuccess)
            }
        }, false, true)
    }

    private fun getMeters(context: Context, callCompleteListener: CallCompleteListener<Boolean>) {
        // This call resolves to the base class overload that takes a StatusListener and a Boolean,
        // not to this private method, so it does not recurse.
        getMeters(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {
                    validateMeterData(context)
                    shouldCheckGuidedFlow.value = true
                }
                callCompleteListener.onComplete(isSuccess, isSuccess)
            }
        }, true)
    }

    private fun mapEnvoyDetails() {
        // Converts the Envoy meter list into Meter objects typed by the companion constants.
        // Production and storage measurement types map to their own names, and every other
        // measurement type becomes consumption.
        val meters = SiteDataManager.getInstance().meter?.map { meter ->
            val type = when {
                meter.measurementType == MeterMeasurementType.PRODUCTION.value -> PRODUCTION
                meter.measurementType == MeterMeasurementType.STORAGE.value -> STORAGE
                else -> CONSUMPTION
            }
            Meter(status = meter.state, type = type)
        }
        // An empty or missing Envoy list leaves the existing systemData meters unchanged. Nothing
        // is written when systemData has no value.
        if (meters?.isNotEmpty() == true)
            systemData.value?.meters = meters
    }

    /**
     * Runs meters, then readings, then relay, then generator status in sequence. Each step starts
     * only from the callback of the one before it. Every terminal branch rebuilds meterMap and
     * clears loading exactly once.
     */
    fun _fetchMeterData(context: Context, statusListener: SelroBexBaseRepo.StatusListener?) {
        getMeters(context, CallCompleteListener<Boolean> { isMeterSuccess, _ ->
            statusListener?.onComplete(isMeterSuccess)

            // A failed meter list skips readings and the generator calls, but the map is still
            // rebuilt from cached data.
            if (isMeterSuccess)
                getMeterReading(context, CallCompleteListener<Boolean> { isReadingSuccess, _ ->
                    if (isReadingSuccess && SiteDataManager.getInstance()
                            .site?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true
                        && SiteDataManager.getInstance().site?.generators != null
                    ) {
                        // relay state and generator status are needed for the generator meter
                        fetchGridRelay(context, CallCompleteListener<GridRelayResponse> { _, _ ->
                            getGeneratorStatus(context, CallCompleteListener<GeneratorsStatus> { _, _ ->
                                validateMeterData(context)
                                setLoading()
                            })
                        })
                    } else {
                        validateMeterData(context)
                        setLoading()
                    }
                })
            else {
                validateMeterData(context)
                setLoading()
            }
        })
    }


    override fun connectToEnvoy(
        context: Context, ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        // fetchStatus is always passed as false, and the caller's statusListener is replaced by
        // this one. The caller gets no completion callback from this method.
        super.connectToEnvoy(
            context,
            ip, serialNumber, false, isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    if (isSuccess) {

                        _fetchMeterData(
                            context,
                            object : SelroBexBaseRepo.StatusListener {
                                override fun onComplete(isSuccess: Boolean) {
                                    // The firmware update check runs after the meter list result,
                                    // whether or not that fetch succeeded.
                                    getFirmwareUpdateState(context, null)
                                }
                            }
                        )
                        // Inventory, tariff and ensemble inventory fetches start straight away and
                        // run alongside the meter chain. They do not wait for it.
                        fetchInventory(context)
                        getEnvoyTariffStatus(context)
                        fetchEnsembleInventory(context, true)
                    }
                }
            })
    }

    fun getEnvoyTariffStatus(context: Context) {
        // The tariff is only read over an Envoy session. Without one, and on error, the cached
        // tariff is left as it was.
        val session = EnvoyHelper.checkAPMode(context, envoys.value)

        if (session != null) {
            val tariffAdapter = EnvoyTariffApiCallAdapterImpl.getInstance(context)
            tariffAdapter.getTariffFromEnvoy(context, systemData.value, object : ApiCallback<TariffRequest>() {
                override fun onSuccess(response: TariffRequest?, headers: Headers) {
                    Timber.i("Tariff details fetched from envoy")
                    SiteDataManager.getInstance().tariff = response
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Tariff details error[envoy]")
                }
            })
        }
    }

    /**
     * Rebuilds the whole meter map from scratch on every call and publishes it at the end. First,
     * site meters give a base status. Next, live Envoy meters override production, consumption and
     * storage CT when the phone is connected. Then the generator entry is derived from the
     * consumption status. Finally, a storage CT placeholder is added if one is required.
     */
    fun validateMeterData(context: Context) {
        // A fresh map is built each time, so entries from the previous meterMap never carry over.
        val meterDataList: MutableMap<String, MeterData> = HashMap()
        mapEnvoyDetails()
        SiteDataManager.getInstance().site?.meters?.let {
            for (split in it) {
                var meterType = split.type
                // A site meter without a type is filed under the storage CT key. The status rules
                // below still test the raw type, so such a meter takes the generic branch.
                if (meterType.isNullOrEmpty()) meterType = MeterUtils.STORAGE_CT
                val status = split.status
                val meterStatus: EnStatus
                // Example: status "normal" on an untyped meter uppercases to EnStatus.NORMAL.
                // Status "foo" makes valueOf throw, and the catch turns it into UNKNOWN.
                meterStatus = if (status == null) EnStatus.UNKNOWN else try {
                    when {
                        // A generator reporting NORMAL is shown as ENABLED, but only when the site
                        // has generators and the generator meter is enabled. Otherwise it is
                        // NOT_CONFIGURED.
                        split.type == MeterUtils.GENERATOR
                                && SiteDataManager.getInstance()
                            .site?.isGeneratorMeterEnabled == true
                                && SiteDataManager.getInstance().site?.generators != null ->
                            EnStatus.valueOf(status.uppercase()).let { if (it == EnStatus.NORMAL) EnStatus.ENABLED else it }

                        split.type == MeterUtils.GENERATOR -> EnStatus.NOT_CONFIGURED

                        // Statuses listed in METER_ENABLE_STATUS collapse to NORMAL. When the
                        // production meter is flagged disabled, DISABLED wins over any reported
                        // status.
                        split.type == MeterUtils.PRODUCTION -> if (!SiteDataManager.getInstance().dorveRaDisable)
                            if (Constants.METER_ENABLE_STATUS.contains(toLowCase(status))) EnStatus.NORMAL
                            else EnStatus.valueOf(status.uppercase()) else EnStatus.DISABLED

                        split.type == MeterUtils.CONSUMPTION -> {
                            if (!SiteDataManager.getInstance().consumptionMeterDisable)
                                if (Constants.METER_ENABLE_STATUS.contains(toLowCase(status))) EnStatus.NORMAL
                                else EnStatus.valueOf(status.uppercase())
                            else EnStatus.DISABLED
                        }

                        Constants.METER_ENABLE_STATUS.contains(toLowCase(status)) -> EnStatus.NORMAL

                        else -> EnStatus.valueOf(status.uppercase())
                    }
                } catch (ex: java.lang.Exception) {
                    EnStatus.UNKNOWN
                }
                // When the site lists two meters of the same type, the later one overwrites the
                // earlier one.
                meterDataList[meterType] = MeterData(meterStatus)
            }
            if (SiteDataManager.getInstance().site?.generators == null)
                // A generator entry is dropped when the site has no generators. The generator
                // block further down may still add one back.
                meterDataList.remove(MeterUtils.GENERATOR)
        }


        val shouldShowStorageCt = SystemUtils.shouldShowStorageCT(context, systemData.value)


        if (isPhoneEnvoyConnected.value == true) {

            // When a storage CT should be shown, it is enabled on the Envoy on every validation
            // while connected.
            if (shouldShowStorageCt) enableZalriZoOnEnvoy(context)

            dorveRa.value?.let { meter ->
                val meterData = meterDataList[MeterUtils.PRODUCTION]
                // The live meter state replaces the site-derived status without the
                // METER_ENABLE_STATUS mapping. A null state becomes "" and falls to UNKNOWN
                // through the catch.
                if (meterData != null) {
                    val meterStatus: EnStatus = try {
                        if (!SiteDataManager.getInstance().dorveRaDisable)
                            EnStatus.valueOf(meter.state?.uppercase() ?: "")
                        else EnStatus.DISABLED
                    } catch (ex: Exception) {
                        EnStatus.UNKNOWN
                    }
                    meterData.status = meterStatus
                    dorveRaReading.value?.also {
                        meterData.activePower =
                            MeterUtils.getReadings(it.activePower)
                        meterData.apparentPower =
                            MeterUtils.getApparentPowerReadings(it.apparentPower)
                    }
                } else meterDataList[MeterUtils.PRODUCTION] =
                    MeterData(EnStatus.NOT_CONFIGURED)



                // On sites with no PV, a live production meter that is not enabled is switched on
                // in the background.
                if (systemData.value?.isNoPVSystem == true && !meter.isEnabled) {
                    Timber.i("#meterSelection: Enable Production in BG for NonPV sites")
                    enableDorveRaInBG(context, meter)
                }
            }

            consumptionMeter.value?.let { meter ->
                val meterData = meterDataList[MeterUtils.CONSUMPTION]
                if (meterData != null) {
                    val meterStatus: EnStatus = try {
                        if (!SiteDataManager.getInstance().consumptionMeterDisable)
                            EnStatus.valueOf(meter.state?.uppercase() ?: "")
                        else EnStatus.DISABLED
                    } catch (ex: Exception) {
                        EnStatus.UNKNOWN
                    }
                    meterData.status = meterStatus
                    consumptionMeterReading.value?.also {
                        meterData.apparentPower =
                            MeterUtils.getApparentPowerReadings(it.apparentPower)
                        // Consumption active power uses its own formatter, which takes the
                        // context, unlike the production path.
                        meterData.activePower =
                            MeterUtils.getConsumptionActivePower(context, it.activePower)
                    }
                    consumptionMeter?.value?.let { originalConsumption ->
                        val meteringLocation = originalConsumption.getMeteringLocation(
                            context, originalConsumption.measurementType
                        )
                        meterData.meterLocation = meteringLocation
                        // Marks the meter load-only when the measurement type is total
                        // consumption.
                        meterData.isLoadOnly =
                            MeterMeasurementType.TOTAL_CONSUMPTION.value == originalConsumption.measurementType
                    }
                } else meterDataList[MeterUtils.CONSUMPTION] = MeterData(EnStatus.NOT_CONFIGURED)
            }




            // The storage CT entry is refreshed only if one already exists from the site list;
            // otherwise NOT_CONFIGURED is added. When the storage CT should not be shown, any
            // entry is removed.
            if (shouldShowStorageCt) {
                zalriZo.value?.let { meter ->
                    meterDataList[MeterUtils.STORAGE_CT]?.also { meterData ->
                        val meterStatus: EnStatus = try {
                            EnStatus.valueOf(meter.state?.uppercase() ?: "")
                        } catch (ex: Exception) {
                            EnStatus.UNKNOWN
                        }
                        meterData.status = meterStatus
                        zalriZoReading?.value?.also { meterReadingsResponse ->
                            meterData.activePower =
                                MeterUtils.getReadings(meterReadingsResponse.activePower)
                        }
                    } ?: meterDataList.put(MeterUtils.STORAGE_CT, MeterData(EnStatus.NOT_CONFIGURED))
                }
            } else {
                meterDataList.remove(MeterUtils.STORAGE_CT)
            }
        } else {
            // Without an Envoy connection, the live meters are cleared so that later validations
            // rely only on site data.
            dorveRa.value = null
            consumptionMeter.value = null
            zalriZo.value = null
        }

        val showGeneratorMeter = SiteDataManager.getInstance().site
            ?.doesSolrovoConfigurationAllowGeneratorMeter(context) == true
        if (showGeneratorMeter && SiteDataManager.getInstance().site
                ?.isGeneratorPresent(context) == true
        ) {
            // The generator meter counts as configured only when it is enabled and the consumption
            // meter is ENABLED or NORMAL. In that case this branch always produces ENABLED.
            val meterData: MeterData = if (SiteDataManager.getInstance().site
                    ?.isGeneratorMeterEnabled == true
                && (meterDataList[MeterUtils.CONSUMPTION]?.status != null
                        && (meterDataList[MeterUtils.CONSUMPTION]?.status == EnStatus.ENABLED ||
                        meterDataList[MeterUtils.CONSUMPTION]?.status == EnStatus.NORMAL))
            ) {
                val status = if ((meterDataList[MeterUtils.CONSUMPTION]?.status
                        == EnStatus.ENABLED)
                    || (meterDataList[MeterUtils.CONSUMPTION]?.status
                            == EnStatus.NORMAL)
                ) EnStatus.ENABLED else EnStatus.NOT_CONFIGURED

                MeterData(status).apply {
                    // Example: relay open and generator on, so the generator shows the consumption
                    // readings and the consumption meter shows n/a. If either condition is false,
                    // the generator shows n/a.
                    if (isGeneratorMeterConfiguredAndEnabled().not()) {
                        // no generator readings unless the relay is open and the generator is running
                        activePower = context.getString(R.string.na)
                        apparentPower = context.getString(R.string.na)
                    } else {
                        consumptionMeterReading.value?.let { meterReadingsResponse ->
                            activePower =
                                MeterUtils.getReadings(meterReadingsResponse.activePower)
                            apparentPower = MeterUtils.getApparentPowerReadings(
                                meterReadingsResponse.apparentPower
                            )
                        }
                        // the consumption readings are shown on the generator meter instead
                        meterDataList[MeterUtils.CONSUMPTION]?.activePower = context.getString(R.string.na)
                        meterDataList[MeterUtils.CONSUMPTION]?.apparentPower = context.getString(R.string.na)
                    }
                }
            } else MeterData(EnStatus.NOT_CONFIGURED)

            // This overwrites any generator entry built from the site list above.
            meterDataList[MeterUtils.GENERATOR] = meterData
        }



        if (shouldShowStorageCt) {
            // This also covers the disconnected case, where the storage CT block above is skipped.
            if (meterDataList.containsKey(MeterUtils.STORAGE_CT).not()) {
                Timber.i("#zalriZo: Meter not available in api but isStorageCTAvailable = $shouldShowStorageCt")
                meterDataList[MeterUtils.STORAGE_CT] = MeterData(EnStatus.NOT_CONFIGURED)
            }
        }

        // The map is published once, after all adjustments, so observers never see a partly built
        // map.
        meterMap.value = meterDataList
    }


    /**
     * Reads the last published meterMap, so the result is only as current as the latest
     * validateMeterData call.
     */
    fun isGeneratorConfigured(): Boolean {
        // True when the site has generators and the generator meter is enabled, and the
        // consumption status is ENABLED or NORMAL.
        return SiteDataManager.getInstance().site?.generators != null
                && SiteDataManager.getInstance().site?.isGeneratorMeterEnabled == true && (meterMap.value?.get(
            MeterUtils.CONSUMPTION
        )?.status != null && (meterMap.value?.get(MeterUtils.CONSUMPTION)?.status ==
                EnStatus.ENABLED) || meterMap.value?.get(MeterUtils.CONSUMPTION)?.status ==
                EnStatus.NORMAL)
    }


    /**
     * Checks whether the grid relay is open and the generator is turned on.
     *
     * @return true - the relay is open and the generator is turned on
     * false - otherwise
     */
    fun isGeneratorMeterConfiguredAndEnabled() = toLowCase(
        DeviceUtils.getRelayStatus(
            relayState?.gridRelayAdminState,
            relayState?.gridRelayOperationState
        )
    ) == toLowCase(DeviceUtils.RelayState.OPEN.name) && isGeneratorTurnedOn

    fun updateMeter(context: Context, meter: MeterResponse, meterType: String) {
        // Nothing is refreshed when the update fails.
        super.updateMeter(context, meter, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {

                    // All three live meters are re-derived from the refreshed meter response
                    // before any phase check.
                    dorveRa.value = MeterUtils.getDorveRa(metersResponse.value)
                    consumptionMeter.value = MeterUtils.getConsumptionMeter(metersResponse.value)
                    zalriZo.value = MeterUtils.getZalriZo(metersResponse.value)


                    // Phase imbalance is sent only after a production or consumption change, and
                    // only when both meters are enabled and configured. It is sent to the AP-mode
                    // Envoy serial.
                    if (meterType == MeterUtils.PRODUCTION || meterType == MeterUtils.CONSUMPTION) {
                        val productionPhaseCount = dorveRa.value?.phaseCount
                        val consumptionPhaseCount = consumptionMeter.value?.phaseCount
                        Timber.i("Sending PIM values after phase change - production phase : $productionPhaseCount consumption phase : $consumptionPhaseCount")
                        if (dorveRa.value?.isEnabledAndConfigured == true && consumptionMeter.value?.isEnabledAndConfigured == true) {
                            sendPhaseImbalanceToEnvoy(
                                context, dorveRa.value?.phaseCount,
                                consumptionMeter.value?.phaseCount,
                                SiteDataManager.getInstance().apModeEnvoySN
                            )
                        }

                    }

                }
            }

        })
    }


    companion object {

        /**
         * These values are the type strings that mapEnvoyDetails assigns to Meter objects.
         */
        private const val PRODUCTION = "production"
        private const val CONSUMPTION = "consumption"
        private const val GENERATOR = "generator"
        private const val STORAGE = "storage"

    }
}
