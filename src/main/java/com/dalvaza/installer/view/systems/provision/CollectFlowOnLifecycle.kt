/*
 * Collects provisioning UI events from a flow while the owner's lifecycle is at least the given
 * state, and reacts to each one on the fragment. Collection can skip back-to-back events that the
 * supplied predicate treats as equivalent. A manual-override event starts a two-minute timer that
 * may show a note. An SSD event shows a shared dialog whose OK button clears that event's error
 * flag. A newly provisioned device is handed to the view model. The fragment's
 * showTurnOffManualOverrideNoteJob field keeps at most one note timer pending.
 */
package com.dalvaza.installer.view.systems.provision

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EqualityPredicate
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.toUpCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Suspends until the owner is destroyed, as repeatOnLifecycle does; the block is cancelled
 * whenever the lifecycle drops below state and restarts when it returns.
 */
private suspend fun EnvoyProvisionFragment.collectFlowOnLifecycle(
    owner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<ProvisioningUIEvents>,
    distinctOnly: Boolean,
    equalityPredicate: EqualityPredicate<ProvisioningUIEvents>
) {
    owner.repeatOnLifecycle(state) {
        // Only consecutive duplicates are dropped, so the sequence A, A, B, A still emits A, B, A.
        val source = if (distinctOnly) flow.distinctUntilChanged(equalityPredicate::areEquivalent) else flow
        source.collect { event ->
            when (event) {
                ProvisioningUIEvents.ShowTurnOffManualOverrideNote -> {
                    // While a timer is pending, repeated note events are ignored instead of
                    // stacking timers.
                    if (showTurnOffManualOverrideNoteJob == null)
                        // The timer runs in the view lifecycle scope, not the collecting block, so
                        // it survives collection restarts but ends with the fragment's view.
                        showTurnOffManualOverrideNoteJob = viewLifecycleOwner.lifecycleScope.launch {
                            delay(Constants.TimeConstants.MINUTES_2)
                            // If an Encharge is provisioned by then, the note stays hidden and the
                            // reset below is skipped.
                            if (!viewModel.isAnyEnchargeProvisioned()) {
                                binding.clTurnOffManualOverrideNote.isVisible = true
                                binding.tvTurnOffManualOverrideNoteKnowMore.setOnClickListener {
                                    DialogUtils.showManualOverrideErrorDialogForRoW(
                                        activity,
                                        positiveButton = getString(R.string.ok).toUpCase() to {}
                                    )
                                }
                                resetShowTurnOffManualOverrideNoteJob()
                            }
                        }
                }
                is ProvisioningUIEvents.ShowRoWSSDDialog -> {
                    // The same dialog instance is reused, so each event replaces the OK handler
                    // with one that clears its own flag.
                    turnOnSSDSwitchDialog.setOnOkClick {
                        viewModel.clearSolrovoError(event.errorFlag)
                    }
                    // With no activity attached, the dialog is neither shown nor logged.
                    activity?.supportFragmentManager?.run {
                        turnOnSSDSwitchDialog.show(this, turnOnSSDSwitchDialog::class.simpleName)
                        ActivationLogUtils.logErrorEvent(this@collectFlowOnLifecycle.context, "SSD_POPUP_SHOWN", "${event.errorFlag}")
                    }
                }
                is ProvisioningUIEvents.EnsembleDeviceProvisioned -> {
                    Timber.i("Device provisioned just now: ${event.provisionedDevice.serialNum}")
                    viewModel.doOnDeviceProvision(event.provisionedDevice)
                }
                // This event and any unlisted ones are ignored here.
                ProvisioningUIEvents.EnsembleControlCableInfo -> {}
                else -> {}
            }
        }
    }
}
