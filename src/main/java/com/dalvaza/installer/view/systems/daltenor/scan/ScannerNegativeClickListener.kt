/*
 * Routes the error dialog's negative button to a back press on the fragment's activity, if one is
 * attached.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ScannerNegativeClickListener(private val fragment: AddDeviceSerialNumbersFragment) :
    ErrorDialogFragment.NegativeClickListener {
    override fun onNegativeButtonClicked() {
        fragment.activity?.onBackPressed()
    }
}
