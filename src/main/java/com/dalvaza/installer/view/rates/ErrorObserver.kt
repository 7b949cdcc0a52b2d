/*
 * Turns LiveData error values into feedback for a SingleRateFragment, with the behaviour fixed by
 * the type given at construction. The fragment registers one instance per error stream in
 * onCreate, so each emitted string becomes either a non-cancelable error dialog or a toast
 * followed by leaving the screen.
 */
package com.dalvaza.installer.view.rates

import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

/**
 * Observes error messages for [SingleRateFragment]: type 0 shows an error dialog,
 * type 1 shows a toast and goes back.
 */
class ErrorObserver(private val type: Int, private val mContext: SingleRateFragment): Observer<Any?> {
    /**
     * A null value, or a type other than 0 or 1, does nothing; a non-String value would fail the
     * cast.
     */
    override fun onChanged(value: Any?)  {
        when(type){

            0 -> {
                (value as String?)?.let {
                    val errorDialogFragment = ErrorDialogFragment()
                    errorDialogFragment.mTitle = mContext.getString(R.string.error)
                    errorDialogFragment.mDescription = it
                    errorDialogFragment.mNegativeButton = mContext.getString(R.string.okay)
                    val fm = mContext.activity?.supportFragmentManager
                    try {
                        if(!errorDialogFragment.isAdded) {
                            fm?.let { manager ->
                                errorDialogFragment.isCancelable = false
                                // The dialog is shown with an empty tag and the pending
                                // transaction is flushed at once; exceptions thrown here are
                                // logged, not rethrown.
                                errorDialogFragment.show(manager, "")
                            }
                            fm?.executePendingTransactions()
                        }
                    }catch (e : Exception){
                        Timber.e(e.localizedMessage)
                    }

                }
            }
            1 -> {
               (value as String?)?.let {
                   val context = mContext.context
                   if (context != null) {
                       try {
                           if (!TextUtils.isEmpty(it)) {
                               Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                           }
                       } catch (e: Throwable) {
                           e.printStackTrace()
                       }
                   }
                   // Back navigation runs for any non-null message, even an empty one or when no
                   // context is attached, so the screen closes whether or not the toast appeared.
                   mContext.activity?.onBackPressed()
               }
            }
        }
    }
}
