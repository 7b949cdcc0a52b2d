/*
 * Asks the user to confirm deleting the solrovo device. The device serial number goes into a
 * bundle that is shared by two SolrovoDeleteConfirmListener instances, one for each dialog button.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import android.os.Bundle
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class DeleteButtonListener(val fragment: SolrovoDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val bundle = Bundle()
        // The serial number is stored as null when no device is loaded.
        bundle.putString("serialNumber", fragment.ensembleDevice?.serialNumber)
        // The two button listeners differ only by their codes 0 and 1, and both share this
        // listener and the same bundle.
        Utility.displayConfirmation(
            fragment.activity,
            fragment.getString(R.string.are_you_sure_you_want_to_delete, fragment.getString(R.string.solrovo)),
            SolrovoDeleteConfirmListener(0, this, bundle),
            SolrovoDeleteConfirmListener(1, this, bundle),
            positiveText = fragment.getString(R.string.okay),
            negativeText = fragment.getString(R.string.cancel)
        )
    }
}
