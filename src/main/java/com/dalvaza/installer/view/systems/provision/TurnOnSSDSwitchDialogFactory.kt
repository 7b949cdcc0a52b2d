/*
 * Supplies a new TurnOnSSDSwitchDialog instance on every invocation.
 */
package com.dalvaza.installer.view.systems.provision

internal object TurnOnSSDSwitchDialogFactory : () -> TurnOnSSDSwitchDialog {
    override fun invoke(): TurnOnSSDSwitchDialog {
        return TurnOnSSDSwitchDialog()
    }
}
