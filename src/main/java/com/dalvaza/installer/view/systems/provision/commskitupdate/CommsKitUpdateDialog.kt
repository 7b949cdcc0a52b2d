package com.dalvaza.installer.view.systems.provision.commskitupdate

import android.os.Bundle
import android.view.View
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.dalvaza.installer.databinding.FragmentComposeBinding
import com.dalvaza.installer.utils.ui.common.OneTimeDialogFragment

/**
 * Dialog whose content switches among four update steps; callers assign the callbacks before
 * showing it, as each defaults to a no-op.
 */
class CommsKitUpdateDialog :
	OneTimeDialogFragment<FragmentComposeBinding>(FragmentComposeBinding::inflate) {

	var onStartUpdate = {}
	var onRetryUpdate = {}
	var onRetry = {}
	var onUpdateSuccess = {}
	var onCancel = {}
	/**
	 * Held as Compose state so setStateTo recomposes the shown content without recreating the
	 * fragment; starts at ConfirmUpdate.
	 */
	private var dialogState by mutableStateOf(CommsKitUpdateDialogState.ConfirmUpdate)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding?.composeView?.run {
			// Keeps the composition alive until the fragment's view lifecycle is destroyed, not
			// just detached.
			setViewCompositionStrategy(
				ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
			)
			setContent {
				MaterialTheme {
					Surface(
						color = MaterialTheme.colors.background
					) {
						// Every button dismisses the dialog before its callback runs, so each
						// state offers exactly one action.
						when (dialogState) {
							CommsKitUpdateDialogState.ConfirmUpdate ->
								ConfirmUpdate(
									onClickUpdate = dismissAndRun { onStartUpdate() },
									onClickCancel = dismissAndRun { onCancel() }
								)

							CommsKitUpdateDialogState.UpdateFailed ->
								UpdateFailed(
									onClickRetry = dismissAndRun { onRetryUpdate() },
									onClickCancel = dismissAndRun { onCancel() },
								)

							CommsKitUpdateDialogState.ContactSupport ->
								ContactSupport(
									onClickRetry = dismissAndRun { onRetry() },
									onClickCancel = dismissAndRun { onCancel() }
								)

							CommsKitUpdateDialogState.UpdateSuccess ->
								UpdateSuccess(
									onClickSave = dismissAndRun { onUpdateSuccess() },
									onClickCancel = dismissAndRun { onCancel() }
								)
						}
					}
				}
			}
		}
	}

	/**
	 * Can be called after showing; the next recomposition swaps the displayed step.
	 */
	fun setStateTo(state: CommsKitUpdateDialogState) {
		dialogState = state
	}
}
