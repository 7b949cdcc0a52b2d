/*
 * Runnable that calls stopDiscovery on the fragment with true and false each time it runs.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment

class StopDiscoveryRunnable(private val fragment: SelroBexFragment) :Runnable {

    override fun run() {
        fragment.stopDiscovery(true,false)
    }
}
