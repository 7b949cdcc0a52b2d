/*
 * Observes the ensemble device serials and re-renders the fragment's provisioning status when the
 * current provision state has ordinal 5 or 6. In every other state the update is ignored, and the
 * serial value itself is never read.
 */
package com.dalvaza.installer.view.envoy

import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerials
import com.dalvaza.installer.viewmodel.EnvoyProvisionViewModel

class EnsembleSerialsObserver (private val model: EnvoyProvisionViewModel, private val fragment: EnvoyProvisionFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val it = value as EnsembleDeviceSerials?

        // States are matched by their position in ProvisionState.
        when (model.provisionState.value?.ordinal) {
            5,
            6 -> fragment.updateProvisionStatus(model.provisionState.value);
        }
    }
}
