/*
 * Shows a sync result by swapping the cloud icon on the fragment's view instead of reloading the
 * list.
 */
package com.dalvaza.installer.view.sitelisting

import androidx.appcompat.widget.AppCompatImageView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.custom.MarkerInformationDialog

internal class SystemsListFragmentSyncCompleteListener(
    private val fragment: SystemsListFragment
) : MarkerInformationDialog.OnSyncCompleteListener {
    override fun onSyncComplete(system: EnSystem?, isSynced: Boolean) {
        // Get the sync status view and update its status without refreshing
        // the complete list.
        val ivSyncStatus = fragment.view?.findViewById<AppCompatImageView?>(R.id.ivSyncStatus)
        // The lookup gives the first view with that id, or null when there is no view or no match,
        // and then nothing changes. Synced shows the green cloud, anything else the cloud-off
        // icon.
        ivSyncStatus?.setImageResource(
            if (isSynced) R.drawable.ic_cloud_on_green else R.drawable.ic_cloud_off
        )
    }
}
