/*
 * Turns LiveData messages into user feedback for a TimeOfUseFragment, with the mode fixed at
 * construction choosing the reaction. Mode 0 shows the message in an error dialog that cannot be
 * dismissed by tapping outside it. Mode 1 shows the message as a toast and then steps back out of
 * the screen. A null value does nothing in either mode, and any other mode throws on the first
 * change.
 */
package com.dalvaza.installer.view.rates

import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

class MessageObserver<T>(val mode: Int, val fragment: TimeOfUseFragment) : Observer<T> {
    override fun onChanged(t: T) {
        when (mode) {
            0 -> {
                (t as String?)?.let { message ->
                    val errorDialogFragment = ErrorDialogFragment()
                    // The dialog is only shown while it is not already added.
                    // executePendingTransactions runs the show at once rather than later. Any
                    // exception from showing is only logged.
                    errorDialogFragment.let {
                        it.mTitle = fragment.getString(R.string.error)
                        it.mDescription = message
                        it.mNegativeButton = fragment.getString(R.string.okay)

                        val fragmentManager: FragmentManager? =
                            fragment.activity?.supportFragmentManager
                        try {
                            if (!it.isAdded) {
                                fragmentManager?.let { manager ->
                                    it.isCancelable = false
                                    it.show(manager, "")
                                }
                                fragmentManager?.executePendingTransactions()

                            }
                        } catch (ex: Exception) {
                            ex.localizedMessage?.let { it1 -> Timber.e(it1) }
                        }
                    }
                }
            }
            1 -> {
                //Network Error
                (t as String?)?.let { message ->
                    fragment.context?.let { context ->
                        try {
                            // An empty message skips the toast, but the back navigation below
                            // still runs for any non-null value.
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    fragment.activity?.onBackPressed()
                }
            }
            else ->  throw NullPointerException()
        }

    }
}
