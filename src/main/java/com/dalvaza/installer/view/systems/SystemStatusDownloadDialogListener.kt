package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.DialogInterface
import com.dalvaza.installer.R

/**
 * Dialog button listener that dismisses the dialog and starts provisioning
 * when the dialog showed the "Download Complete" message.
 *
 * @property mesage The message text in the dialog.
 */
internal class SystemStatusDownloadDialogListener(
    private val fragment: SystemStatusFragment,
    private val mesage: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, ignored: Int) {
        dialogInterface?.dismiss()
        // Provisioning starts only when the message matches the localized download-complete string
        // exactly. Any other message just closes the dialog.
        if (mesage == fragment.getString(R.string.download_complete)) {
            fragment.checkConnectivityAndStartProvision()
        }
    }
}
