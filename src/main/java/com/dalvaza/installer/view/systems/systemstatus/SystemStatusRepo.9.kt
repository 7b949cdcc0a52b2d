package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.systems.SiteDataRepo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SystemStatusRepo : SiteDataRepo() {

    /**
     * Fetching system status and system activation.
     *
     * Falls back to the offline fetch when the device is offline or no system data comes back.
     */
    fun fetchSystemStatusAndActivation(context: Context?, systemId: Long, fetchEnvoyInfo: Boolean) {
        // With no context, nothing is sent and no fetch starts.
        if (context == null) return

        // The started broadcast goes out before either path begins, whether the device is online
        // or offline.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("FETCH_SYSTEM_STATUS_STARTED"))

        if (NetworkUtility.isDeviceOnLine(context)) {
            CoroutineScope(Dispatchers.IO).launch {
                // Turns the callback-based fetchSystemStatus into a suspending call, so the
                // coroutine waits for its result. If the callback never fires, the coroutine stays
                // suspended and neither branch below runs.
                val systemStatusData = suspendCoroutine<EnSystem?> { continuation ->
                    fetchSystemStatus(
                        context,
                        systemId,
                        isForceRequest,
                    ) { systemStatus -> continuation.resume(systemStatus) }
                }

                // A null result is treated like being offline, so the cached or offline path still
                // answers the request.
                if (systemStatusData == null) {
                    offlineFetch(context, systemId, fetchEnvoyInfo)
                } else {
                    val bundle = Bundle()
                    bundle.putLong("system_id", systemId)
                    AnalyticsUtil.getInstance().logEvent(context, "get_system_success", bundle)
                    // The fetch runs on the IO dispatcher, so showing the status switches to the
                    // main thread first.
                    withContext(Dispatchers.Main) {
                        showSystemStatus(context)
                    }
                }
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                offlineFetch(context, systemId, fetchEnvoyInfo)
            }
        }
    }

}
