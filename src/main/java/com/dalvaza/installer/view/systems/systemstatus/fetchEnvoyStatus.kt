package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Fetches the envoy status from the repository if not already cached, returning whether the fetch succeeded.
 */
internal suspend fun fetchEnvoyStatus(repo: SystemStatusRepo, context: Context): Boolean {
    // A cached envoy status counts as success without a network call, so a stale status is never
    // refreshed here.
    if (SiteDataManager.getInstance().envoyStatus != null) return true
    return suspendCancellableCoroutine { cont ->
        repo.getEnvoyStatus(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                // Later or post-cancellation completions are dropped, since resuming a
                // continuation twice throws.
                if (cont.isActive) cont.resume(isSuccess)
            }
        }, false, null)
    }
}
