/*
 * Serves the AC battery detail fragment for two LiveData streams, with kind choosing the branch: 0
 * handles progress messages and 1 handles API error messages. Progress goes through the dialog
 * held in Utility.progresDialog, so every path that hides it also sets that reference back to
 * null. When the pull-to-refresh layout is disabled, the message drives that modal dialog.
 * Otherwise any dialog is closed and the layout's own refresh spinner shows the state.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber

class ProgressAndErrorObserver<T>(
    private val kind: Int,
    private val fragment: AcBatteryDetailFragment
) : Observer<T> {
    override fun onChanged(value: T) {
        when (kind) {
            0 -> {
                // A null message means loading has finished; in the dialog path any non-null text,
                // even an empty one, keeps the dialog up.
                val progressMessage = value as String?
                val cardView = fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                if (cardView.isDisabled) {
                    val context = fragment.activity
                    //show progress with message
                    if (progressMessage != null) {
                        // A new dialog is built only when none is showing, so repeated messages
                        // reuse the open one and only change its text. With no activity, no dialog
                        // is created and the calls below act on the old one or do nothing.
                        if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                            if (context != null) Utility.progresDialog = Dialog(context)
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            // A failure to show is printed and swallowed so that the text update
                            // below still runs.
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (progressMessage != null && Utility.progresDialog != null) {
                            val tvMessage: TextView? =
                                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                            tvMessage?.text = progressMessage
                        }
                    } else {    //hide progress dialog
                        // Dismiss errors are ignored and the reference is cleared in finally
                        // either way, so the next message builds a fresh dialog.
                        try {
                            if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                                Utility.progresDialog?.dismiss()
                            }
                        } catch (e: IllegalArgumentException) {

                        } finally {
                            Utility.progresDialog = null
                        }
                    }
                } else {
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {

                    } finally {
                        Utility.progresDialog = null
                    }
                    // For example, "Loading" turns the spinner on, while null or "" turns it off.
                    cardView.isRefreshing =
                        (progressMessage != null && progressMessage.isNotEmpty())
                }
                Unit
            }
            1 -> {
                // Each error builds a fresh, non-cancelable dialog with the error title and an
                // okay button; its description is the message, which may be null.
                val errorMessage = value as String?
                val error = ErrorDialogFragment()
                error.mTitle = fragment.getString(R.string.error)
                error.mDescription = errorMessage
                error.mPositiveButton = fragment.getString(R.string.okay)
                val mgr = fragment.activity?.supportFragmentManager
                // executePendingTransactions makes the show take effect at once, and any exception
                // from showing is logged rather than thrown.
                try {
                    if (!error.isAdded) {
                        if (mgr != null) {
                            error.isCancelable = false
                            error.show(mgr, "")
                        }
                        mgr?.executePendingTransactions()
                    }
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
                Timber.i("Api error ${errorMessage.toString()}")
                Unit
            }
            else -> throw NullPointerException()
        }
    }

}
