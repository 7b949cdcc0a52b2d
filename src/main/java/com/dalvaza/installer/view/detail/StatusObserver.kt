/*
 * Observers for status strings on the Encharge and Torrilia detail screens, each choosing a role
 * by a constructor int. Role 0 turns progress messages into the shared Utility.progresDialog when
 * the pull-to-refresh layout is disabled, or into the refresh spinner otherwise; a null message
 * dismisses and clears the dialog. Role 1 sets the Encharge grid profile text or shows a Torrilia
 * error dialog.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import android.app.Dialog
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import androidx.fragment.app.FragmentManager
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

class StatusObserver(private val position :Int, private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        when(position) {
            0 -> { //loader for deleting
               val message = message as String?
               if(fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).isDisabled) {
                   val activity = fragment.activity

                   if (message != null) {

                       // Reuses a showing dialog and only rewrites its text. Otherwise it builds a
                       // new non-cancelable dialog, or none when the activity is null.
                       if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                           activity?.let {
                               Utility.progresDialog = Dialog(activity)
                           }
                           Utility.progresDialog?.setCancelable(false)
                           Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                           // A failing show() is printed and ignored, so the text update below
                           // still runs.
                           try {
                               Utility.progresDialog?.show()
                           } catch (e: Exception) {
                               e.printStackTrace()
                           }
                       }

                       Utility.progresDialog?.let {
                           val textView = Utility.progresDialog?.findViewById(R.id.tvMessage) as AppCompatTextView?
                           textView?.text = message
                       }
                   } else {
                       // A dismiss that throws IllegalArgumentException is swallowed, and finally
                       // always clears the shared reference, so the next message builds a fresh
                       // dialog.
                       try {
                           if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
                               Utility.progresDialog?.dismiss()
                           }
                       } catch (e: IllegalArgumentException) {
                           // Do something smarter with the error
                       } finally {
                           Utility.progresDialog = null
                       }
                   }
               } else{
                   val pullToRefresh =
                       fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                   // The spinner runs only for a non-empty message; an empty string or null turns
                   // it off.
                   pullToRefresh.isRefreshing = message != null && message.isNotEmpty()

                   // Only null dismisses the dialog in this branch; an empty string stops the
                   // spinner but leaves any dialog up.
                   if (message == null) {
                       try {
                           if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
                               Utility.progresDialog?.dismiss()
                           }
                       } catch (e: IllegalArgumentException) {
                           // Do something smarter with the error
                       } finally {
                           Utility.progresDialog = null
                       }
                   }
               }

            }
            1->{ //update grid Profile status

                val value = message as String?
                val status = fragment.requireView().findViewById<TextView>(R.id.tvZalleRio)
                // A null value shows the R.string.na text.
                status.text = value ?: fragment.getString(R.string.na)
                }
        }
    }
}

// kind 0: progress message updates, kind 1: API error messages
class TorriliaStatusObserver(private val kind: Int, private val owner: TorriliaDetailFragment) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
    0 -> {
        val message = o as String?
        val rfl = owner.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        // Same split as StatusObserver: a disabled layout uses the dialog and an enabled layout
        // uses the spinner.
        if (rfl.isDisabled) {
            val activity = owner.activity
            if (message != null) {
                val current = Utility.progresDialog
                // A new dialog is built only when none exists or the current one is hidden; a null
                // activity leaves the old reference in place.
                if (current == null || !current.isShowing) {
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
                val tvMessage = Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                tvMessage?.text = message
            } else {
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
            // In spinner mode the shared dialog is always dismissed and cleared first, even for a
            // non-null message, whereas StatusObserver does so only for null.
            try {
                val dialog = Utility.progresDialog
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
            } catch (e: IllegalArgumentException) {
            } finally {
                Utility.progresDialog = null
            }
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
            if (!errorDialog.isAdded) {
                if (fm != null) {
                    errorDialog.isCancelable = false
                    errorDialog.show(fm, "")
                }
                // executePendingTransactions commits the show at once, so failures surface inside
                // this try and are logged.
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
