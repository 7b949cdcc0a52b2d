/*
 * Applies each non-null status pair to the fragment, then posts the fragment's pairing status
 * runnable again.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import androidx.lifecycle.Observer

class DeviceStatusObserver<T>(private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        fragment.run {
            (t as Pair<*, *>?)?.let { pair ->
                updateDeviceStatus(pair)
                // 5 * 1000 ms is five seconds; nothing is posted when the handler is null.
                pairingStatusHandler?.postDelayed(pairingStatusRunnable, 5 * 1000)
            }
        }

    }
}
