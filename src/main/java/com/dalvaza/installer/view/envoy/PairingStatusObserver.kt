/*
 * Keeps pairing-status polling alive: each non-null status schedules the fragment's
 * pairingStatusRunnable again after 5 seconds. The chain stops re-arming once the provision
 * state's ordinal is 2, 3 or 8. A null status also stops it.
 */
package com.dalvaza.installer.view.envoy

import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus

class PairingStatusObserver (private val fragment: EnvoyProvisionFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val it = value as EnsembleDevicesProvisionStatus?;

        if (it != null) {
            // States are matched by their position in ProvisionState.
            when (fragment.viewModel?.provisionState?.value?.ordinal) {
                // These ordinals intentionally schedule nothing. A null state or view model falls
                // to else and still schedules.
                2,
                3,
                8 -> {
                }
                else -> {
                    // If the handler is null, no call is posted.
                    fragment.pairingStatusHandler?.postDelayed(
                        fragment.pairingStatusRunnable,
                        5000
                    );
                }
            }
        }
    }
}
