package com.dalvaza.installer.utils.device

/** Interface for handling IQ8D dialog events. */
interface IQ8DDialogListener {
    /** Called when the IQ8D dialog is dismissed. */
    fun dialogDismissed()

    /** Called when the IQ8D incompatible microinverters deletion is clicked. */
    fun deleteIncompatabileIQ8DMicrosClicked()
}
