/*
 * For any dialog button, opens SelroBexFragment with the view model's current system data. It
 * replaces the current fragment and adds the transaction to the back stack, so pressing back
 * returns to the status screen.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.DialogInterface
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.home.MainActivity

class ProvisionScreenClickListener(private val fragment: SystemStatusFragment) :DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        (fragment.activity as MainActivity).addFragment(
            SelroBexFragment.newInstance(
                fragment.viewModel.systemData.value
            ),
            addToBackStack = true, isReplace = true
        )
    }
}
