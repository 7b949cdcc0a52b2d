/*
 * Finishes the Wi-Fi/Ethernet check. When the status call completes, it refreshes the repo's
 * connections from the stored envoy status, then resumes the waiting coroutine with the combined
 * result.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.system.SystemUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class WifiEthernetConnectedListener(
    private val repo: SelroBexBaseRepo,
    private val continuation: CancellableContinuation<Boolean>,
    private val context: Context,
) : CallCompleteListener<Boolean> {
    /**
     * Both success and result are ignored; the answer comes only from the repo's wifiConnection
     * and ethernetConnection values.
     */
    override fun onComplete(success: Boolean?, result: Boolean?) {
        // This runs before the reads below; with a null envoyStatus, the connection values are
        // read as they already stand.
        repo.envoyStatus.value?.let { status ->
            repo.getConnections(context, status)
        }
        // Resume coroutine with result if still active
        if (continuation.isActive) {
            // The second element of each pair, or null when the pair is null, is passed to
            // checkWifiOrEthernetConnected.
            val wifiConnected = repo.wifiConnection.value?.second
            val ethernetConnected = repo.ethernetConnection.value?.second
            continuation.resume(
                SystemUtils.checkWifiOrEthernetConnected(
                    wifiConnected,
                    ethernetConnected,
                ),
            )
        }
    }
}
