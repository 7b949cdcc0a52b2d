package com.dalvaza.installer.view.systems.daltenor.envoy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment

/**
 * Dialog whose texts, image and two callbacks come in through the constructor. They live only in
 * fields and not in the arguments bundle, so a recreated instance would not have them.
 */
class EnvoyRebootWarningDialog(
    private val header: String,
    private val subHeader: String,
    @DrawableRes private val noteImageResource: Int,
    private val noteHeader: String,
    private val noteSubHeader: String,
    private val proceed: String,
    private val cancel: String,
    private val onProceedAction: () -> Unit,
    private val onCancelAction: () -> Unit
) : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // The Compose content is the whole view; each button runs its callback first and then
        // closes the dialog.
        return ComposeView(context).apply {
            setContent {
                DialogContent(
                    header = header,
                    subHeader = subHeader,
                    noteImageResource = noteImageResource,
                    noteHeader = noteHeader,
                    noteSubHeader = noteSubHeader,
                    proceed = proceed,
                    cancel = cancel,
                    onProceedAction = {
                        onProceedAction.invoke()
                        dismiss()
                    },
                    onCancelAction = {
                        onCancelAction.invoke()
                        dismiss()
                    }
                )
            }
        }.also {
            // The back press and outside taps cannot close it, so it only closes through the
            // proceed or cancel callbacks.
            setCancelable(false)
        }
    }


}
