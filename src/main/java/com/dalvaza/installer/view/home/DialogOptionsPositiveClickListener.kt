/*
 * Adapts DialogOptions to the error dialog's positive-button listener by invoking the optional
 * click callback, so a null callback makes the click do nothing.
 */
package com.dalvaza.installer.view.home

import com.dalvaza.installer.model.data.DialogOptions
import com.dalvaza.installer.view.custom.ErrorDialogFragment

internal class DialogOptionsPositiveClickListener(
    private val dialogOptions: DialogOptions,
) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        dialogOptions.onPositiveButtonClick?.invoke()
    }
}
