package com.dalvaza.installer.view.systems.preprovision

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.setWidthPercent

/**
 * The lambdas and list are held as constructor fields, not in arguments, so a fragment recreated
 * by the system gets the defaults: an empty list and no-op actions.
 */
class PreProvisionDevicesCountCheckDialogFragment(
    private val devicesList: List<Triple<DeviceType, Int, Int>> = emptyList(),
    private val isIgnoreAvailable: Boolean = true,
    private val onAddNowAction: () -> Unit = {},
    private val onIgnoreAction: () -> Unit = {}
) : DialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val app = context?.applicationContext as? ITKApplication
        // Phones get the full width; tablets, and the case where the application is not an
        // ITKApplication, keep the default dialog width.
        if (app?.isTablet() == false) setWidthPercent(100)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext())

        composeView.setContent {
            MaterialTheme {
                Surface(color = MaterialTheme.colors.background) {
                    DevicesCountCheckContent(
                        devicesList = devicesList,
                        onAddNowClicked = accumulator { onAddNowAction() },
                        onIgnoreClicked = accumulator { onIgnoreAction() },
                        isIgnoreAvailable = isIgnoreAvailable
                    )
                }
            }
        }

        // Back press and outside touches do not close the dialog, so it only goes away through one
        // of the two buttons, and the matching action always runs before the dismissal.
        isCancelable = false
        return composeView
    }

    // Runs the click action, then dismisses the dialog.
    private fun accumulator(clickAction: () -> Unit): () -> Unit {
        return {
            clickAction()
            dismiss()
        }
    }

}
