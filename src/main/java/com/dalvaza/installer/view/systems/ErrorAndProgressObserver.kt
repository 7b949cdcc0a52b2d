/*
 * Drives the error dialog and the progress dialog of the PV oversubscription screen from String
 * LiveData, with the constructor's kind picking the branch. An ERROR message is a short tag that
 * picks the title and description of a fresh ErrorDialogFragment. A PROGRESS message shows or
 * relabels one progress dialog kept in the static Utility.progresDialog, and a null message
 * dismisses it. Because that reference is static, it is shared with any other code that reads or
 * writes it.
 */
package com.dalvaza.installer.view.systems

import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

class ErrorAndProgressObserver<T>(private val kind: Int, private val owner: PVOversubscriptionFragment) :
        Observer<T> {

    override fun onChanged(responseModel: T) {
        when (kind) {
            ERROR ->  {
                // A null error message shows nothing.
                val message = responseModel as String?
                message?.let { s ->
                    val errorDialog = ErrorDialogFragment()
                    // A tag other than the three listed leaves the title and description unset, so
                    // the dialog shows only its button.
                    when (s) {
                        "pv" -> {
                            errorDialog.mTitle = owner.getString(R.string.pv_oversubscription)
                            errorDialog.mDescription = owner.getString(R.string.unable_to_update_pv)
                        }
                        "mpu" -> {
                            errorDialog.mTitle = owner.getString(R.string.pcs_export_limiting)
                            errorDialog.mDescription = owner.getString(R.string.unable_to_update_pcs_export_limiting)
                        }
                        "encharge" -> {
                            errorDialog.mTitle = owner.getString(R.string.encharge_oversubscription)
                            errorDialog.mDescription = owner.getString(R.string.unable_to_update_encharge)
                        }
                    }
                    errorDialog.mPositiveButton = owner.getString(R.string.okay)
                    val supportFragmentManager = owner.activity?.supportFragmentManager
                    try {
                        if (!errorDialog.isAdded) {
                            supportFragmentManager?.let { manager ->
                                errorDialog.isCancelable = false
                                errorDialog.show(manager, PVOversubscriptionFragment::class.java.simpleName)
                            }
                            // Running pending transactions commits the show right away instead of
                            // queuing it. Any exception from the show or the commit is logged
                            // rather than thrown.
                            supportFragmentManager?.executePendingTransactions()
                        }
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                    }
                }



            }
            PROGRESS -> {
                val message = responseModel as String?
                val activity = owner.activity
                if (message != null) {
                    // An existing dialog that is still showing is reused, and only its text
                    // changes. A new Dialog is built only when there is none or the old one is
                    // hidden.
                    if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
                        activity?.let {
                            Utility.progresDialog = Dialog(it)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    // This runs for every non-null message, so repeated loading updates only
                    // relabel the open dialog.
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                } else {
                    // A null message means loading ended. The dialog is dismissed if it is
                    // visible, and an IllegalArgumentException from dismiss is swallowed.
                    try {
                        Utility.progresDialog?.let {
                            if (it.isShowing)
                                it.dismiss()
                        }
                    }catch (e: IllegalArgumentException) {

                    }
                    finally {
                        // Clearing the reference in finally means the next message always builds a
                        // fresh dialog, even if dismiss failed.
                        Utility.progresDialog = null
                    }
                }
            }
        }
    }

    companion object {
        const val ERROR = 0
        const val PROGRESS = 1
    }
}
