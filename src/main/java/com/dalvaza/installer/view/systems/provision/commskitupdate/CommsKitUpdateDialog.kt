/*
 * Runs a four-screen Compose flow inside a dialog fragment for a comms kit update. The host sets
 * the callback properties and calls setStateTo. Because the dialog state is Compose state, each
 * call recomposes the content and swaps which screen composable is shown. Every button click is
 * wrapped in dismissAndRun together with its callback. The confirm, failed and success screens
 * each keep a local checkbox that gates their main button, while the contact-support screen has
 * none.
 */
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.VerticalSpace
import com.dalvaza.installer.utils.ui.theme.EnColor
import com.dalvaza.installer.view.compose.components.EnButtonFilled
import com.dalvaza.installer.view.compose.components.EnButtonTransparent
import com.dalvaza.installer.view.compose.components.EnCheckbox
import com.dalvaza.installer.view.compose.components.EnText
import com.dalvaza.installer.view.compose.components.ZoomableImage

/**
 * Shows the ConfirmUpdate screen until setStateTo picks another one.
 */
class CommsKitUpdateDialog :
	OneTimeDialogFragment<FragmentComposeBinding>(FragmentComposeBinding::inflate) {
	/**
	 * The callbacks default to no-ops, so one left unassigned does nothing. Each wrapper below
	 * calls the property when it is clicked rather than capturing its value, so a callback
	 * assigned after the view is created still takes effect.
	 */
	var onStartUpdate = {}
	/**
	 * Used only by the Retry update button on the failed screen. It is separate from onRetry,
	 * which the contact-support screen calls.
	 */
	var onRetryUpdate = {}
	var onRetry = {}
	var onUpdateSuccess = {}
	var onCancel = {}
	/**
	 * Held as Compose snapshot state, so a write from setStateTo recomposes the when block below.
	 * Because the field is private, setStateTo is its only writer from outside.
	 */
	private var dialogState by mutableStateOf(CommsKitUpdateDialogState.ConfirmUpdate)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// If the binding is null, nothing is composed and the dialog has no content.
		binding?.composeView?.run {
			// Disposes the composition when the view tree's lifecycle owner is destroyed, not when
			// the view is detached from its window.
			setViewCompositionStrategy(
				ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
			)
			setContent {
				MaterialTheme {
					Surface(
						color = MaterialTheme.colors.background
					) {
						// Reading dialogState here subscribes the content to it. For example,
						// calling setStateTo(UpdateFailed) while ConfirmUpdate is shown recomposes
						// this block into the failed screen.
						when (dialogState) {
							CommsKitUpdateDialogState.ConfirmUpdate ->
								ConfirmUpdate(
									onContinue = dismissAndRun { onStartUpdate() },
									onCancel = dismissAndRun { onCancel() }
								)

							// All four screens send their cancel button to the same onCancel
							// callback.
							CommsKitUpdateDialogState.UpdateFailed ->
								UpdateFailed(
									onRetry = dismissAndRun { onRetryUpdate() },
									onCancel = dismissAndRun { onCancel() },
								)

							CommsKitUpdateDialogState.ContactSupport ->
								ContactSupport(
									onRetry = dismissAndRun { onRetry() },
									onCancel = dismissAndRun { onCancel() }
								)

							CommsKitUpdateDialogState.UpdateSuccess ->
								UpdateSuccess(
									onContinue = dismissAndRun { onUpdateSuccess() },
									onCancel = dismissAndRun { onCancel() }
								)
						}
					}
				}
			}
		}
	}

	/**
	 * The new value is stored in the state field, so a call made before the view exists is read
	 * when setContent first composes, and a later call triggers a recomposition.
	 */
	fun setStateTo(state: CommsKitUpdateDialogState) {
		dialogState = state
	}
}

@Composable
fun ConfirmUpdate(
    onContinue: () -> Unit,
    onCancel: () -> Unit,
) {
    // remember keeps the tick through recompositions of this screen. When the dialog switches to
    // another state, this screen leaves the composition, so the tick starts again at false if the
    // screen is shown later.
    var checked by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        EnText(
            text = stringResource(R.string.comms_kit_update_confirm_dialog_message_1),
            textAlign = TextAlign.Center
        )
        VerticalSpace(24.dp)
        ZoomableImage(resourceId = R.drawable.comms_kit_update)
        // A muted 14sp caption shown under the zoomable image; the failed screen repeats it.
        Text(
            text = stringResource(R.string.comms_kit_update_confirm_dialog_message_2),
            color = EnColor.black_38,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        VerticalSpace(24.dp)
        EnCheckbox(
            text = stringResource(R.string.i_confirm_the_ctrl_header_is_unplugged),
            onCheckedChange = { checked = it },
            checked = checked
        )

        VerticalSpace(24.dp)
        // Continue stays disabled until the checkbox is ticked, so onContinue can only fire after
        // that confirmation.
        EnButtonFilled(
            text = stringResource(R.string._continue),
            modifier = Modifier.fillMaxWidth(),
            enabled = checked,
            onClick = onContinue
        )

        EnButtonTransparent(
            text = stringResource(R.string.cancel),
            modifier = Modifier.fillMaxWidth(),
            onClick = onCancel
        )
    }
}

@Composable
fun UpdateFailed(
    onRetry: () -> Unit,
    onCancel: () -> Unit,
) {
    var checked by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_warning),
            contentDescription = null
        )

        VerticalSpace(24.dp)
        // The two newline appends leave a blank line between the failure text and the instruction
        // to reconfirm.
        EnText(
            text = buildAnnotatedString {
                append(stringResource(R.string.comms_kit_update_failed))
                append("\n")
                append("\n")
                append(stringResource(R.string.please_check_and_reconfirm_if_the_ctrl_header_is_unplugged_from_comms_kit))
            },
            textAlign = TextAlign.Center,
        )

        VerticalSpace(24.dp)

        ZoomableImage(resourceId = R.drawable.comms_kit_update)
        VerticalSpace(8.dp)
        Text(
            text = stringResource(R.string.comms_kit_update_confirm_dialog_message_2),
            color = EnColor.black_38,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        VerticalSpace(24.dp)
        EnCheckbox(
            text = stringResource(R.string.i_confirm_the_ctrl_header_is_unplugged),
            checked = checked,
            onCheckedChange = { checked = it })

        VerticalSpace(24.dp)
        // Retry update is gated by this screen's own checkbox, which starts unticked even if the
        // box on the confirm screen was ticked.
        EnButtonFilled(
            text = stringResource(R.string.retry_update),
            modifier = Modifier.fillMaxWidth(),
            enabled = checked,
            onClick = onRetry
        )

        EnButtonTransparent(
            text = stringResource(R.string.cancel),
            modifier = Modifier.fillMaxWidth(),
            onClick = onCancel
        )
    }
}

@Composable
fun ContactSupport(
    onRetry: () -> Unit,
    onCancel: () -> Unit,
) {
    // This screen has no checkbox, so Retry is always enabled here.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_warning),
            contentDescription = null
        )

        VerticalSpace(24.dp)
        EnText(
            text = buildAnnotatedString {
                append(stringResource(R.string.comms_kit_update_failed))
                append("\n")
                append("\n")
                append(stringResource(R.string.please_contact_customer_support_for_assistance))
            },
            textAlign = TextAlign.Center,
        )
        VerticalSpace(24.dp)

        EnButtonFilled(
            text = stringResource(R.string.retry),
            modifier = Modifier.fillMaxWidth(),
            onClick = onRetry
        )

        EnButtonTransparent(
            text = stringResource(R.string.cancel),
            modifier = Modifier.fillMaxWidth(),
            onClick = onCancel
        )
    }
}

@Composable
fun UpdateSuccess(
    onContinue: () -> Unit,
    onCancel: () -> Unit,
) {
    var checked by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_success_icon_green),
            contentDescription = null
        )
        VerticalSpace(24.dp)
        EnText(
            text = buildAnnotatedString {
                append(stringResource(R.string.comms_kit_update_success_message_1))
                append("\n")
                append("\n")
                append(stringResource(R.string.comms_kit_update_success_message_2))
            },
            textAlign = TextAlign.Center,
        )

        VerticalSpace(24.dp)
        // This checkbox confirms the header is plugged back in, the reverse of the confirm and
        // failed screens, and it gates Continue.
        EnCheckbox(
            text = stringResource(R.string.i_confirm_the_ctrl_header_is_plugged),
            checked = checked,
            onCheckedChange = { checked = it })

        VerticalSpace(24.dp)
        EnButtonFilled(
            text = stringResource(R.string._continue),
            modifier = Modifier.fillMaxWidth(),
            enabled = checked,
            onClick = onContinue
        )

        EnButtonTransparent(
            text = stringResource(R.string.cancel),
            modifier = Modifier.fillMaxWidth(),
            onClick = onCancel
        )
    }
}
