/*
 * Error dialog listener that sends a back press to the fragment's activity on the positive button.
 * It does nothing when that activity is null.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ObserveEnchargeDataResponseListener (
    private val fragment : EnchargeDetailFragment
        ):ErrorDialogFragment.PositiveClickListener{
    override fun onPositiveButtonClicked() {
        fragment.activity?.onBackPressed()
    }
}
