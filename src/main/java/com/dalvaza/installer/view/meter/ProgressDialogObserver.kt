/*
 * Shows progress for the meter screen from a nullable message. A non-null message uses a
 * non-cancelable dialog kept in the static Utility.progresDialog, and null closes that dialog. The
 * layout's isDisabled property picks the form: when it is false, any dialog is closed and the
 * layout's own refresh indicator is used instead. Because the dialog lives in shared static state,
 * it is reused across updates and set back to null after each dismissal.
 */
package com.dalvaza.installer.view.meter

import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class ProgressDialogObserver(private val fragment: MeterSelectionFragment) : Observer<String?> {
    override fun onChanged(msg: String?) {
        // Holds the layout's isDisabled value. True selects the dialog path.
        val pullToRefreshEnabled: Boolean =
                fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).isDisabled
        if (pullToRefreshEnabled) {
            val context = fragment.activity
            if (msg != null) {
                // A dialog is created only when none is showing, so successive messages just
                // update the text of the same dialog.
                if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                    // With no activity, no new dialog is made and the existing reference, if any,
                    // is reused.
                    if (context != null) Utility.progresDialog = Dialog(context)
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    // show can throw when the activity window is no longer valid. The exception is
                    // only printed.
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val textViewMessage = Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                textViewMessage?.text = msg
            } else {
                try {
                    // An IllegalArgumentException from dismissing a dialog whose window is
                    // detached is ignored. finally clears the reference either way, so the next
                    // message builds a fresh dialog.
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog!!.dismiss()
                    }
                } catch (e: IllegalArgumentException) {

                } finally {
                    Utility.progresDialog = null
                }
            }
        } else {
            try {
                if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                    Utility.progresDialog!!.dismiss()
                }
            } catch (e: IllegalArgumentException) {

            } finally {
                Utility.progresDialog = null
            }
            // The refresh indicator spins for any non-empty message and stops for null or an empty
            // string.
            fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                    .setRefreshing(!msg.isNullOrEmpty())
        }
    }

}
