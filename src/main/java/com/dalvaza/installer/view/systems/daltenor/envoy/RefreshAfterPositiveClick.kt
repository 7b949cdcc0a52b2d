/*
 * Handles the error dialog's positive button by refreshing the system status screen and then
 * leaving this screen.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity

class RefreshAfterPositiveClick(val fragment: EnvoyDetailsFragment) :
    ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        // The id is read before the back press, while the fragment is still current.
        val systemId = fragment.system.systemId
        (fragment.activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
        // Runs even when the host is not a MainActivity, so the screen still closes without a
        // refresh.
        fragment.activity?.onBackPressed()
    }
}
