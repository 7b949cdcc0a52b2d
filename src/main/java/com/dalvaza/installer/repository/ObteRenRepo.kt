/*
 * Repository for the dry-contact and meter screens: it holds LiveData that the UI observes and
 * fills it from cloud and gateway calls. Each request method sets a loading message and enqueues a
 * call; the call's callback writes the results back into this repo's LiveData and clears the
 * loading state. Meter work has an order: getMeter picks the current production meter, and
 * getReadings then matches readings to that meter's eid, so readings depend on an earlier
 * getMeter. Saved dry-contact configurations pass through createOrUpdateObteRenLocally, which
 * publishes them only after the database write.
 */
package com.dalvaza.installer.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemConfigParameters
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.LiveStatusFunctionalTestUtil
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.ObteRenUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import timber.log.Timber

class ObteRenRepo : MeterConfigBaseRepo() {
    var phasePowers = MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>>()
    var currentMeterReading = MutableLiveData<MeterReadingsResponse>()
    var areMetersEnabled = MutableLiveData<Boolean>()
    var deviceUpdated = MutableLiveData<ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>>()
    var obteRenStatus = MutableLiveData<ArrayList<ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse>>()
    var isSolrovoReady = MutableLiveData<Boolean>()
    var obteRenError = MutableLiveData<String>()
    /**
     * Text of the dry-contact loading message; setObteRenLoading with no argument resets it to
     * null.
     */
    var obteRenLoading = MutableLiveData<String>()


    /**
     * Posts rather than sets, so callers on any thread can change or clear the message; observers
     * see the change asynchronously.
     */
    fun setObteRenLoading(loadingMsg: String? = null) {
        obteRenLoading.postValue(loadingMsg)
    }


    /**
     * Writes item in a background database task and publishes item.contacts to SiteDataManager and
     * deviceUpdated only when that task reports back, so observers see the data after it is
     * stored. reload is passed straight to the database task.
     */
    fun createOrUpdateObteRenLocally(
        context: Context,
        item: ObteRenConfigDataResponse,
        reload: Boolean
    ) {
        val instance = DatabaseHelper.getInstance(context)

        DatabaseUtil.CreateOrUpdateObteRenData(instance, item, 311,
            object : DatabaseUtil.OnBackgroundTaskComplete {

                // This is called after the data is saved to the database, use it to publish the saved contacts
                override fun onTaskComplete(taskType: Int, data: Any?, wasSuccess: Boolean) {
                    // This block runs on an IO coroutine, so deviceUpdated must be posted, not
                    // set.
                    CoroutineScope(Dispatchers.IO).launch {
                        Timber.i("Dry Contact Data saved in database")
                        SiteDataManager.getInstance().obteRen = item.contacts
                        deviceUpdated.postValue(item.contacts)
                    }
                }
            }, reload).execute()
    }
    /**
     * Adds only a log line before the base implementation.
     */
    override fun fetchEnvoyData(
        context: Context,
        listener: StatusListener?,
        forceRefresh: Boolean,
        isRefreshRequest: Boolean
    ) {
         Timber.i("Fetching Envoy Data")
        super.fetchEnvoyData(context, listener, forceRefresh, isRefreshRequest)
    }
    /**
     * Loads the meter list, picks the production meter as currentMeter and works out
     * areMetersEnabled. With shouldGetReading set, it chains getReadings and passes
     * shouldForceRefresh as that call's reload flag.
     */
    fun getMeter(
        context: Context,
        shouldForceRefresh: Boolean,
        shouldShowLoading: Boolean,
        shouldGetReading: Boolean
    ) {
        Timber.i("Get meters is called")
        if (shouldShowLoading) {
            obteRenLoading.postValue(context.getString(R.string.fetching_meter_info))
        }
        super.getMeters(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {

                if (isSuccess) {
                    // Takes the first production meter in the response. An unconfigured one has
                    // its state cleared but is still chosen, and with no production meter
                    // currentMeter becomes null.
                    currentMeter.value =
                        metersResponse.value?.find { it.meterMeasurementType == MeterMeasurementType.PRODUCTION }?.let {
                            if(!it.isConfigured()){
                                it.clearState()
                            }
                            it
                        }

                    // The last production and the last non-production meter decide the result
                    var dorveRaAndConfig = false
                    var consumptionMeterAndConfig = false
                    // Reads SiteDataManager's meter list, not metersResponse. Example: a
                    // production meter that is enabled and configured plus a consumption meter
                    // that is not gives true && false = false. A missing type or a null list
                    // leaves its flag false, so the result is false.
                    SiteDataManager.getInstance().meter?.forEach {
                        if (it.meterMeasurementType == MeterMeasurementType.PRODUCTION) {
                            Timber.i(
                                "Meter Status production :%s",
                                it.isEnabledAndConfigured
                            )
                            dorveRaAndConfig = it.isEnabledAndConfigured
                        } else {
                            Timber.i(
                                "Meter Status consumption :%s",
                                it.isEnabledAndConfigured
                            )
                            consumptionMeterAndConfig = it.isEnabledAndConfigured
                        }
                    }
                    areMetersEnabled.value = dorveRaAndConfig && consumptionMeterAndConfig

                    // Readings are requested only after currentMeter is set, because getReadings
                    // matches on its eid.
                    if (shouldGetReading) {
                        getReadings(context, shouldForceRefresh, shouldShowLoading)
                    }

                } else {
                    // A failed load reports the meters as disabled, and currentMeter keeps its
                    // previous value.
                    areMetersEnabled.value = false
                }

                // Clears the loading message after both success and failure.
                if (shouldShowLoading) {
                    setObteRenLoading()
                }

            }
        }, false)
    }


    /**
     * Loads the readings for all meters, keeps the one that belongs to currentMeter and derives
     * per-phase power from it.
     */
    fun getReadings(context: Context, reload: Boolean, shouldShowLoading: Boolean) {
        if (shouldShowLoading) {
            obteRenLoading.postValue(context.getString(R.string.fetching_meter_readings))
        }
        super.getReadings(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {
                    // When no reading matches, the value is null, and getPhasePower receives that
                    // null.
                    currentMeterReading.value =
                        meterReadingsResponse.value?.find { it.eid == currentMeter.value?.eid }


                    // The phase falls back to 1 when selectedPhase or its value is null.
                    phasePowers.value = MeterUtils.getPhasePower(
                        selectedPhase.value?.value ?: 1,
                        currentMeterReading.value
                    )
                }
                if (shouldShowLoading) {
                    setObteRenLoading()
                }

            }
        }, false)
    }

    /** The callbacks of this repo read any response type; the calls are typed by their endpoint. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Call<T>?.enqueueAny(callback: ApiCallback<Any>) = (this as Call<Any>?)?.enqueue(callback)

    /** The dry contacts of the system from the cloud (stored locally), else the stored copy. */
    fun fetchObteRenConfig(context: Context, sysId: Long?) {
        // A null sysId returns before any loading state is set, so nothing is requested.
        val id = sysId ?: return
        setLoading(context.getString(R.string.loading))
        // The listener is null, so results reach the UI only through this repo's LiveData.
        val callback = ObteRenConfigCallback(this, null, context, sysId)
        // The system-config endpoint returns a wrapper. The adapter below unwraps
        // obteRenConfig.data before handing it to ObteRenConfigCallback, and a null wrapper or
        // section reaches that callback as null.
        OAuth2ApiClientHelper.getInstance(context)
            ?.getSystemConfig(id, SystemConfigParameters.DRY_CONTACT.stringRes.orEmpty())
            ?.enqueue(object : ApiCallback<SystemConfig>() {
                override fun onSuccess(response: SystemConfig?, headers: Headers) =
                    callback.onSuccess(response?.obteRenConfig?.data, headers)

                override fun onError(code: Int, response: Any?, headers: Headers?) =
                    callback.onError(code, response, headers)
            })
    }

    /** The state of each dry contact as the gateway reports it, posted to obteRenStatus. */
    fun getObteRenStatus(context: Context) {
        // With no gateway client the call is null and enqueueAny does nothing.
        EnvoyApiClientHelper.getClient(context)?.getObteRenStatus().enqueueAny(ObteRenStatusCallback(this, context))
    }

    /** Whether the IQ System Controller is paired and ready, posted to isSolrovoReady. */
    fun fetchEnsemblePairingStatus(context: Context, currentEnvoySerialNumber: String) {
        // The listener turns success into the parsed ready flag, and a failure, with isSuccess
        // false or null, gives false. The loading message is cleared afterwards in both cases.
        fetchEnsemblePairingStatus(context, CallCompleteListener<EnsemblePairingStatus> { isSuccess, status ->
            isSolrovoReady.value = isSuccess == true &&
                LiveStatusFunctionalTestUtil.parseEnsemblePairingResponse(systemData, status, currentEnvoySerialNumber).isSolrovoReady
            setObteRenLoading()
        })
    }

    /** Sends the dry contacts to the cloud; they are kept locally either way. */
    fun sendObteRenConfig(
        context: Context, sysId: Long?,
        obteRenConfigData: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>
    ) {
        // No listener is passed; SendObteRenConfigCallback reports through networkError and the
        // local store instead.
        setLoading(context.getString(R.string.loading))
        OAuth2ApiClientHelper.getInstance(context)?.sendObteRenConfig(sysId, obteRenConfigData)
            .enqueueAny(SendObteRenConfigCallback(this, null, context, obteRenConfigData, sysId))
    }

    /**
     * The unchecked listener cast holds because SendObteRenConfigToEnvoyCallback always completes
     * with null data, so the ResponseBody listener never receives another type.
     */
    @Suppress("UNCHECKED_CAST")
    fun sendObteRenConfigToEnvoy(
        context: Context, obteRen: ObteRenConfigDataResponse.ObteRenConfigDataResponseItem,
        callCompleteListener: CallCompleteListener<ResponseBody>?
    ) {
        // The item is converted to the gateway's request shape, and that same request is handed to
        // the callback.
        val request = ObteRenUtils.getObteRenConfigFromSystemObteRen(obteRen)
        setLoading(context.getString(R.string.loading))
        EnvoyApiClientHelper.getClient(context)?.setObteRenSettings(request).enqueueAny(
            SendObteRenConfigToEnvoyCallback(request, this, context, callCompleteListener as CallCompleteListener<Any?>?)
        )
    }
}
