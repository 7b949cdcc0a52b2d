/*
 * Passes each pairing status pair to the Encharge fragment, then re-posts the fragment's
 * pairing-status runnable on its handler 5000 ms later.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import androidx.lifecycle.Observer
import kotlin.Pair

class PairingStatusObserver(private val fragment: EnchargeDetailFragment)
    : Observer<Any?> {
    override fun onChanged(message: Any?) {
        // Null emissions return early, so nothing is re-posted.
        val deviceStatusPair = message as Pair<*, *>? ?: return
        fragment.updateDeviceStatus(deviceStatusPair)
        fragment.pairingStatusHandler?.postDelayed(fragment.pairingStatusRunnable, 5000)

    }
}
