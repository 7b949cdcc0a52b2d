/*
 * Asks the user to confirm deleting the shown micro inverter. The dialog's two button listeners
 * read the inverter and the fragment back through this listener.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import android.os.Bundle
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Inverter
import com.dalvaza.installer.utils.Utility

internal class DeleteButtonClickListener(val mi: Inverter, val fragment: MicroInverterDetailFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val bundle = Bundle()
        bundle.putString("serialNumber", this@DeleteButtonClickListener.mi.serialNumber)
        // Kind 0 is the confirm listener and kind 1 is the cancel listener. Both log the same
        // bundle, which holds the serial number.
        Utility.displayConfirmation(fragment.activity,
            fragment.getString(R.string.are_you_sure_you_want_to_delete, fragment.getString(R.string.microinverter)),
            DeleteDialogClickListener(0, this, bundle),
            DeleteDialogClickListener(1, this, bundle))
    }
}
