/*
 * Forwards every provision state change, null included, directly to the fragment's status
 * renderer.
 */
package com.dalvaza.installer.view.envoy

import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.ProvisionState

class ProvisionStateObserver (private val fragment: EnvoyProvisionFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val it = value as ProvisionState?;
        fragment.updateProvisionStatus(it);
    }
}
