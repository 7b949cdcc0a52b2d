/*
 * For any dialog button, shows the shared non-cancelable loading dialog stored in
 * Utility.progresDialog and sets its message. It then starts sync for the stored system through
 * the fragment's launchSync.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Utility
import timber.log.Timber

class SynchronizeConfirmListener(
    private var fragment: SystemStatusFragment,
    private var currentSystem: EnSystem,
    private val valIS_SYNCHRONIZED: Boolean
) :DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Timber.i("Primary sync")
        val activity = fragment.activity
        val message = fragment.getString(R.string.loading)
        // A new dialog is built only when none is showing, so a visible one is reused and only its
        // text is updated.
        if (Utility.progresDialog == null || Utility.progresDialog?.isShowing != true) {
            if (activity != null) {
                Utility.progresDialog = Dialog(activity)
            }
            Utility.progresDialog?.setCancelable(false)
            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
            // Any exception from show is printed and swallowed, so the sync below still starts.
            try {
                Utility.progresDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        if (message != null) {
            if (Utility.progresDialog != null) {
                val textView = Utility.progresDialog?.findViewById<View>(R.id.tvMessage) as AppCompatTextView?
                textView?.text = message

            }
        }
        // Sync starts whether or not the loading dialog could be shown.
        fragment.launchSync(currentSystem,valIS_SYNCHRONIZED)
    }
}
