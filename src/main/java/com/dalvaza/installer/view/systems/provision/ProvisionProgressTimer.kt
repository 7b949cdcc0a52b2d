/*
 * Counts down in one-second ticks, filling the owner's provisioning progress bar, and on expiry
 * marks either scanning or acknowledgement as timed out, depending on the provisioning state.
 */
package com.dalvaza.installer.view.systems.provision

import android.os.CountDownTimer

import com.dalvaza.installer.model.data.envoy.ProvisionState

import timber.log.Timber

class ProvisionProgressTimer(
    private val owner: EnvoyProvisionFragment,
    totalTimeMillis: Long
) :
    CountDownTimer(totalTimeMillis, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Elapsed seconds are WAITING_TIME_IN_SEC minus the whole seconds left; with 120 and 90000
        // ms left, the count is 30 and progress is 25.
        val currentCount = (owner.WAITING_TIME_IN_SEC - millisUntilFinished / 1000).toInt()
        val progress = currentCount * 100 / owner.WAITING_TIME_IN_SEC
        try {
            owner.binding.provisionBottomLayout.pbProvision.progress = progress
        } catch (e: Exception) {
            Timber.e(e, "Exception in onTick")
        }
    }

    override fun onFinish() {
        if (owner.viewModel?.provisionState?.value != ProvisionState.ENSEMBLE_PAIRING) {
            owner.viewModel?.setTimedOutScanning()
        } else {
            owner.isProvisionAcknowledgementTimedOut = true
            owner.updateProvisionStatus(
                owner.viewModel?.provisionState?.value ?: ProvisionState.ENSEMBLE_PAIRING
            )
        }
    }
}
