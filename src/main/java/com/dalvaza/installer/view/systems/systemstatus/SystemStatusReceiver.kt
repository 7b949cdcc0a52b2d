/*
 * Listens for the REFRESH_SYSTEM_STATUS_SCREEN action and, on the UI thread, hides the toolbar's
 * secondary loader and refreshes the view model from the EnSystem parcelable under the system_id
 * extra; other actions are ignored.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalvaza.installer.model.data.EnSystem

class SystemStatusReceiver(
    private val fragment: SystemStatusFragment
) : BroadcastReceiver() {

    private fun refreshFromIntent(fragment: SystemStatusFragment, intent: Intent) {
        fragment.binding.tbSystemStatus.showSecondaryLoader(false)
        if (intent.hasExtra("system_id")) {
            intent.getParcelableExtra<EnSystem>("system_id")?.let {
                fragment.viewModel.refreshSystemLocally(it)
                fragment.view
            }
        }
    }

    override fun onReceive(contxt: Context?, data: Intent?) {
        when (data?.action) {
            "REFRESH_SYSTEM_STATUS_SCREEN" -> {
                // data cannot be null here, because a null intent gives a null action, which
                // matches no branch.
                fragment.activity?.runOnUiThread { refreshFromIntent(fragment, data!!) }
            }
        }
    }
}
