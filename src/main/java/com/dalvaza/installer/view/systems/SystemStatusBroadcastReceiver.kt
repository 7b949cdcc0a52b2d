/*
 * Handles only the REFRESH_SYSTEM_STATUS_SCREEN broadcast action. It passes the intent to a
 * SystemStatusRefreshRunnable, which runs on the fragment's activity UI thread. If the fragment
 * has no activity, the refresh is skipped. Null intents and other actions are ignored.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SystemStatusBroadcastReceiver constructor(val fragment: SystemStatusFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null || intent.action == null) return
        when (intent.action) {
            "REFRESH_SYSTEM_STATUS_SCREEN" ->
                fragment.activity?.runOnUiThread(
                    SystemStatusRefreshRunnable(
                        this,
                        intent
                    )
                )
        }
    }
}
