/*
 * On the error dialog's positive button, triggers back navigation in the activity that hosts the
 * fragment; nothing happens if the fragment is detached.
 */
package com.dalvaza.installer.view.support

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ErrorDialogBackListener(private val fragment: ErrorDialogActions): ErrorDialogFragment.PositiveClickListener{
    override fun onPositiveButtonClicked() {
        fragment.fragment.activity?.onBackPressed()
    }
}
