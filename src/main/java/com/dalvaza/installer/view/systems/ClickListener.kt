/*
 * Routes clicks from an EnchargeListFragment by the integer kind given at construction. Kind 0
 * opens the detail screen for the device in the clicked view's tag, kind 1 opens the very low SOC
 * limit screen for the owner's system, and kind 2 shows a help dialog. The owner must be an
 * EnchargeListFragment, or the cast throws.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import com.dalvaza.installer.view.home.MainActivity

class ClickListener(private val kind: Int, private val owner: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            // Needs a non-null view whose tag is an EnsembleDevice, and a MainActivity host, or
            // the casts throw.
            0 -> {
                ((owner as EnchargeListFragment).activity as MainActivity).addFragment(
                    EnchargeDetailFragment.newInstance(
                        view!!.tag as EnsembleDevice, owner.system, DeviceType.ENCHARGE
                    ), true, true
                )
            }
            // The safe cast means a host that is not a MainActivity just ignores the click.
            1 ->{
                ((owner as EnchargeListFragment).activity as? MainActivity)?.addFragment(VeryLowSOCLimitFragment.newInstance(owner.system),true,true)
            }
            2 -> {
                val fragment = owner as EnchargeListFragment
                // The dialog's only button is OK, and it just dismisses the dialog.
                Utility.displayConfirmation(fragment.requireActivity(),fragment.getString(R.string.very_low_soc_help),
                    DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() },
                    null, null, fragment.getString(R.string.ok), null, null, null, true)
            }
            else -> throw NullPointerException()
        }
    }
}
