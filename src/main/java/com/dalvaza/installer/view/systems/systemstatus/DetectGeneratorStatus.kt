/*
 * Suspends until generator data is fetched and returns the listener's success flag, or returns
 * null at once when the system category is NONE or the required generator data is missing.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.utils.system.SystemUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun SystemStatusRepo.detectGeneratorStatus(context: Context) = suspendCancellableCoroutine<Boolean?> {
    if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE &&
        SystemUtils.isRequiredGeneratorDataAvailable(systemData.value?.generators)) {
        fetchGeneratorData(context, isForceRequest, GeneratorStatusListener(it))
    } else {
        // Nothing to fetch: resume with no status
        if (!it.isActive) return@suspendCancellableCoroutine
        // Null means no fetch was attempted, which is different from false for a failed fetch.
        it.resume(null)
    }
}
