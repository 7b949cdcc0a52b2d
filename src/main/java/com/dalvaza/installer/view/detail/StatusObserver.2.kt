package com.dalvaza.installer.view.detail

import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber

// kind 0: progress message updates, kind 1: API error messages
class StatusObserver(private val kind: Int, private val owner: TorriliaDetailFragment) : Observer<Any?> {
    /**
     * Any kind other than 0 or 1 throws, so the constructor argument must be one of those two
     * values.
     */
    override fun onChanged(o: Any?) {
        when (kind) {
    0 -> {
        val message = o as String?
        val rfl = owner.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        // While pull-to-refresh is disabled, progress shows in a blocking dialog; otherwise it
        // shows as the refresh spinner.
        if (rfl.isDisabled) {
            val activity = owner.activity
            if (message != null) {
                val current = Utility.progresDialog
                // Reuses a dialog that is already showing, so repeated messages only change its
                // text instead of stacking dialogs.
                if (current == null || !current.isShowing) {
                    if (activity != null) {
                        // With no activity the old dialog, if any, is reused, and the null-safe
                        // calls below do nothing when there is none.
                        Utility.progresDialog = Dialog(activity)
                    }
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    // A failed show is only logged, and the message text is still set on the
                    // dialog afterwards.
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val tvMessage = Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                tvMessage?.text = message
            } else {
                // A null message ends progress; the shared dialog reference is cleared even when
                // dismiss throws.
                try {
                    val dialog = Utility.progresDialog
                    if (dialog != null && dialog.isShowing) {
                        dialog.dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                } finally {
                    Utility.progresDialog = null
                }
            }
        } else {
            owner.activity
            try {
                val dialog = Utility.progresDialog
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
            } catch (e: IllegalArgumentException) {
            } finally {
                Utility.progresDialog = null
            }
            // An empty or null message stops the spinner, and any leftover blocking dialog is
            // dismissed first.
            rfl.isRefreshing = message != null && message.isNotEmpty()
        }
    }
    1 -> {
        val error = o as String?
        val errorDialog: ErrorDialogFragment = ErrorDialogFragment()
        errorDialog.mTitle = owner.getString(R.string.error)
        errorDialog.mDescription = error
        errorDialog.mPositiveButton = owner.getString(R.string.okay)
        val fm: FragmentManager? = owner.activity?.supportFragmentManager
        try {
            // Shown non-cancelable, so the user must press the positive button; a failed show is
            // logged, not rethrown.
            if (!errorDialog.isAdded) {
                if (fm != null) {
                    errorDialog.isCancelable = false
                    errorDialog.show(fm, "")
                }
                // Runs the pending show at once.
                fm?.executePendingTransactions()
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e.localizedMessage)
        }
        Timber.i("Api error $error")
    }
    else -> throw NullPointerException()
}
    }
}
