/*
 * Two observers cast each emitted value to ClientDevice and pass it to updateUi on the Encharge or
 * Solrovo detail fragment.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.ClientDevice

class ClientDeviceObserver(private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        // A null or non-ClientDevice emission makes the non-null cast throw.
        val device = message as ClientDevice
        fragment.updateUi(device)
    }
}

class SolrovoClientDeviceObserver<T>(
    private val fragment: SolrovoDetailFragment
) : Observer<T> {
    override fun onChanged(t: T?) {
        val clientDevice = t as ClientDevice
        fragment.updateUi(clientDevice)
    }
}
