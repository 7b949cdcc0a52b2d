/*
 * Dialog button handler that closes the result dialog. If the fragment has an assigned system, it
 * then uploads the range-test response and result date for that system through the view model.
 */
package com.dalvaza.installer.view.support

import android.content.DialogInterface
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

class ResultSaveClickListener(private val fragment: RangeTestFragment) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The dialog is dismissed first, so it closes even when no system is assigned and nothing
        // is uploaded.
        dialog.dismiss()
        /*Save Result in the DB*/
        if(fragment.assignedSystem != null) {
            /*Update Result on Cloud after Saving*/
            fragment.viewModel.uploadRangeTestResults(
                fragment.assignedSystem!!,
                fragment.rangeTestResponse,
                fragment.rangeTestResultDate
            )
        }
    }
}
