/*
 * Reacts to LiveData from LoginViewModel on behalf of ForgotPasswordFragment, with the action code
 * deciding what a value means. Action 0 treats values as a loading flag and drives the single
 * progress dialog kept in Utility.progresDialog, which is shared state. Action 1 treats any value
 * as the end of the reset call and shows the confirmation view.
 */
package com.dalvaza.installer.view.login

import android.app.Dialog
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class ForgotPasswordObserver<T>(private val action: Int, private val target: Any) :
        Observer<T> {

    override fun onChanged(o: T) {
        when (action) {
            0 -> {
                val status = o as Boolean?
                status?.let {
                    if (status) {
                        (target as ForgotPasswordFragment).activity?.let {
                            val dialog: Dialog? = Utility.progresDialog
                            // A dialog that is already showing is reused, so repeated true values
                            // do not stack dialogs.
                            if (dialog == null || !dialog.isShowing) {
                                Utility.progresDialog = Dialog(it)
                                        .apply {
                                            // The dialog is not cancelable, so the user cannot
                                            // dismiss it, and only a false value closes it.
                                            setCancelable(false)
                                        }
                                Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)

                                try {
                                    Utility.progresDialog?.show()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } else {
                        // While the fragment is detached, the dialog is neither dismissed nor
                        // cleared.
                        if ((target as ForgotPasswordFragment).activity != null) {
                            try {
                                val dialog: Dialog? = Utility.progresDialog
                                if (dialog != null && dialog.isShowing) {
                                    dialog.dismiss()
                                }
                            } catch (e: IllegalArgumentException) {

                            } finally {
                                // The shared reference is cleared even when dismiss throws, so the
                                // next true value builds a new dialog.
                                Utility.progresDialog = null
                            }
                        }
                    }
                }
            }
            1 -> {
                // Any non-null value switches to the sent view, false included; only null is
                // ignored.
                val status = o as Boolean?
                status?.let {
                    (target as ForgotPasswordFragment).requireView().findViewById<ConstraintLayout>(R.id.clForgotPassword).visibility = View.GONE
                    target.requireView().findViewById<ConstraintLayout>(R.id.clEmailSent).visibility = View.VISIBLE
                    // The current text of the email field is formatted into the message string.
                    target.requireView().findViewById<AppCompatTextView>(R.id.tvResetDesc).text =
                            String.format(target.getString(R.string.if_you_already_registered_with_enlighten_check_your_emails_for_reset_instructions),
                                    target.requireView().findViewById<AppCompatEditText>(R.id.etEmail).text.toString())
                }
            }
        }
    }
}
