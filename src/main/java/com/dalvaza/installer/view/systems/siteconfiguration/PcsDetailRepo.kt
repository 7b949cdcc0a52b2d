package com.dalvaza.installer.view.systems.siteconfiguration

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.BatteryMode
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.NamePlateRating
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemConfigParameters
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SiteDataRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Headers
import timber.log.Timber
import java.util.ArrayList

/**
 * Site configuration settings of the cloud: PCS (main panel, PV and IQ Battery oversubscription),
 * aggregate PEL, maximum import limiting, battery mode and dry contacts of the system.
 */
class PcsDetailRepo : SiteDataRepo() {

    /** "pv", "encharge", "mpu" or "pel": which setting failed to update. */
    val apiError = MutableLiveData<String>()

    val batteryMode = MutableLiveData<BatteryMode?>()

    val obteRenData = MutableLiveData<ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>>()

    val quaviLioUpdated = MutableLiveData<Boolean>()

    /** first: the breaker sizes entered are not compatible; second: the settings checked. */
    val breakerSizeValidationResult = MutableLiveData<Pair<Boolean, PcsSettingData>?>()

    private val currentSystemId: Long?
        get() = systemData.value?.systemId ?: SiteDataManager.getInstance().site?.systemId

    /**
     * The PCS, aggregate PEL and maximum import limiting settings of the system from the cloud;
     * each one is stored locally. The listener gets false with no data when the call fails.
     */
    fun getPcsSetting(
        context: Context,
        listener: CallCompleteListener<Triple<PcsSettingData?, AggregatePelSettingsData?, NamePlateRating?>>?
    ) {
        val systemId = currentSystemId
        if (systemId == null || !NetworkUtility.isDeviceOnLine(context)) {
            listener?.onComplete(false, null)
            return
        }
        setLoading(context.getString(R.string.loading))
        val include = listOf(
            SystemConfigParameters.PCS, SystemConfigParameters.AGGREGATE_PEL,
            SystemConfigParameters.BATTERY_PCS, SystemConfigParameters.BATTERY_MODE
        ).joinToString(",") { it.stringRes.orEmpty() }
        OAuth2ApiClientHelper.getInstance(context)?.getSystemConfig(systemId, include)
            ?.enqueue(object : ApiCallback<SystemConfig>() {
                override fun onSuccess(response: SystemConfig?, headers: Headers) {
                    setLoading()
                    val pcsData = response?.pcsSettingsConfig?.takeIf { it.reason?.contains("200") == true }?.data
                    val pelData = response?.aggregatePELSettingsConfig?.takeIf { it.reason?.contains("200") == true }?.data
                    val milData = response?.batteryPcsSettingsConfig?.takeIf { it.reason?.contains("200") == true }?.data
                    response?.batterySettings?.takeIf { it.reason?.contains("200") == true }?.let {
                        batteryMode.value = it.data
                    }
                    val databaseHelper = DatabaseHelper.getInstance(context)
                    pcsData?.let {
                        it.serialNumber = systemId.toString()
                        databaseHelper.pcsSettingDao().insert(it)
                    }
                    pelData?.let {
                        it.serialNumber = systemId.toString()
                        databaseHelper.aggregatePelSettingDao().insert(it)
                    }
                    listener?.onComplete(true, Triple(pcsData, pelData, milData))
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Pcs setting  data fetch [Enlighten] error - $response")
                    setLoading()
                    setError(
                        context.getString(R.string.unable_get_the_system_config),
                        Exception(response.toString()),
                        ErrorShow.NONE, ErrorType.ENLIGHTEN
                    )
                    listener?.onComplete(false, null)
                }
            })
    }

    fun getAggregatePowerCompatibleStatus(
        context: Context, system: EnSystem?, aggregatePelSettingsData: AggregatePelSettingsData?
    ): String = context.getString(
        if (aggregatePelSettingsData?.pelSettings?.PEL == true) R.string.enabled else R.string.disabled
    )

    /** The main fuse rating when one is set (kW when the unit is empty, else A), else not configured. */
    fun getMILStatus(context: Context, system: EnSystem?, milData: NamePlateRating?): String =
        if ((milData?.mainFuseRating ?: 0.0) > 0) {
            DeviceUtils.getMILStatusString(milData) + if (milData?.milUnit == "") " kW" else " A"
        } else context.getString(R.string.not_configured)

    /** Enabled when any of the export limiting settings shown for the system is enabled. */
    fun getPcsStatus(
        context: Context, system: EnSystem?, pcsData: PcsSettingData?,
        pelSettingsData: AggregatePelSettingsData?
    ): String {
        val enabled =
            (SystemUtils.shouldShowMPUAvoidance(context, system) && pcsData?.mainPanelCompatibility?.enabled == true) ||
                (SystemUtils.isEnchargeOverSubscriptionRequired(context, system) && pcsData?.enchargeOversubscription?.enabled == true) ||
                pcsData?.pvOversubscription?.enabled == true ||
                (SystemUtils.aggregatePelEnabled(context, system) && pelSettingsData?.pelSettings?.PEL == true)
        return context.getString(if (enabled) R.string.enabled else R.string.disabled)
    }

    fun sendMainPanelCompatible(
        context: Context, mainPanelAvoidanceData: MainPanelAvoidanceData,
        listener: CallCompleteListener<PcsSettingData>?
    ) {
        val systemId = currentSystemId ?: return
        setLoading(context.getString(R.string.loading))
        OAuth2ApiClientHelper.getInstance(context)?.sendMainPanelCompatible(systemId, mainPanelAvoidanceData)
            ?.enqueue(object : ApiCallback<PcsSettingData>() {
                override fun onSuccess(response: PcsSettingData?, headers: Headers) {
                    setLoading()
                    DalvazaEventManager.getInstance(context)?.logEvent(
                        "pcs_export_limit_enabled",
                        DalvazaEventParam(isPcsExportLimitEnabled = response?.mainPanelCompatibility?.enabled ?: false)
                    )
                    listener?.onComplete(true, response)
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("PCS Improvements: sendMainPanelCompatible failed - $response")
                    setLoading()
                    apiError.value = "mpu"
                    listener?.onComplete(false, null)
                }
            })
    }

    fun sendAggregatePel(
        context: Context, aggregatePelSettingsData: AggregatePelSettingsData,
        listener: CallCompleteListener<AggregatePelSettingsData>?
    ) {
        val systemId = currentSystemId ?: return
        setLoading(context.getString(R.string.loading))
        OAuth2ApiClientHelper.getInstance(context)?.updateAggregatePelSettings(systemId, aggregatePelSettingsData)
            ?.enqueue(object : ApiCallback<AggregatePelSettingsData>() {
                override fun onSuccess(response: AggregatePelSettingsData?, headers: Headers) {
                    setLoading()
                    listener?.onComplete(true, response)
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("PCS Improvements: sendAggregatePel failed - $response")
                    setLoading()
                    apiError.value = "pel"
                    listener?.onComplete(false, null)
                }
            })
    }

    fun createOrUpdateSystemLocally(context: Context, aggregatePelSettingsData: AggregatePelSettingsData, systemId: Long?) {
        systemId?.let { aggregatePelSettingsData.serialNumber = it.toString() }
        val isOffline = !NetworkUtility.isDeviceOnLine(context)
        CoroutineScope(Dispatchers.IO).launch {
            this.createOrUpdateAggregatePelLocally(context, aggregatePelSettingsData, isOffline)
        }
    }

    fun createOrUpdateSystemLocally(context: Context, pcsData: PcsSettingData, systemId: Long?) {
        systemId?.let { pcsData.serialNumber = it.toString() }
        val isOffline = !NetworkUtility.isDeviceOnLine(context)
        CoroutineScope(Dispatchers.IO).launch {
            this.createOrUpdateSystemLocally(context, pcsData, isOffline)
        }
    }

    fun sendPvOversubscriptionCompatible(
        context: Context, pvOversubscription: PcsSettingData.PvOversubscription, showLoader: Boolean,
        listener: CallCompleteListener<PcsSettingData>?
    ) {
        val systemId = currentSystemId ?: return
        if (showLoader) setLoading(context.getString(R.string.loading))
        OAuth2ApiClientHelper.getInstance(context)?.sendPvOversubscriptionCompatible(systemId, pvOversubscription)
            ?.enqueue(PvOversubscriptionResultCallback(showLoader, this, listener))
    }

    suspend fun sendPvOversubscriptionCompatible(
        context: Context, pvOversubscription: PcsSettingData.PvOversubscription, id: Long
    ): Result<PcsSettingData?> = suspendCancellableCoroutine { continuation ->
        OAuth2ApiClientHelper.getInstance(context)?.sendPvOversubscriptionCompatible(id, pvOversubscription)
            ?.enqueue(PvOversubscriptionCallback(continuation))
    }

    suspend fun sendMPUAvoidanceCompatible(
        context: Context, mpuData: MainPanelAvoidanceData, id: Long
    ): Result<PcsSettingData> = suspendCancellableCoroutine<Result<PcsSettingData?>> { continuation ->
        OAuth2ApiClientHelper.getInstance(context)?.sendMainPanelCompatible(id, mpuData)
            ?.enqueue(MpuAvoidanceCompatibleCallback(continuation))
    }.mapCatching { requireNotNull(it) }

    /**
     * Sends the PV oversubscription and then the main panel setting; the listener gets the main
     * panel response with the PV oversubscription of the first response merged in.
     */
    fun sendPvAndMPU(
        context: Context, pvOversubscription: PcsSettingData.PvOversubscription, showLoader: Boolean,
        listener: CallCompleteListener<PcsSettingData>?, mpuData: MainPanelAvoidanceData
    ) {
        val systemId = currentSystemId ?: return
        if (showLoader) setLoading(context.getString(R.string.loading))
        CoroutineScope(Dispatchers.Main).launch {
            val pvResult = pvResponse(context, pvOversubscription, systemId)
            val mpuResult = if (pvResult.isSuccess) mpuResponse(context, mpuData, systemId) else null
            if (showLoader) setLoading()
            val mpuEnlightenData = mpuResult?.getOrNull()
            if (mpuEnlightenData != null) {
                pvResult.getOrNull()?.let { mpuEnlightenData.pvOversubscription = it.pvOversubscription }
                sendPvAndMpuMerged(mpuEnlightenData, listener)
            } else {
                Timber.i("PCS Improvements: sendPvAndMPU failed - ${pvResult.exceptionOrNull() ?: mpuResult?.exceptionOrNull()}")
                apiError.value = if (pvResult.isFailure) "pv" else "mpu"
                sendPvAndMpuFailed(listener)
            }
        }
    }

    fun sendEnchargeOversubscriptionCompatible(
        context: Context, enchargeOversubscription: PcsSettingData.EnchargeOversubscription,
        showLoader: Boolean, listener: CallCompleteListener<PcsSettingData>?
    ) {
        val systemId = currentSystemId ?: return
        if (showLoader) setLoading(context.getString(R.string.loading))
        OAuth2ApiClientHelper.getInstance(context)?.sendEnchargeOversubscriptionCompatible(systemId, enchargeOversubscription)
            ?.enqueue(EnchargeOversubscriptionCompatibleCallback(showLoader, this, listener))
    }

    /** The dry contacts of the system from the cloud, else the stored copy; posted to obteRenData. */
    fun fetchObteRenConfig(context: Context, sysId: Long?) {
        setLoading(context.getString(R.string.loading))
        val callback = ObteRenConfigFetchCallback(null, context, sysId, this)
        val call = sysId?.let {
            OAuth2ApiClientHelper.getInstance(context)?.getSystemConfig(it, SystemConfigParameters.DRY_CONTACT.stringRes.orEmpty())
        }
        if (call != null && NetworkUtility.isDeviceOnLine(context)) call.enqueue(callback)
        else callback.onError(0, null, null)
    }

    fun createOrUpdateObteRenLocallyPcs(context: Context, obteRen: ObteRenConfigDataResponse, isOffline: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            this.createOrUpdateObteRenLocally(context, obteRen, isOffline, this@PcsDetailRepo)
        }
    }

    /** Refreshes the load control kit of the current site; quaviLioUpdated tells whether it was. */
    fun getQuaviLioDetails(context: Context, systemId: Long) {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            SiteDataManager.getInstance().site?.quaviLio =
                DatabaseHelper.getInstance(context).systemDao().fetchQuaviLioById(systemId)
            quaviLioUpdated.value = true
            return
        }
        OAuth2ApiClientHelper.getInstance(context)?.getSystem(systemId)
            ?.enqueue(object : ApiCallback<EnSystem>() {
                override fun onSuccess(response: EnSystem?, headers: Headers) {
                    response?.let { SiteDataManager.getInstance().site?.quaviLio = it.quaviLio }
                    quaviLioUpdated.value = true
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setError(
                        context.getString(R.string.unable_get_the_system_deatils),
                        Exception(response.toString()),
                        ErrorShow.NONE, ErrorType.ENLIGHTEN
                    )
                    quaviLioUpdated.value = false
                }
            })
    }
}
