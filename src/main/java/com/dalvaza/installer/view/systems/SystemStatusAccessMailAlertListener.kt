package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.DialogInterface

/**
 * Listener for when the user asks for the system access mail
 * to be sent. User is prompted in an alert dialog.
 *
 * @property fragment The fragment that creates the server request.
 */
internal class SystemStatusAccessMailAlertListener(
    private val fragment: SystemStatusFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The id is read at click time, so a changed fragment systemId is honoured.
        fragment.viewModel.sendAccessMail(fragment.systemId)
        dialog?.dismiss()
    }
}
