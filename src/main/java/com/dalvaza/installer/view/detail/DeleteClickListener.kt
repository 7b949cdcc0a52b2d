/*
 * Click handler for the Encharge delete button. It packs the device serial number into a Bundle
 * and opens a confirmation dialog whose OK and Cancel buttons are DeleteConfirmListener instances
 * with positions 0 and 1, both sharing that bundle for analytics.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import android.os.Bundle
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class DeleteClickListener(val fragment: EnchargeDetailFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val bundle  = Bundle()
        // The serial is null when no ensemble device is set.
        bundle.putString("serialNumber", fragment.ensembleDevice?.serialNumber)
        val message =
            fragment.getString(
                R.string.are_you_sure_you_want_to_delete,
                fragment.getString(R.string.encharge)
            )
        Utility.displayConfirmation(
            context =fragment.activity,
            message ,
            positiveListener =  DeleteConfirmListener(0,this,bundle),
            negativeListener = DeleteConfirmListener(1,this,bundle),
            positiveText = fragment.getString(R.string.okay),
            negativeText = fragment.getString(R.string.cancel))
    }
}
