package com.dalvaza.installer.view.envoy

import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

// Shows the shared progress dialog (LOADER) or an error dialog (ERROR) for the fragment
class StatusObserver(private val kind: Int, private val target: Any) : Observer<Any> {
    companion object {
        const val LOADER = 0
        const val ERROR = 1
    }

    override fun onChanged(value: Any?) {
        when (kind) {
            // For LOADER, a non-null message shows or updates the progress dialog and null hides
            // it.
            LOADER -> { value as String?
                val fragment = target as EnvoyToWifiFragment
                val activity = fragment.activity
                if (value != null) {
                    // Reuses a dialog that is already showing and only changes its text, so
                    // repeated loading messages do not stack dialogs.
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        if (activity != null) {
                            // Without an activity an old, non-showing dialog may be kept and
                            // reshown.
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
                    // Dismissing after the window is gone throws IllegalArgumentException; the
                    // reference is cleared either way so the next load builds a new dialog.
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
                    // A bad-credentials error leaves the ribbon as connected, since the Envoy
                    // itself is still reachable; any other error marks it disconnected.
                    if (value !=
                            fragment.getString(R.string.unable_to_connect_to_wifi_please_make_sure_the_credentials_are_valid)
                    ) {
                        fragment.updateEnvoyStatusRibbon(
                                fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus), false)
                    }
                    val fm = fragment.activity?.supportFragmentManager
                    val errorDialog = ErrorDialogFragment().apply {
                        this.mTitle = fragment.getString(R.string.envoy_error)
                        this.mDescription = value
                        this.mPositiveButton = fragment.getString(R.string.okay)
                    }
                    try {
                        if (!errorDialog.isAdded) {
                            if (fm != null) {
                                errorDialog.isCancelable = false
                                errorDialog.show(fm, "")
                            }
                            // Runs the show transaction now so isAdded and the dialog state are
                            // current before the next error arrives.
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
