package com.dalvaza.installer.view.envoy

/**
 * Runnable wrapper so discovery can be stopped from a posted or delayed task, calling
 * stopDiscovery(true, false) on the fragment.
 */
class StopDiscoveryRunnable(private val fragment: SelroBexFragment) :Runnable {

    override fun run() {
        fragment.stopDiscovery(true,false)
    }
}
