/*
 * Supplies a new CommsKitUpdateDialog on every invocation, so callers never share one dialog
 * instance.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateDialog

internal object CommsKitUpdateDialogFactory : () -> CommsKitUpdateDialog {
    override fun invoke(): CommsKitUpdateDialog {
        return CommsKitUpdateDialog()
    }
}
