/*
 * Runnable that performs one of two refresh actions on a SystemStatusFragment, chosen by the mode
 * passed at construction. Mode 0 either reloads full system data once or refreshes status and
 * Envoy state through the view model. Mode 1 broadcasts a scan-status request locally when the
 * fragment's activation matches the system that PLSService is currently handling.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.Intent
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.utils.talletia.PLSService
import com.dalvaza.installer.utils.talletia.PLSStatus
import com.dalvaza.installer.utils.service.SiteDataManager
import timber.log.Timber

class StatusRefreshTask(private val mode: Int, private val target: Any) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val fragment = target as SystemStatusFragment
                if (fragment.shouldRefreshSystemData) {
                    fragment.fetchSystemStatus(true)
                    // The flag is cleared after the fetch, so later runs take the lighter refresh
                    // branch until something sets the flag again.
                    fragment.shouldRefreshSystemData = false
                    Timber.i(SystemStatusFragment::class.java.simpleName, "Reloading with system details")
                } else {
                    fragment.viewModel.apply {
                        // Reuse the cached site, if any, instead of fetching it again
                        systemStatusRepo.refreshSystemStatus()
                        getEnvoyStatus()
                    }
                }
            }
            1 -> {
                val fragment = target as SystemStatusFragment
                // When activation is null the right side is null, so this matches only if
                // currentSystem is null as well.
                if (PLSService.currentSystem == fragment.activation?.systemId) {
                    val extras = HashMap<String, Any>().apply {
                        put("EN_SYSTEM", fragment.activation.toString())
                    }
                    Timber.i("Call PLSService GET_SCAN_STATUS....")
                    val context = fragment.context
                    val action = PLSStatus.GET_SCAN_STATUS.name
                    // No broadcast is sent once the fragment has no context.
                    if (context != null) {
                        val intent = Intent(action)
                        // Only Parcelable and String values are copied into the intent. Here the
                        // single entry is the activation's string form, under the key EN_SYSTEM.
                        for ((key, value) in extras) {
                            if (value is Parcelable) {
                                intent.putExtra(key, value)
                            } else if (value is String) {
                                intent.putExtra(key, value)
                            }
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
