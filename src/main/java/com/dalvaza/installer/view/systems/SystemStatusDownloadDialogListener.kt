package com.dalvaza.installer.view.systems

import android.content.DialogInterface
import com.dalvaza.installer.R

/**
 * Dialog button listener that dismisses the dialog and starts provisioning
 * when the dialog showed the "Download Complete" message.
 *
 * @property mesage The message text in the dialog.
 */
internal class SystemStatusDownloadDialogListener(
    private val outer: SystemStatusOnActivityCreated17,
    private val mesage: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, ignored: Int) {
        dialogInterface?.dismiss()
        // Provisioning starts only when the message matches the localized download-complete string
        // exactly. Any other message just closes the dialog.
        if (mesage == outer.fragment.getString(R.string.download_complete)) {
            outer.fragment.checkConnectivityAndStartProvision()
        }
    }
}
