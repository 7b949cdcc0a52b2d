/*
 * Handles an error dialog's positive button by sending a back press to the detail fragment's
 * activity, if it is attached.
 */
package com.dalvaza.installer.view.systems.daltenor.solrovo

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class SolrovoDetailDialogClickListener(private val fragment: SolrovoDetailFragment) :
        ErrorDialogFragment.PositiveClickListener {

    override fun onPositiveButtonClicked() {
        fragment.activity?.onBackPressed()
    }
}
