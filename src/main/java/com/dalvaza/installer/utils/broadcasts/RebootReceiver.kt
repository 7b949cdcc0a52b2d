/*
 * Receives a broadcast and, when the upgrade status check passes and a listener is set, treats
 * that listener as the firmware upgrade service and stops it; exceptions are logged instead of
 * thrown.
 */
package com.dalvaza.installer.utils.broadcasts

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalvaza.installer.utils.service.FirmwareUpgradeService
import timber.log.Timber

class RebootReceiver : BroadcastReceiver() {

    @JvmField
    val rebootListener: RebootListener? = null

    companion object {
        const val STOP_ENVOY_UPGRADE = "STOP_ENVOY_UPGRADE"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Timber.w("Envoy Upgrade Stopped")
        try {
            if (FirmwareUpgradeService.UpgradeStatus.UPGRADE_STARTED == null) {
                if (rebootListener != null) {
                    // The cast throws ClassCastException if the listener is not a
                    // FirmwareUpgradeService; the outer catch logs it.
                    val service: Service = rebootListener as FirmwareUpgradeService
                    try {
                        // Stop the upgrade service and drop its foreground notification
                        if (STOP_ENVOY_UPGRADE.equals(STOP_ENVOY_UPGRADE, false)) {
                            service.stopForeground(true)
                            service.stopSelf()
                        }
                    } catch (e: java.lang.Exception) {
                        Timber.e(e)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e)
        }
    }

    /**
     * Declares no methods, so implementers only mark themselves as listeners.
     */
    interface RebootListener {
    }
}
