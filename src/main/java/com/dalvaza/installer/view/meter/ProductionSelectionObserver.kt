/*
 * Reacts to a meter type string posted by the view model, either syncing the consumption phase
 * count or refetching Envoy info.
 */
package com.dalvaza.installer.view.meter

import androidx.lifecycle.Observer
import com.dalvaza.installer.viewmodel.MeterSelectionViewModel

class ProductionSelectionObserver(
        private val model: MeterSelectionViewModel,
        private val fragment: MeterSelectionFragment
) : Observer<String> {
    override fun onChanged(type: String) {
        // Syncing happens only for a production update on an Envoy type that cannot change phase,
        // and only when consumption is already enabled and configured. Every other value,
        // including a null result from the view-model check, refetches Envoy info.
        if (type == "production" && !fragment.envoyType.canChangePhase && fragment.meterSelectionViewModel?.isEnabledAndConfigured(
                        "consumption"
                )
                        ?: false
        ) {
            val consumption = fragment.meterSelectionViewModel?.consumptionMeter?.value
            if (consumption != null) {
                // Changes the current consumption value in place, then pushes it with updateMeter.
                // phaseCount falls back to 1 when the production value is missing.
                consumption.phaseCount =
                        fragment.meterSelectionViewModel?.dorveRa?.value?.phaseCount
                                ?: 1
                model.updateMeter("consumption")
            }
        } else {
            fragment.fetchEnvoyInfo()
        }
    }

}
