package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.UiText
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the error messages of the add serial number responses
 */
internal class UiTextCollector(
    private val fragment: AddDeviceSerialNumbersFragment
) : FlowCollector<UiText> {

    /**
     * Shows each emitted message in an error dialog
     */
    override suspend fun emit(uiText: UiText) {
        // A detached fragment has no context, so the message is dropped instead of shown; nothing
        // is queued for later.
        val context = fragment.context ?: return
        // One OK button and the child fragment manager tie the dialog to this fragment's
        // lifecycle.
        DialogUtils.showErrorDialog(
            null,
            uiText.string(context),
            fragment.context?.getString(R.string.ok),
            buttonCount = 1,
            fragmentManager = fragment.childFragmentManager,
            activity = fragment.activity
        )
    }
}
