package com.dalvaza.installer.view.envoy

import android.view.View

/**
 * Toolbar options of the provision screen: kind 0 (close icon) leaves the screen, kind 1 (refresh
 * icon) fetches the gateway data again without starting a provision.
 */
class ToolbarOptionListener(private val kind: Int, private val fragment: EnvoyProvisionFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> fragment.quitFragment()
            else -> fragment.viewModel?.fetchEnvoyData(false)
        }
    }
}
