package com.dalvaza.installer.view.detail

import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.ClientDevice

class ClientDeviceObserver(private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        // This is a non-null cast: a null value throws here instead of updating the UI.
        val device = message as ClientDevice
        fragment.updateUi(device)
    }
}
