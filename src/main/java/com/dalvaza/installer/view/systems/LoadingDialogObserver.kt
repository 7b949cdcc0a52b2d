/*
 * Observer that shows or hides a non-cancelable progress dialog, keeping it in the shared
 * progresDialog field of Utility. True shows the dialog and false dismisses it.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment

import android.app.Dialog
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility.progresDialog

class LoadingDialogObserver(private val fragment: BackupTypeFragment) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        val activity = fragment.activity
        // A null value throws here, because only true or false is expected.
        if (value!!) {
            // A new dialog is built only when none is showing, so repeated true values never stack
            // dialogs.
            if (progresDialog == null || progresDialog?.isShowing == false) {
                if (activity != null) {
                    // With no activity, no new dialog is created and the calls below act on
                    // whatever instance the field already holds, if any.
                    progresDialog = Dialog(activity)
                }
                progresDialog?.setCancelable(false)
                progresDialog?.setContentView(R.layout.progress_bar_layout)
                try {
                    progresDialog?.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            try {
                if (progresDialog != null && progresDialog?.isShowing!!) {
                    progresDialog?.dismiss()
                }
            } catch (e: IllegalArgumentException) {
            } finally {
                // The field is cleared even if dismiss fails, so the next true value always builds
                // a fresh dialog.
                progresDialog = null
            }
        }
    }

}
