/*
 * Runnable that calls the fragment's startDiscover when run, so a discovery retry can be
 * scheduled.
 */
package com.dalvaza.installer.view.support

import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

class RetryDiscoveryRunnable (private val fragment: RangeTestFragment) : Runnable{
    override fun run() {
        fragment.startDiscover()
    }
}
