/*
 * Runnable that shows synchronization progress for a SystemStatusFragment. The first sync type
 * opens a shared, non-cancelable progress dialog held in Utility, and the second turns on the
 * status toolbar's secondary loader.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.synchronization.ITKSyncPush
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.EnToolbar

class SyncProgressRunnable(
    private val fragment: SystemStatusFragment,
    private val type: ITKSyncPush.SyncType
) : Runnable {
    override fun run() {
        // The branch depends on the declaration order of the enum constants, so reordering
        // SyncType changes which branch runs. Ordinals other than 0 and 1 do nothing.
        when (type.ordinal) {
            0 -> with(fragment) {
                val activity = activity
                val message = getString(R.string.synchronizing)
                // A dialog is built only when none exists or the shared one is hidden. A visible
                // dialog is reused, and only its message text is updated.
                if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                    activity?.let {
                        Utility.progresDialog = Dialog(it)
                    }
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (message != null) {
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                }
            }
            1 -> {
                fragment.view?.findViewById<EnToolbar>(R.id.tb_system_status)?.showSecondaryLoader(true)
            }
        }
    }
}
