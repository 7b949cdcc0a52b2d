/*
 * Loads one system's data as a fixed, serial sequence by wrapping the callback-based fetches on
 * SystemStatusRepo in suspendCoroutine, so each request starts only after the previous callback
 * has fired. Steps that touch UI-facing state run through withContext(Dispatchers.Main) between
 * the fetches. If the system status comes back null, the work goes to offlineFetch and nothing
 * else runs. Feature flags from the preferences gate the dry contact, array and PCS fetches, the
 * site stage gates the storage config, and SystemUtils gates PEL. The sequence ends by refreshing
 * site details, clearing the loading state, sending local refresh broadcasts and resetting
 * isForceRequest.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.model.data.BatteryConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.SystemUtils
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Must be called from a coroutine. isForceRequest is passed to every repo fetch. fetchEnvoyInfo is
 * used only on the offline path.
 */
suspend fun SystemStatusRepo.fetchSystemDataLambda(context: Context, systemId: Long, isForceRequest: Boolean, fetchEnvoyInfo: Boolean) {
    // The coroutine stays suspended until onComplete runs. It resumes with the returned system and
    // ignores isComplete.
    val system: EnSystem? = suspendCoroutine { continuation ->
        fetchSystemStatus(context, systemId, isForceRequest, object : SystemStatusCallback() {
            override fun onComplete(isComplete: Boolean?, system: EnSystem?) {
                continuation.resume(system)
            }
        })
    }
    // A null system ends the sequence here, before isForceRequest is reset at the end.
    if (system == null) {
        offlineFetch(context, systemId, fetchEnvoyInfo)
        return
    }
    withContext(Dispatchers.Main, block = {
        this@fetchSystemDataLambda.mainStep2(system)
    })
    
    // The same bundle, holding system_id, feeds the success event and is passed to each later
    // main-thread step.
    val bundle = Bundle()
    bundle.putLong("system_id",  systemId)
    AnalyticsUtil.getInstance().logEvent(context, "get_system_success", bundle)

    // Only completion matters here. The activation result is discarded, and the next step waits
    // for it.
    suspendCoroutine { continuation ->
        this@fetchSystemDataLambda.fetchActivation(context, systemId, isForceRequest, object : ActivationCallback() {
            override fun onComplete(isComplete: Boolean?) {
                continuation.resume(Unit)
            }
        })
    }

    withContext(Dispatchers.Main, block = {
        this@fetchSystemDataLambda.mainStep4(system, bundle)
    })
    
    suspendCoroutine {continuation ->
        this@fetchSystemDataLambda.fetchDeviceStatus(context, systemId, isForceRequest, object : DeviceStatusCallback() {
            override fun onComplete(isComplete: Boolean?) {
                continuation.resume(Unit)
            }
        })
    }

    withContext(Dispatchers.Main, block = {
        this@fetchSystemDataLambda.mainStep6(system, bundle)
    })

    suspendCoroutine {continuation ->
        this@fetchSystemDataLambda.fetchInverterSummery(context, systemId, isForceRequest, object : InverterSummaryCallback() {
            override fun onComplete(isComplete: Boolean?) {
                continuation.resume(Unit)
            }
        })
    }

    // Fetch Dry Contact Data
    PreferencesManager.getInstance(context)?.abGatedFeatures?.let {
        // Comparing with true means a null output or a null flag counts as disabled.
        val allowObteRen = it.output?.allowObteRen == true
        if (allowObteRen) {
            suspendCoroutine { continuation ->
                val obteRenCallback = object : ObteRenCallback() {
                    override fun onComplete(isComplete: Boolean?, obteRenConfig: ObteRenConfigDataResponse?) {
                        continuation.resume(Unit)
                    }
                }
                // The response handler receives obteRenCallback, so the continuation resumes only
                // when that handler reports completion.
                val call = OAuth2ApiClientHelper.getInstance(context)?.getObteRenConfig(systemId)
                call?.enqueue(SiteDataRepoFetchObteRen(this@fetchSystemDataLambda, context, systemId,
                    obteRenCallback))
            }
        }
    }

    // fetch array Data
    PreferencesManager.getInstance(context)?.abGatedFeatures?.let {
        val allowEnchargeArrays = it.output?.allowEnchargeArray == true
        if (allowEnchargeArrays) {
            suspendCoroutine { continuation ->
                val arraysCallback = object : EnchargeArrayCallback() {
                    override fun onComplete(isComplete: Boolean?, arrays: ArrayList<Array>?) {
                        continuation.resume(Unit)
                    }
                }
                // When offline, the battery arrays cached in the database are used instead. They
                // are copied onto the site only when present. The callback is invoked directly, so
                // suspendCoroutine returns without suspending.
                if (NetworkUtility.isDeviceOnLine(context)) {
                    val bundle = Bundle()
                    bundle.putLong("system_id", systemId)
                    AnalyticsUtil.getInstance().logEvent(context, "get_encharge_array", bundle)
                    this@fetchSystemDataLambda.setLoading(context.getString(R.string.loading))
                    val call = OAuth2ApiClientHelper.getInstance(context)?.getEnchargeArrays(systemId)
                    call?.enqueue(SiteDataRepoFetchArrays(this@fetchSystemDataLambda, context, systemId, arraysCallback))
                } else {
                    val arrays = DatabaseHelper.getInstance(context)?.systemDao()?.fetchSystemById(systemId)?.batteryArrays
                    if (arrays != null) {
                        SiteDataManager.getInstance().site?.batteryArrays = arrays
                    }
                    arraysCallback.onComplete(false, arrays)
                    this@fetchSystemDataLambda.setLoading()
                    this@fetchSystemDataLambda.networkError.value = context.getString(R.string.network_unavailable)
                }
            }

            // The bundle declared inside the coroutine block above is out of scope here, so this
            // step receives the outer bundle from the start of the function.
            withContext(Dispatchers.Main, block = {
                this@fetchSystemDataLambda.mainStep10(system, bundle)
            })
        }
    }

    // fetch pcs Data
    PreferencesManager.getInstance(context)?.abGatedFeatures?.let {
        val allowPcs = it.output?.allowPcsSupported == true
        val allowPVOS = it.output?.allowPvOversubscriptionSupported == true
        val allowEnchargeOversubscription = it.output?.allowEnchargeOversubscriptionSupported == true
        // Any one of the three flags is enough to fetch the PCS setting.
        if (allowPcs || allowPVOS || allowEnchargeOversubscription) {
            suspendCoroutine { continuation ->
                val pcsSettingCallback = object : PcsSettingCallback() {
                    override fun onComplete(isComplete: Boolean?, responseData: PcsSettingData?) {
                        continuation.resume(Unit)
                    }
                }
                if (NetworkUtility.isDeviceOnLine(context)) {
                    this@fetchSystemDataLambda.setLoading(context.getString(R.string.loading))
                    val call = OAuth2ApiClientHelper.getInstance(context)?.getPcsSetting(systemId)
                    call?.enqueue(SiteDataRepoGetPcsSetting(this@fetchSystemDataLambda, context, systemId, pcsSettingCallback))
                } else {
                    // Offline, the stored PCS detail is looked up by the string form of the repo's
                    // current systemData id, not by the systemId parameter.
                    val pcsDetail = DatabaseHelper.getInstance(context)?.pcsSettingDao()?.getPcsDetail(this@fetchSystemDataLambda.systemData?.value?.systemId.toString())
                    pcsSettingCallback.onComplete(false, pcsDetail)
                    this@fetchSystemDataLambda.setLoading()
                }
            }

        }
    }

    // fetch Storage Config
    var stage = 0
    // A missing site or a null stage leaves stage at 0.
    SiteDataManager.getInstance().site?.let {
        stage = it.stage ?: 0
    }

    // For example, stage 3 loads the storage config, while stage 2 or a missing stage skips it.
    if (stage > 2) {
        suspendCoroutine { continuation ->
            val storageConfigCallback = object : StorageConfigCallback() {
                override fun onComplete(isComplete: Boolean, config: BatteryConfigData?) {
                    continuation.resume(Unit)
                }
            }
            // A cached config is reused unless the request is forced or no config is cached yet.
            // In that case the callback runs synchronously and no network call is made.
            if (isForceRequest || SiteDataManager.getInstance().storageConfig == null) {
                val call = OAuth2ApiClientHelper.getInstance(context)?.getBatteryConfig(systemId)
                call?.enqueue(SiteDataRepoFetchBatteryConfig(systemId, context, storageConfigCallback))
            } else {
                storageConfigCallback.onComplete(true, SiteDataManager.getInstance().storageConfig)
            }
        }
    }

    // should fetch PEL details
    if (SystemUtils.shouldAllowPELConfiguration(context, system)) {
        // Waits for the PEL settings only when SystemUtils allows PEL configuration for this
        // system. The completion flag is ignored.
        suspendCoroutine { continuation ->
            val pelSettingsCallback = object : PelSettingsCallback() {
                override fun onComplete(isComplete: Boolean) {
                    continuation.resume(Unit)
                }
            }
            this@fetchSystemDataLambda.getPELSettings(context, systemId, pelSettingsCallback)
        }
    }

    withContext(Dispatchers.Main, block = {
        this@fetchSystemDataLambda.mainStep14(system, bundle)
    })
    
    // Runs after every fetch has finished. The site's toString() is sent as the EN_SYSTEM extra
    // with the local broadcast.
    withContext(Dispatchers.Main, block = {
        this@fetchSystemDataLambda.updateSiteDetails()
        this@fetchSystemDataLambda.setLoading()
        val intent = Intent("REFRESH_MI_ARRAY")
        intent.putExtra("EN_SYSTEM", SiteDataManager.getInstance().site.toString())
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

        PreferencesManager.getInstance(context)?.abGatedFeatures?.let {
            // Uses the same flag that gated the array fetch, so the array refresh broadcast is
            // sent only when arrays may have been loaded.
            val allowEncharge = it.output?.allowEnchargeArray == true
            if (allowEncharge) {
                val intent = Intent("REFRESH_ENCHARGE_ARRAY")
                intent.putExtra("EN_SYSTEM", SiteDataManager.getInstance().site.toString())
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    })


    // Reached only on the online path, so later calls default to non-forced requests.
    this@fetchSystemDataLambda.isForceRequest = false
}

/**
 * Called on the main dispatcher right after the system status fetch returns a non-null system.
 */
private fun SystemStatusRepo.mainStep2 (system : EnSystem){
}

private fun SystemStatusRepo.mainStep4 (system : EnSystem, bundle : Bundle){
}

private fun SystemStatusRepo.mainStep6 (system : EnSystem, bundle : Bundle){
}

private fun SystemStatusRepo.mainStep10 (system : EnSystem, bundle : Bundle){
}

private fun SystemStatusRepo.mainStep14 (system : EnSystem, bundle : Bundle){
}
