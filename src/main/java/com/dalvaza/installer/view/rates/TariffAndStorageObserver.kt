/*
 * A single LiveData observer class whose behaviour is chosen by type. A loading flag shows or
 * hides a shared progress dialog held in Utility.progresDialog, and a tariff-updated flag
 * refreshes the fragment and reports success. For both types, tag must be a
 * TariffAndStorageFragment. Because the dialog reference is global, any other code using
 * Utility.progresDialog sees and can dismiss the dialog built here.
 */
package com.dalvaza.installer.view.rates

import android.app.Dialog
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

internal class TariffAndStorageObserver<T>(private val type:TariffAndStorageObserverType, private val tag:Any):Observer<T> {
    override fun onChanged(t: T) {
        when(type){
            TariffAndStorageObserverType.API_CALL_IN_PROGRESS -> {
                (t as Boolean?)?.let {
                    if (it) {
                        val activity = (tag as TariffAndStorageFragment).activity
                        val mProgressdialogMessage = tag.getString(R.string.loading)
                        val progresDialog = Utility.progresDialog
                        // A dialog that is already showing is reused and only gets its message
                        // updated; otherwise a new one is built.
                        if (progresDialog == null || !progresDialog.isShowing) {
                            // Without an activity no new dialog is built, and the calls below act
                            // on whatever Utility.progresDialog already holds.
                            activity?.let{
                                Utility.progresDialog = Dialog(activity)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                // If show throws, the failure is only logged and the dialog stays
                                // assigned.
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (mProgressdialogMessage != null) {
                            Utility.progresDialog?.let { progresDialog ->
                                progresDialog.findViewById<AppCompatTextView>(R.id.tvMessage)?.let { 
                                    it.text = mProgressdialogMessage
                                }
                            }
                        }
                    } else {
                        try {
                            Utility.progresDialog?.let { progresDialog ->
                                if (progresDialog.isShowing) {
                                    progresDialog.dismiss()
                                }
                            }
                        } catch (e: IllegalArgumentException) {
                        } finally {

                            // Clears the shared reference whether or not dismiss succeeded, so the
                            // next true value builds a fresh dialog.
                            Utility.progresDialog = null
                        }
                    }
                }
            }
            TariffAndStorageObserverType.IS_TARIFF_UPDATED -> {
                (t as Boolean).let {
                    // Only true acts here; false does nothing.
                    if (it) {
                        (tag as TariffAndStorageFragment).updateScreen()
                        val activity = tag.activity
                        val message = tag.getString(R.string.config_saved)
                        if (activity != null) {
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                        // The provision snackbar shows only when the fragment's flag is set and
                        // snackbarUpdate is non-null.
                        if ((tag as TariffAndStorageFragment).toShowProvisionPopup){
                            (tag as TariffAndStorageFragment).snackbarUpdate?.show()
                        }
                    }
                }
            }
        }
    }
}
