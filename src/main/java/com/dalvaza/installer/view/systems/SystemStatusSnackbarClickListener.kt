package com.dalvaza.installer.view.systems

import android.view.View

/**
 * Click listener for the snackbar action. On click does nothing.
 */
internal object SystemStatusSnackbarClickListener : View.OnClickListener {
    /**
     * The action exists only so the snackbar shows a button that dismisses it.
     */
    override fun onClick(view: View?) {}
}
