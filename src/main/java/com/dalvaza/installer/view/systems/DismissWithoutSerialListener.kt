/*
 * Dismissing the dialog forwards an empty scan result for the saved position to the parent
 * fragment and resets the shared isShowedAlert reference.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.utils.DialogDismissListner

class DismissWithoutSerialListener(private val position: Int, serialNumber: String,
                                   private val owner: SetUpWorkflowModelListener):DialogDismissListner {
    override fun onDialogDismissed() {
        owner.parent.fragment.proceedWithScanResult("", position, true, "")
        owner.parent.isShowedAlert.element = false
    }

}
