/*
 * Turns view model LiveData updates into UI for EnchargeOversubscriptionFragment. With state 0,
 * each non-null message key opens a non-cancelable error dialog. With state 1, each non-null
 * string shows or retitles a progress dialog held in Utility, and null dismisses it. The owner is
 * cast to EnchargeOversubscriptionFragment for its strings, activity and tag, so any other owner
 * type throws ClassCastException.
 */
package com.dalvaza.installer.view.systems

import android.app.Dialog
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

// 0: shows the API error dialog, 1: shows or hides the progress dialog
class ApiErrorAndLoadingObserver(val commissioningState: Int, val owner: Any) : Observer<Any?> {

    override fun onChanged(data: Any?) {

        when (commissioningState) {
            0 -> {
                // data must be a String or null, or this cast throws.
                val message = (data as String?)
                if (message != null) {
                    val errorDialogFragment = ErrorDialogFragment()
                    // Only "pv", "encharge" and "mpu" set a title and description; any other key
                    // still shows the dialog with only the OK label set.
                    when (message) {
                        "pv" -> {
                            errorDialogFragment.mTitle = (owner as EnchargeOversubscriptionFragment).getString(R.string.pv_oversubscription)
                            errorDialogFragment.mDescription = (owner as EnchargeOversubscriptionFragment).getString(R.string.unable_to_update_pv)
                        }

                        "encharge" -> {
                            errorDialogFragment.mTitle = (owner as EnchargeOversubscriptionFragment).getString(R.string.encharge_oversubscription)
                            errorDialogFragment.mDescription = (owner as EnchargeOversubscriptionFragment).getString(R.string.unable_to_update_encharge)
                        }

                        "mpu" -> {
                            errorDialogFragment.mTitle =  (owner as EnchargeOversubscriptionFragment).getString(R.string.pcs_export_limiting)
                            errorDialogFragment.mDescription =  (owner as EnchargeOversubscriptionFragment).getString(R.string.unable_to_update_pcs_export_limiting)
                        }
                    }
                    errorDialogFragment.mPositiveButton =  (owner as EnchargeOversubscriptionFragment).getString(R.string.okay)
                    var tag: String = EnchargeOversubscriptionFragment.TAG
                    var supportFragmentManager = (owner as EnchargeOversubscriptionFragment).activity?.supportFragmentManager
                    try {
                        if (!errorDialogFragment.isAdded) {
                            if (supportFragmentManager != null) {
                                // Non-cancelable, so the dialog closes only through its button.
                                errorDialogFragment.isCancelable = false
                                errorDialogFragment.show(supportFragmentManager, tag)
                            }
                            // Commits the queued show transaction now rather than later.
                            supportFragmentManager?.executePendingTransactions()
                        }
                    } catch (e: Exception) {
                        // Showing can throw, for example after the activity has saved its state;
                        // the error is only logged and no dialog appears.
                        Timber.e(e.localizedMessage)
                    }
                }
            }

            1 -> {
                val loading = data as String?
                val activity = (owner as EnchargeOversubscriptionFragment).activity
                loading?.let {
                    // The dialog lives in the static Utility.progresDialog. A new one is built
                    // only when none is held or the held one is hidden; otherwise the showing
                    // dialog is reused.
                    if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                        if (activity != null)
                            Utility.progresDialog = Dialog(activity)
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    loading.let {
                        // Each non-null value rewrites tvMessage, so a second message changes the
                        // text without reopening the dialog.
                        Utility.progresDialog?.findViewById<TextView>(R.id.tvMessage)?.text = loading
                    }
                } ?: try {
                    // The let block above yields Unit, so this runs only for null data. It
                    // dismisses a showing dialog and ignores IllegalArgumentException. The finally
                    // always clears the reference, so the next message builds a fresh dialog.
                    if (Utility.progresDialog?.isShowing == true) Utility.progresDialog?.dismiss()
                } catch (e: IllegalArgumentException) {
                } finally {
                    Utility.progresDialog = null
                }
            }
        }

    }
}
