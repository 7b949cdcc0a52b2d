/*
 * Runnable whose work is chosen by _where, and which expects _this to be an
 * EnvoyProvisionFragment. Branch 0 allows the re-verify path in ProvisionClickListener and redraws
 * the current status. Branch 1 asks the repository for the ensemble pairing.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.model.data.envoy.ProvisionState

class ProvisionRunnable(private val _where: Int, private val _this: Any) : Runnable {
    override fun run() {
        when (_where) {
            0 -> {
                val self = _this as EnvoyProvisionFragment
                self.shouldShowDismissAlert = true

                // With no state or view model, the status is drawn as ENSEMBLE_PAIRING.
                val state = self.viewModel?.provisionState?.value
                    ?: ProvisionState.ENSEMBLE_PAIRING

                self.updateProvisionStatus(state)
            }
            1 -> {
                val self = _this as EnvoyProvisionFragment
                val viewModel = self.viewModel ?: return;
                // Called with null as the second argument.
                viewModel.envoyProvisionRepository.getEnsemblePairing(
                    viewModel.getApplication(), null
                )
            }
        }
    }}
