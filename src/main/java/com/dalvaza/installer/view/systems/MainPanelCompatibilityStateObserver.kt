package com.dalvaza.installer.view.systems

import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

/**
 * A single observer type serves two LiveData streams, selected by ordinal. The type parameter T is
 * not used; values are cast inside onChanged.
 */
class MainPanelCompatibilityStateObserver<T>(private val ordinal: Int, private val fragment: MainPanelCompatibilityFragment) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        when (ordinal) {
            0 -> {
                // Null values are ignored. An unknown key still shows a dialog, but with only the
                // Okay button set.
                val errorMessage = it as String?
                errorMessage?.let { message ->
                    ErrorDialogFragment().apply {
                        when (message) {
                            "pv" -> {
                                mTitle = fragment.getString(R.string.pv_oversubscription)
                                mDescription = fragment.getString(R.string.unable_to_update_pv)
                            }
                            "mpu" -> {
                                mTitle = fragment.getString(R.string.pcs_export_limiting)
                                mDescription = fragment.getString(R.string.unable_to_update_pcs_export_limiting)
                            }
                            "encharge" -> {
                                mTitle = fragment.getString(R.string.encharge_oversubscription)
                                mDescription = fragment.getString(R.string.unable_to_update_encharge)
                            }
                        }
                        mPositiveButton = fragment.getString(R.string.okay)
                    }.also {
                        val fm: FragmentManager? = fragment.activity?.supportFragmentManager
                        try {
                            // A new dialog is built for every emission, so isAdded is false here;
                            // the check only guards against showing the same instance twice.
                            if (!it.isAdded) {
                                fm?.let { manager ->
                                    it.isCancelable = false
                                    it.show(manager, MainPanelCompatibilityFragment::class.java.simpleName)
                                }
                                // Runs the show transaction at once, so the dialog is attached
                                // before the observer returns. Exceptions such as a state-loss
                                // error are logged and swallowed.
                                fm?.executePendingTransactions()
                            }
                        } catch (e: Exception) {
                            Timber.e(e.localizedMessage)
                        }
                    }
                }
            }
            1 -> {
                // A non-null string means loading is in progress and the string is the message to
                // show; null means loading has finished and the dialog is closed.
                val isLoading = it as String?
                val actvity = fragment.activity
                if (isLoading != null) {
                    // The progress dialog lives in a shared static, so a dialog already showing is
                    // reused and only its message text is updated.
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        if (actvity != null) {
                            // If there is no activity, the old instance is kept, and it may be
                            // null; the calls below are null-safe.
                            Utility.progresDialog = Dialog(actvity)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text =
                        isLoading
                } else {
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog!!.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {

                    } finally {
                        // Cleared even if dismissing throws, so the next loading state always
                        // builds a fresh dialog and no stale activity is kept.
                        Utility.progresDialog = null
                    }
                }
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
