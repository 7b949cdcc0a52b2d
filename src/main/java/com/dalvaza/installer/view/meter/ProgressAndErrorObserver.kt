/*
 * Applies the consumption meter view model's progress and error values to the activity, and the
 * constructor's kind picks the behaviour. Kind 0 shows or hides a non-cancelable progress dialog
 * kept in the shared Utility.progresDialog slot. Kind 1 opens a server error dialog with the
 * string as its description. Kind 2 shows or hides the inline reading report text and its error
 * icon. Each kind casts target to ConsumptionMeterConfigActivity.
 */
package com.dalvaza.installer.view.meter

import android.app.Dialog
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ProgressAndErrorObserver<T>(private val kind: Int, private val target: Any) : Observer<T> {
    override fun onChanged(t: T) {
        when (kind) {
            0 -> {
                // a message shows the progress dialog with that text, null hides it
                val message = t as String?
                val activity = target as ConsumptionMeterConfigActivity
                if (message != null) {
                    val progresDialog = Utility.progresDialog
                    // A visible dialog is reused and only its text changes, so a run of messages
                    // updates one dialog instead of stacking several.
                    if (progresDialog == null || !progresDialog.isShowing) {
                        Utility.progresDialog = Dialog(activity)
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                } else {
                    try {
                        val progresDialog = Utility.progresDialog
                        if (progresDialog != null && progresDialog.isShowing) {
                            progresDialog.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                    } finally {
                        // The slot is cleared even when dismiss throws IllegalArgumentException,
                        // so the next message creates a new dialog.
                        Utility.progresDialog = null
                    }
                }
            }
            1 -> {
                // display error message dialog box
                if (t == null) { return; }
                (target as ConsumptionMeterConfigActivity).setUpEvent("set_up_consumption_meter_error", "disabled")
                val errorDialog = ErrorDialogFragment()
                errorDialog.mTitle = target.getString(R.string.server_error)
                errorDialog.mDescription = t as String
                errorDialog.mNegativeButton = target.getString(R.string.okay)
                // Each non-null error opens a new dialog, and nothing here dismisses an earlier
                // one.
                errorDialog.show(target.supportFragmentManager, "")
            }
            2 -> {
                val errorView = (target as ConsumptionMeterConfigActivity).findViewById<AppCompatTextView>(R.id.tvReadingReport)
                if (t != null) {
                    // A non-null value sets the report text and shows the error icon. Null hides
                    // the icon but leaves the old text, which the last line then hides together
                    // with its view.
                    target.findViewById<AppCompatTextView>(R.id.tvReadingReport).text = t as String?
                    target.findViewById<AppCompatImageView>(R.id.ivErrorIndication).visibility = View.VISIBLE
                } else {
                    target.findViewById<AppCompatImageView>(R.id.ivErrorIndication).visibility =
                        View.GONE
                }
                errorView.visibility = if (t != null) View.VISIBLE else View.GONE
            }
        }
    }
}
