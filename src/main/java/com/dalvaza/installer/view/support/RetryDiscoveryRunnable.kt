package com.dalvaza.installer.view.support

/**
 * Restarts device discovery on the given fragment when run.
 */
class RetryDiscoveryRunnable (private val fragment: RangeTestFragment) : Runnable{
    override fun run() {
        fragment.startDiscover()
    }
}
