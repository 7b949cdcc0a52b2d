package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

/**
 * Observer used by GeneratorEditDetailsFragment; type 0 drives the shared loading dialog, type 1
 * drives the envoy status ribbon.
 */
class GeneratorEditDetailsStateObserver<T>(
    private val type: Int,
    private val fragment: GeneratorEditDetailsFragment
) :
    Observer<T> {
    override fun onChanged(t: T) {
        when (type) {
            0 -> {
                if (t != null) {
                    val activity = fragment.activity
                    // A null value leaves the dialog untouched; true shows it, false dismisses it.
                    if (t as Boolean) {
                        val message: String = fragment.getString(R.string.loading)
                        val progresDialog = Utility.progresDialog
                        // Reuses the shared dialog while it is showing, so repeated true values do
                        // not stack dialogs.
                        if (progresDialog == null || !progresDialog.isShowing) {
                            if (activity != null) {
                                // With no attached activity the old dialog is kept in
                                // Utility.progresDialog and the calls below act on it.
                                Utility.progresDialog = Dialog(activity)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                // show() can throw if the window is gone, so the failure is only
                                // logged.
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (message != null) {
                            val textView: AppCompatTextView? =
                                Utility.progresDialog?.findViewById(R.id.tvMessage)
                            textView?.text = message
                        }
                    } else {
                        try {
                            val progresDialog = Utility.progresDialog
                            if (progresDialog != null && progresDialog.isShowing) {
                                progresDialog.dismiss()
                            }
                        } catch (ie: IllegalArgumentException) {
                            // dialog is no longer attached to a window
                        } finally {
                            // Cleared even when dismiss throws, so the next true value builds a
                            // fresh dialog.
                            Utility.progresDialog = null
                        }
                    }
                }
                return
            }
            1 -> {
                val isEnvoyOnline = t as Boolean?
                val isdemoPresent: TextView =
                    fragment.requireView().findViewById(R.id.tvRibbonViewGenerator)
                isdemoPresent.visibility =
                    if ((fragment.system?.envoys?.size ?: 0) > 0) {
                        fragment.updateEnvoyStatusRibbon(
                            fragment.requireView().findViewById(R.id.tvRibbonViewGenerator),
                            isEnvoyOnline == true
                        )
                        View.VISIBLE
                    } else View.GONE
                return
            }
        }
        // Any type other than 0 or 1 throws.
        throw NullPointerException()
    }
}
