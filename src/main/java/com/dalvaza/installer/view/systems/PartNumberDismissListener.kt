/*
 * On dismissal, cuts a part number from the serial, stores it in the caller's shared reference,
 * passes both to the parent fragment and clears the alert flag.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.utils.DialogDismissListner
import kotlin.jvm.internal.Ref

class PartNumberDismissListener(private val partNumber: Ref.ObjectRef<String>,
                                private val position: Int,
                                private val serialNumber: String,
                                private val owner: SetUpWorkflowModelListener):DialogDismissListner  {
    override fun onDialogDismissed() {
        // The part number spans from 3 characters before the first '-' to 6 characters after it
        val dashIndex = serialNumber.indexOf("-")
        // A dash at index 5 gives substring(2, 11); a missing dash or too few characters around it
        // makes substring throw.
        partNumber.element = serialNumber.substring(dashIndex - 3, dashIndex + 6).trim()
        owner.parent.fragment.proceedWithScanResult(serialNumber, position, true, partNumber.element)
        owner.parent.isShowedAlert.element = false
    }
}
