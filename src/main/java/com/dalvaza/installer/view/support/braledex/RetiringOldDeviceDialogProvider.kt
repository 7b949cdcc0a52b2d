/*
 * Stateless singleton lambda that produces RetiringOldDeviceDialog instances wherever a producer
 * function is expected.
 */
package com.dalvaza.installer.view.support.braledex

import com.dalvaza.installer.view.support.braledex.presentation.dialogs.RetiringOldDeviceDialog

object RetiringOldDeviceDialogProvider : () -> RetiringOldDeviceDialog {
    /**
     * Builds a new dialog on every call; no instance is cached or shared.
     */
    override fun invoke(): RetiringOldDeviceDialog = RetiringOldDeviceDialog()
}
