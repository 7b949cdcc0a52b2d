/*
 * Turns String status LiveData values into dialogs for two envoy screens.
 * `DiagnosticStatusObserver` serves `EnvoyDiagnosticFragment`, and `StatusObserver` serves
 * `EnvoyToWifiFragment`; both use the same kind codes, 0 for loading and 1 for error. For loading,
 * a non-null message shows the progress dialog held in the static `Utility.progresDialog` and sets
 * its text, and null dismisses the dialog and clears the reference. Because that dialog is shared,
 * a null from either observer closes a dialog opened by the other. For errors, a non-null message
 * usually marks the ribbon disconnected and shows a non-cancelable `ErrorDialogFragment`, while
 * null is ignored.
 */
package com.dalvaza.installer.view.envoy

import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticFragment
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

/**
 * Although `target` is typed `Any`, it is cast to `EnvoyDiagnosticFragment`, so any other type
 * throws `ClassCastException`.
 */
class DiagnosticStatusObserver(
    /**
     * kind -> action to perform with this observer
     */
    private val kind: Int,

    /**
     * target -> the fragment this observer belongs to
     */
    private val target: Any,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {

        when (kind) {

            0 -> {

                val messageString = value as String?
                val context = (target as EnvoyDiagnosticFragment).activity
                if (messageString != null) {
                    messageString.let {
                        // This is true when no dialog exists or none is showing. Successive
                        // messages such as "Loading" then "Testing" therefore reuse one open
                        // dialog and only change its text.
                        if ((Utility.progresDialog != null && !Utility.progresDialog!!.isShowing) || Utility.progresDialog == null) {
                            // With a null activity no new dialog is built; an existing hidden
                            // dialog, if there is one, is set up and shown again.
                            if (context != null)
                                Utility.progresDialog = Dialog(context)
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The text is set both for a new dialog and for one that was already
                        // showing.
                        Utility.progresDialog?.findViewById<AppCompatTextView?>(R.id.tvMessage)?.text = messageString

                    }
                } else {
                    // `IllegalArgumentException` from dismissing is swallowed. The `finally` block
                    // always clears the reference, so the next message builds a fresh dialog.
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                        // to avoid any crash
                    } finally {
                        Utility.progresDialog = null
                    }
                }

            }

            // A null error value is ignored, leaving the ribbon and dialogs unchanged.
            1 -> {

                (value as String?)?.let { message ->
                    with(target as EnvoyDiagnosticFragment) {
                        val connectionStatus = target.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
                        // The ribbon is set to disconnected before the error dialog is shown.
                        updateEnvoyStatusRibbon(connectionStatus, false)
                        val dialog = ErrorDialogFragment()
                        dialog.mTitle = getString(R.string.envoy_error)
                        dialog.mDescription = message
                        dialog.mPositiveButton = getString(R.string.okay)
                        val ft = this.activity?.supportFragmentManager
                        try {
                            if (!dialog.isAdded) {
                                ft?.let {
                                    dialog.isCancelable = false
                                    dialog.show(it, "")
                                }
                                // This commits the show at once; any exception, such as one after
                                // the state was saved, is logged.
                                ft?.executePendingTransactions()
                            }
                        } catch (e: Exception) {
                            Timber.e(e.localizedMessage)
                        }
                        Timber.i(this.javaClass.simpleName, "Api error $message")
                    }
                }
            }

            else -> throw  NullPointerException()

        }
    }
}

// Shows the shared progress dialog (LOADER) or an error dialog (ERROR) for the fragment
class StatusObserver(private val kind: Int, private val target: Any) : Observer<Any?> {
    /**
     * These codes match the 0 and 1 kinds used by `DiagnosticStatusObserver`; any other kind
     * throws `NullPointerException`.
     */
    companion object {
        const val LOADER = 0
        const val ERROR = 1
    }

    override fun onChanged(value: Any?) {
        when (kind) {
            // The bare cast only checks the type, and the null checks below then treat `value` as
            // `String?`.
            LOADER -> { value as String?
                val fragment = target as EnvoyToWifiFragment
                val activity = fragment.activity
                if (value != null) {
                    // This uses the same reuse rule as the diagnostic observer: a new dialog is
                    // created only when none is showing.
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        if (activity != null) {
                            Utility.progresDialog = Dialog(activity)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.run {
                        text = value
                    }
                } else {
                    // Dismiss failures with `IllegalArgumentException` are ignored, and the shared
                    // reference is always cleared.
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog!!.dismiss()
                        }
                    } catch (ignored: IllegalArgumentException) {
                    } finally {
                        Utility.progresDialog = null
                    }
                }
            }
            ERROR -> { value as String?
                val fragment = target as EnvoyToWifiFragment
                if (value != null) {
                    // For the Wi-Fi credentials message the ribbon is left as it is; any other
                    // error text marks it disconnected.
                    if (value !=
                            fragment.getString(R.string.unable_to_connect_to_wifi_please_make_sure_the_credentials_are_valid)
                    ) {
                        fragment.updateEnvoyStatusRibbon(
                                fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus), false)
                    }
                    val fm = fragment.activity?.supportFragmentManager
                    // A new dialog is built for each error value, so two errors in a row show two
                    // dialogs.
                    val errorDialog = ErrorDialogFragment().apply {
                        this.mTitle = fragment.getString(R.string.envoy_error)
                        this.mDescription = value
                        this.mPositiveButton = fragment.getString(R.string.okay)
                    }
                    try {
                        if (!errorDialog.isAdded) {
                            // With no fragment manager, for example a detached fragment, nothing
                            // is shown and nothing is logged.
                            if (fm != null) {
                                errorDialog.isCancelable = false
                                errorDialog.show(fm, "")
                            }
                            fm?.executePendingTransactions()
                        }

                    } catch (e: java.lang.Exception) {
                        Timber.e(e.localizedMessage)
                    }

                    Timber.i(fragment.javaClass.simpleName, "Api error $value")
                }
            }
            else -> { throw NullPointerException() }
        }
    }

}
