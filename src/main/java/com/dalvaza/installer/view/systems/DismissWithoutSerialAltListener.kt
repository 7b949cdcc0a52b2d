/*
 * On dialog dismissal, sends the parent fragment an empty serial and part number for the stored
 * position, then clears the shared isShowedAlert flag.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.utils.DialogDismissListner

class DismissWithoutSerialAltListener(private val position: Int,
                                      serialNumber: String,
                                      private val owner: SetUpWorkflowModelListener) : DialogDismissListner {
    override fun onDialogDismissed() {
        owner.parent.fragment.proceedWithScanResult("", position, true, "")
        owner.parent.isShowedAlert.element = false
    }

}
