/*
 * Drives one process-wide progress dialog held in Utility.progresDialog. A non-null message shows
 * that dialog, creating it if needed, and writes the message into it. A null message dismisses the
 * dialog and clears the shared reference. Any screen using the same field shares this dialog.
 */
package com.dalvaza.installer.view.envoy

import android.app.Dialog
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class ProgressMessageObserver (private val fragment: EnvoyProvisionFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val it = value as String?;
        val activity = fragment.getActivity();

        if (it != null) {
            // An existing dialog that is not showing is replaced when an activity is available.
            // Without an activity, that old dialog is set up again and reused.
            if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                if (activity != null) {
                    Utility.progresDialog = Dialog(activity);
                }

                if (Utility.progresDialog != null) {
                    // Non-cancelable, so the user cannot dismiss it while work is in progress;
                    // only a null message closes it.
                    Utility.progresDialog!!.setCancelable(false);
                    Utility.progresDialog!!.setContentView(R.layout.progress_bar_layout);

                    try {
                        // show() can throw if the activity's window is already gone, so the
                        // failure is only logged.
                        Utility.progresDialog!!.show();
                    } catch (e: Exception) {
                        e.printStackTrace();
                    }
                }
            }

            if (it != null) {
                val progresDialog = Utility.progresDialog;

                if (progresDialog != null) {
                    val textView = progresDialog.findViewById<TextView?>(R.id.tvMessage);
                    if (textView != null) {
                        textView.text = it;
                    }
                }
            }
        } else {
            try {
                if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                    Utility.progresDialog!!.dismiss();
                }
            } catch (_: IllegalArgumentException) {} finally {
                // The reference is cleared even when dismiss throws, so the next message always
                // starts a fresh dialog.
                Utility.progresDialog = null;
            }
        }
    }
}
