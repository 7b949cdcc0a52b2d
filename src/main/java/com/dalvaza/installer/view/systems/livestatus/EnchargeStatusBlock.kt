/*
 * Fetches raw data for every serial number in enchargesSerialNumbers concurrently. Each request
 * becomes a Deferred that finishes only when its EnchargeStatusCompleteListener resumes the
 * continuation. Once all requests are awaited, the collected statuses are sorted by serial number,
 * stored in SiteDataManager and pushed to the UI on the main thread.
 */
package com.dalvaza.installer.view.systems.livestatus

import android.content.Context
import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus
import com.dalvaza.installer.utils.service.SiteDataManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

/**
 * Charge status block
 */
suspend fun CoroutineScope.enchargeStatusBlock(repo: LiveStatusRepo,
                                               context: Context,
                                               enchargesSerialNumbers: CopyOnWriteArrayList<String>,
                                               apiCallList: ArrayList<Deferred<Boolean>>,
                                               enchargePowerStatusList: ArrayList<EnchargePowerStatus>) {
    // Call Api in parallel for each encharge
    for (serialNumber in enchargesSerialNumbers) {
        val async = async {
            // Bridges the callback API to a coroutine. This async stays suspended until the
            // continuation handed to the listener is resumed.
            suspendCoroutine<Boolean> { continuation ->
                repo.getEnchargeRawData(context, serialNumber, EnchargeStatusCompleteListener(
                    this, enchargePowerStatusList, serialNumber, repo, context, continuation))
            }
        }
        apiCallList.add(async)
    }
    // wait all api call to complete
    for (apiResult in apiCallList) {
        // Waits on every Deferred in apiCallList, including any entries the caller added
        // beforehand.
        apiResult.await()
    }

    // The list is sorted only when it has two or more entries; for example, serials "B", "A"
    // become "A", "B".
    if (enchargePowerStatusList.size > 1) {
        enchargePowerStatusList.sortBy { enchargePowerStatus -> enchargePowerStatus.serialNum }
    }
    Timber.i("enchargePowerStatusList : $enchargePowerStatusList")

    // The SiteDataManager instance receives the list before the UI update runs.
    SiteDataManager.getInstance().enchargePowerStatusList = enchargePowerStatusList

    withContext(Dispatchers.Main) {
        // Update charge status on UI thread
        updateEnchargeStatus(repo, enchargePowerStatusList)
    }
}
