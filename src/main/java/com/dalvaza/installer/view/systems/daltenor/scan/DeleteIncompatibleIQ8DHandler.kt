/*
 * Answers the incompatible-IQ8D dialog. The delete click hands the stored serial numbers to the
 * fragment so it drops them from the screen, and dismissing does nothing.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.utils.device.IQ8DDialogListener

internal class DeleteIncompatibleIQ8DHandler(
    private val invalidSerialNumbers: List<String>?,
    private val fragment: AddDeviceSerialNumbersFragment
) : IQ8DDialogListener {

    // region Overrides
//  ---------------------------------------------------------------------------------------------
//                                      OVERRIDES
//  ---------------------------------------------------------------------------------------------
    override fun deleteIncompatabileIQ8DMicrosClicked() {
        // A null list is ignored, but an empty list is still passed on.
        if (invalidSerialNumbers != null)
            fragment.deleteInvalidSerialNumber(invalidSerialNumbers, fragment.system)
    }

    override fun dialogDismissed() {
        //no-op
    }

    // endregion
}
