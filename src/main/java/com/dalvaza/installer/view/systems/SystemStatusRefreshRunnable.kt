/*
 * Runs on the UI thread after a refresh broadcast. It hides the system status toolbar's secondary
 * loader, then refreshes the view model locally with the EnSystem carried under system_id. A
 * missing receiver, fragment or view skips the related step.
 */
package com.dalvaza.installer.view.systems

import android.content.Intent
import android.os.Parcelable
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.custom.EnToolbar

internal class SystemStatusRefreshRunnable constructor(private val receiver: SystemStatusBroadcastReceiver?, private val intent: Intent) : Runnable {
    override fun run() {
        val toolBar = receiver?.fragment?.view?.findViewById<EnToolbar>(R.id.tb_system_status)
        if (toolBar != null) {
            toolBar.showSecondaryLoader(false)
        }
        if (intent.hasExtra("system_id")) {
            // A failed cast or parcel read is logged, and the refresh is skipped.
            try {
                val section = intent.getParcelableExtra<Parcelable>("system_id") as EnSystem?
                if (section != null) {
                    receiver?.fragment?.viewModel?.refreshSystemLocally(section)
                    receiver?.fragment?.view
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
}
