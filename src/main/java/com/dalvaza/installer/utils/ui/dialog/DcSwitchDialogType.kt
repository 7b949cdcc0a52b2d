/*
 * Marks a dialog as switching an EnSystem on or off; both cases carry the system.
 */
package com.dalvaza.installer.utils.ui.dialog

import com.dalvaza.installer.model.data.EnSystem

sealed class DcSwitchDialogType {
    abstract val enSystem: EnSystem

    data class SwitchOn(override val enSystem: EnSystem) : DcSwitchDialogType()

    data class SwitchOff(override val enSystem: EnSystem) : DcSwitchDialogType()
}
