/*
 * Asks the repo to update site details and, in the callback it passes, broadcasts the site held by
 * SiteDataManager as a string to signal that the status fetch finished.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.utils.service.SiteDataManager

class SystemStatusActivationTask(
    private val repo: SystemStatusRepo,
    private val context: Context
) {
    fun run() {
        // The site is read when the callback runs, so the broadcast carries whatever the update
        // left in SiteDataManager.
        repo.updateSiteDetails {
            val intent = Intent("FETCH_SYSTEM_STATUS_FINISHED")
            intent.putExtra("EN_SYSTEM", SiteDataManager.getInstance().site.toString())
            // Send the intent with local broadcast manager
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
        repo.setLoading()
    }
}
