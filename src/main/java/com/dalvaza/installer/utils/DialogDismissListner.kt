package com.dalvaza.installer.utils

/** Told when a dialog of the scan screens is closed. */
interface DialogDismissListner {
    fun onDialogDismissed()
}
