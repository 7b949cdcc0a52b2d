/*
 * Turns two LiveData<String?> streams into effects on the fragment, choosing the behaviour from
 * the kind given at construction. Kind 0 stores a non-null serial number on the fragment. Kind 1
 * drives the progress dialog held in Utility.progresDialog, which is shared rather than owned by
 * this fragment.
 */
package com.dalvaza.installer.view.detail

import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class FFTScanObserver(private val kind: Int, private val fragment: FFTScanFragment): Observer<String?> {
    override fun onChanged(string: String?) {
        when(kind) {
            0 -> { string?.run { fragment.serialNumber = string } }
            1 -> {
                val activity: FragmentActivity? = fragment.activity
                if (string != null) {
                    // A new dialog is made only if none exists or the current one is hidden; with
                    // no activity, the calls below act on whatever dialog Utility still holds.
                    if(Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                        activity?.run { Utility.progresDialog = Dialog(this) }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try { Utility.progresDialog?.show()
                        } catch (e: Exception) { e.printStackTrace() }
                    }

                    string?.run {
                        Utility.progresDialog?.run {
                            findViewById<AppCompatTextView>(R.id.tvMessage)?.run {
                                text = string
                            }
                        }
                    }
                } else {
                    try {
                        if (Utility.progresDialog?.isShowing == true) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (e2: IllegalArgumentException) {
                    } finally {
                        // Cleared even if dismiss throws, so the next non-null message builds a
                        // fresh dialog.
                        Utility.progresDialog = null
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
