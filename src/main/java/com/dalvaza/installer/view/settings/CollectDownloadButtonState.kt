/*
 * Restyles the firmware-update button in the fragment's layout for each button state emitted by
 * the flow, while the lifecycle owner is at least the given state. If asked, it first drops
 * repeats by the supplied equality predicate. Each value is cast to
 * SettingsRepo.UpgradeButtonState, so the flow must emit only that type.
 */
package com.dalvaza.installer.view.settings

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.EqualityPredicate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import timber.log.Timber

internal suspend fun SettingsFragment.collectDownloadButtonState(
    lifecycleOwner: LifecycleOwner,
    state: Lifecycle.State,
    flow: Flow<*>,
    needDistinct: Boolean,
    equality: EqualityPredicate<Any?>,
    model: SettingsViewModel
) {
    // repeatOnLifecycle cancels collection when the lifecycle drops below state and restarts the
    // block when it returns, so this call suspends until the owner is destroyed.
    lifecycleOwner.repeatOnLifecycle(state) {

        val source = if (needDistinct) {
            flow.distinctUntilChanged { old, new ->
                equality.areEquivalent(old, new)
            }
        } else flow

        source.collect { value ->
            val it = value as SettingsRepo.UpgradeButtonState
            Timber.i("download button state: $it")
            // With no context, the value is skipped, not deferred, and the next emission restyles
            // the button.
            val cntx = context ?: return@collect
            binding?.layoutFirmwareUpdate?.root?.background =
                ContextCompat.getDrawable(cntx, it.backgroundColor)
            binding?.layoutFirmwareUpdate?.apply {
                tvButtonTitle.text = when (it) {
                    SettingsRepo.UpgradeButtonState.UP_TO_DATE -> getText(it.buttonText)
                    SettingsRepo.UpgradeButtonState.UPDATE_NOW -> attachedActivity?.getString(R.string.download)
                    // Each UPDATING emission also asks the model to re-check the download button
                    // states.
                    SettingsRepo.UpgradeButtonState.UPDATING -> {
                        if (it == SettingsRepo.UpgradeButtonState.UPDATING) {
                            model.checkAndUpdateDownloadButtonStates()
                        }
                        attachedActivity?.getString(R.string.downloading)
                    }

                    SettingsRepo.UpgradeButtonState.LOADING -> attachedActivity?.getString(R.string.loading)
                }
                tvButtonTitle.setTextColor(
                    ContextCompat.getColor(
                        cntx,
                        it.textColor
                    )
                )
                progressIndicator.visibility = it.progressVisibility
            }
        }
    }
}
