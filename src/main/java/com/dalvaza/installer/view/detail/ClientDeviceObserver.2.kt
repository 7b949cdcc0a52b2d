package com.dalvaza.installer.view.detail

import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.ClientDevice

class ClientDeviceObserver<T>(
    private val fragment: SolrovoDetailFragment
) : Observer<T> {
    override fun onChanged(t: T?) {
        // A null value throws here because of the non-null cast.
        val clientDevice = t as ClientDevice
        fragment.updateUi(clientDevice)
    }
}
