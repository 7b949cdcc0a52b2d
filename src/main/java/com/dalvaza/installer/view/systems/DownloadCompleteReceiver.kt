/*
 * Broadcast receiver that asks the fragment's view-model repository to refresh system status
 * asynchronously. It does this for every intent it receives and ignores the intent's contents.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadCompleteReceiver(private val fragment: SystemStatusFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        fragment.viewModel.apply {
            systemStatusRepo.updateSystemStatusAsync()
        }
    }
}
