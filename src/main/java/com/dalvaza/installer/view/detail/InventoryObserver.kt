/*
 * Stores each emitted inventory device, null included, on the Encharge fragment and then asks the
 * fragment to refresh its LED status.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.EnsembleInventory

class InventoryObserver(private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        val device = message as EnsembleInventory.Device?
        fragment.ensembleInventoryDevice = device
        fragment.updateLedStatus()
    }


}
