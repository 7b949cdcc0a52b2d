/*
 * Stores each emitted inventory device on the fragment, replacing the previous one; a null
 * emission clears it and nothing else is refreshed.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.EnsembleInventory

class InventoryDeviceObserver<T>(private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        fragment.ensembleInventoryDevice = t as EnsembleInventory.Device?
    }
}
