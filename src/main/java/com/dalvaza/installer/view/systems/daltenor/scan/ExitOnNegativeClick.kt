/*
 * Turns a dialog's negative button into a back press on the hosting activity, if there is one.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ExitOnNegativeClick(private val fragment: AddDeviceSerialNumbersFragment) : ErrorDialogFragment.NegativeClickListener
{
    override fun onNegativeButtonClicked() {
        fragment.activity?.onBackPressed()
    }
}
