package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SystemStatusRepo : SiteDataRepo() {

    private var fetchSystemDataJob: Job? = null
    private var isForceRequest: Boolean = false
    private lateinit var isSync: MutableLiveData<Boolean>
    private lateinit var isStatusScreenFetchComplete: MutableLiveData<Boolean>


    /**
     * Fetches the system and its related data, falling back to offline data when the
     * device is offline or the system cannot be fetched.
     */
    fun fetchSystemData(
        context: Context?,
        systemId: Long,
        fetchEnvoyInfo: Boolean,
        isForceRequest: Boolean
    ) {
        this.isForceRequest = isForceRequest
        if (context != null) {
            // Both LiveData fields are lateinit, so they must be assigned before this is called or
            // access throws.
            isStatusScreenFetchComplete.postValue(false)
            setLoading(context.getString(R.string.loading))
            // Notify listeners that the system status fetch has started
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("FETCH_SYSTEM_STATUS_STARTED"))
            if (NetworkUtility.isDeviceOnLine(context)) {
                //Cancel if the reference already exists
                Timber.i("calling GET APIs from System Status screen. Cancelling old job - ${fetchSystemDataJob?.isActive}")

                // A new call cancels the previous fetch so only the latest request updates the
                // loading and completion state.
                fetchSystemDataJob?.cancel()
                fetchSystemDataJob = CoroutineScope(Dispatchers.IO).launch {

                    // The callback resumes only while this job is active; a cancelled job is never
                    // resumed here, so a late callback from a superseded fetch cannot drive the
                    // steps below.
                    val system = suspendCoroutine<EnSystem?> { continuation ->
                        fetchSystemStatus(context, systemId, isForceRequest) { systemData ->
                            if (isActive) continuation.resume(systemData)
                        }
                    }

                    // A null system means the online fetch failed, so the cached data is loaded
                    // instead and no later step runs.
                    if (system == null) {
                        offlineFetch(context, systemId, fetchEnvoyInfo)
                        return@launch
                    }

                    val bundle = Bundle()
                    bundle.putLong("system_id", systemId)
                    AnalyticsUtil.getInstance().logEvent(context, "get_system_success", bundle)
                    suspendCoroutine { continuation ->
                        fetchInvertersData(context, systemId, isForceRequest) {
                            if (isActive) continuation.resume(Unit)
                        }
                    }

                    // Without HEMS validation the locally stored HEMS devices for the site are
                    // removed; nothing is deleted when no site id is known.
                    if (!HemsUtils.isHemsValidated(SiteDataManager.getInstance().getSite())) {
                        val siteId = SiteDataManager.getInstance().getSiteId()
                        if (siteId != null) {
                            // Delete HemsDevice Table data when HEMS access is disabled.
                            DatabaseHelper.getInstance(context).hemsDeviceDao().deleteHemsDevices(siteId.toLong())
                        }
                    } else {
                        // The result only decides whether a second attempt is made; a failed retry
                        // is not reported and the fetch continues.
                        val fetchHemsDevices = fetchHemsDeviceData(systemId, context, true)
                        // Retry once when the first fetch did not succeed
                        if (!fetchHemsDevices) {
                            fetchHemsDeviceData(systemId, context, true)
                        }
                    }

                    suspendCoroutine { continuation ->
                        fetchSystemConfig(context, systemId, isForceRequest) {
                            if (isActive) continuation.resume(Unit)
                        }
                    }

                    if (SelreRoUtils.isSupported(context, system)) {
                        val selreRoRepo: SelreRoRepo = SelreRoRepoImpl.getInstance(context)
                        selreRoRepo.getAndSaveEvChargersFromServer(systemId)
                    }

                    // The value is set on the main thread so observers see completion before the
                    // compatibility check and flag reset run.
                    withContext(Dispatchers.Main) {
                        isStatusScreenFetchComplete.value = true
                    }

                    checkSystemCompatibility(system)
                    // Resetting here means only a fully completed online fetch clears the force
                    // flag; the offline and failed paths leave it set.
                    setForceRequest(false)
                }
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    offlineFetch(context, systemId, fetchEnvoyInfo)
                }
                // Offline, sync state is posted as null right away, without waiting for the
                // offline fetch launched above.
                isSync.postValue(null)
            }
        }
    }

}
