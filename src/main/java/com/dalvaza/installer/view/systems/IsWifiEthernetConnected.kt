package com.dalvaza.installer.view.systems

import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Extension function to check if WiFi or Ethernet is connected
 */
internal suspend fun SelroBexBaseRepo.isWifiEthernetConnected(
    context: Context,
): Boolean = suspendCancellableCoroutine { continuation ->
    getEnvoyStatus(
        context,
        null,
        false,
        WifiEthernetConnectedListener(this, continuation, context),
    )
}
