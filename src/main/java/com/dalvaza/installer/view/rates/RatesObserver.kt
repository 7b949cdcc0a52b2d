/*
 * Handles RatesViewModel LiveData values for RatesFragment, and kind picks the handling. With 0
 * the value is a loading flag: while it is true the shared Utility.progresDialog shows the saving
 * text, and when it is false the dialog is dismissed and cleared and the saved message is toasted.
 * With 1 a true value makes the fragment rebuild its screen and show its snackbar. owner is cast
 * to RatesFragment, so only that fragment works as owner.
 */
package com.dalvaza.installer.view.rates

import android.app.Dialog
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class RatesObserver<T>(private val kind: Int, private val owner: Any) : Observer<Any> {

    override fun onChanged(t: Any) {
        when(kind) {
            0 -> {
                (t as Boolean?)?.let { isLoading->
                    if(isLoading) {
                        val activity = ((owner) as RatesFragment).activity
                        val message = owner.getString(R.string.saving)
                        // A dialog that is already showing is reused and only its message changes;
                        // a new one is built only when an activity is available.
                        if (Utility.progresDialog?.isShowing != true) {
                            if (activity != null) {
                                Utility.progresDialog = Dialog(activity)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            // Exceptions from show are printed and swallowed, and the message is
                            // still set afterwards.
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                    }
                    else {
                        try {
                            val progresDialog = Utility.progresDialog
                            if (progresDialog != null && progresDialog.isShowing) {
                                progresDialog.dismiss()
                            }
                        } catch (e: IllegalArgumentException) {
                            // dialog is no longer attached to a window
                        } finally {
                            // Cleared in finally, so the next loading cycle builds a new dialog
                            // even when dismiss failed.
                            Utility.progresDialog = null
                        }
                        val activity = ((owner) as RatesFragment).activity
                        val message = owner.getString(R.string.config_saved)
                        if (activity != null) {
                            try {
                                // The toast appears only when the activity exists and the message
                                // is not empty.
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            1 -> {
                (t as Boolean)?.run {
                    // Only true triggers the refresh; false is ignored.
                    if (this) {
                        (owner as RatesFragment).run {
                            updateScreen(true)
                            snackbarUpdate?.show()
                        }
                    }
                }
            }
        }
    }
}
