/*
 * Shows loading progress for the detail screen in one of two ways. While pull-to-refresh is
 * disabled, a non-cancelable dialog held in Utility.progresDialog shows the message. Otherwise the
 * layout's refresh spinner stands in for it. A null message ends loading either way by dismissing
 * and clearing the shared dialog.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

/**
 * Mode 0 drives the loading indicator from a String message and mode 1 fills the grid profile
 * text; the owner must be an SolrovoDetailFragment or the cast throws.
 */
class ProgressObserver<T>(private val mode: Int, private val owner: Any) : Observer<T> {
    override fun onChanged(t: T?) {
        when (mode) {
            0 -> {
                (owner as SolrovoDetailFragment).apply {
                    val message = t as String?
                    val pullToRefresh = requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                    // The disabled flag picks the dialog path over the spinner path.
                    if (pullToRefresh.isDisabled) {
                        if (message != null) {
                            // A new dialog is built only when none exists or the old one is
                            // hidden, so repeated messages reuse the showing dialog and only
                            // change its text.
                            if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                                // Without an activity no new dialog is made, so the setup below
                                // runs on the old hidden dialog if there is one and is skipped if
                                // there is none.
                                activity?.let {
                                    Utility.progresDialog = Dialog(it)
                                }
                                Utility.progresDialog?.setCancelable(false)
                                Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                                // A failure to show is printed, and the message text is still set
                                // below.
                                try {
                                    Utility.progresDialog?.show()
                                } catch (e: Exception){
                                    e.printStackTrace()
                                }
                            }
                            Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                        } else {
                            try {
                                Utility.progresDialog?.let { progDialog ->
                                    if (progDialog.isShowing) {
                                        progDialog.dismiss()
                                    }
                                }
                            } catch (e: IllegalArgumentException) {
                                // Do Nothing
                            } finally {
                                // Clearing the reference in finally makes the next message build a
                                // fresh dialog, even when dismiss threw.
                                Utility.progresDialog = null
                            }
                        }
                    } else {
                        // An empty string stops the spinner but, unlike null, leaves any dialog in
                        // place.
                        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).isRefreshing = (message?.isNotEmpty() == true)
                        if (message == null) {
                            try {
                                Utility.progresDialog?.let { progDialog ->
                                    if (progDialog.isShowing) {
                                        progDialog.dismiss()
                                    }
                                }
                            } catch (e: IllegalArgumentException) {
                                // Do Nothing
                            } finally {
                                Utility.progresDialog = null
                            }
                        }
                    }
                }
            }
            1 -> {
                val zalleRioMessage = t as String?
                (owner as SolrovoDetailFragment).apply {
                    val textView = requireView().findViewById<TextView>(R.id.tvZalleRio)
                    // A null value shows the na string instead of blank text.
                    textView.text = zalleRioMessage ?: getString(R.string.na)
                }
            }
        }
    }
}
