/*
 * Drives the detail screen's status feedback from view model strings. Kind 0 handles loading text:
 * when pull-to-refresh is disabled it shows, updates or closes a progress dialog shared through
 * Utility.progresDialog; otherwise it closes that dialog and toggles the refresh spinner instead.
 * Kind 1 shows the error message in a non-cancelable error dialog and logs it. Every path that
 * closes the shared dialog also sets the field to null, so the next message builds a new one.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber

/**
 * Kind 0 shows a loading message in the progress dialog or the pull-to-refresh indicator,
 * kind 1 shows an API error message in an error dialog.
 */
class DialogStatusObserver(
    private val kind: Int,
    private val owner: Any?,
    private val fragment: MicroInverterDetailFragment
) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val it = o as String?
                val pullToRefreshLayout: ReloadFrameLayout? =
                    fragment.view?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                // A missing or enabled pull-to-refresh layout takes the else branch, so the
                // spinner is used instead of the dialog.
                if (pullToRefreshLayout != null && pullToRefreshLayout.isDisabled) {
                    val activity = fragment.activity
                    // A non-null message shows or updates the dialog, and null means loading
                    // finished and closes it.
                    if (it != null) {
                        // A new dialog is built only when none is showing, so repeated messages
                        // reuse the open dialog and only change its text.
                        if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                            // With no activity, no new dialog is made, and the calls below act on
                            // whatever dialog the field still holds.
                            activity?.let { it1 ->
                                Utility.progresDialog = Dialog(it1)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                // A failing show is printed and ignored, and the text below is
                                // still set on the dialog.
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val text = Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                        if (text != null) {
                            text.text = it
                        }
                    } else {
                        try {
                            if (Utility.progresDialog != null && Utility.progresDialog!!
                                    .isShowing
                            ) {
                                Utility.progresDialog?.dismiss()
                            }
                        } catch (e: IllegalArgumentException) {
                        } finally {
                            // Clearing the field in finally drops the reference even when dismiss
                            // throws.
                            Utility.progresDialog = null
                        }

                    }
                } else {
                    fragment.activity
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!
                                .isShowing
                        ) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                    } finally {
                        Utility.progresDialog = null
                    }

                    val layoutPullToRefresh: ReloadFrameLayout? =
                        fragment.view?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                    if (layoutPullToRefresh != null) {
                        // For example, "Loading" starts the spinner, while null or an empty string
                        // stops it.
                        layoutPullToRefresh.setRefreshing(it != null && it.isNotEmpty())
                    }
                }
            }
            1 -> {
                val error_status_message = (o as String?)
                val errorDialog = ErrorDialogFragment()
                errorDialog.mTitle = fragment.getString(R.string.error)
                errorDialog.mDescription = error_status_message
                errorDialog.mPositiveButton = fragment.getString(R.string.okay)
                val activity = fragment.activity
                val fm: FragmentManager? = activity?.supportFragmentManager
                try {
                    // The dialog was just created, so isAdded is false here. Running pending
                    // transactions makes a failing show land in this catch, where it is only
                    // logged.
                    if (!errorDialog.isAdded()) {
                        fm?.let {
                            errorDialog.setCancelable(false)
                            errorDialog.show(it, "");
                        }
                        fm?.executePendingTransactions()
                    }
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
                Timber.i("Api error $error_status_message")
            }
            else -> throw NullPointerException()
        }
    }
}
