package com.dalvaza.installer.view.systems

import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

/**
 * Observes an error value and reports it in one of two ways, chosen by the switch code. Code 0
 * shows a non-cancelable error dialog with a server-error title, the value as its description and
 * an OK button. Code 1 shows the value as a long toast, then asks the fragment to show its error
 * state. Null values are ignored in both cases. The object must be a SystemsListFragment, and a
 * non-null value must be a String, or the casts throw.
 */
internal class SystemsListErrorObserver<T> (private val switch:Int, private val `object`: Any) : Observer<T> {

    override fun onChanged(value: T) {
        when (switch) {
            // loading error: shown in a dialog
            0 -> {
                if(value!=null){
                    val errorDialog = ErrorDialogFragment()
                    errorDialog.mTitle = (`object` as SystemsListFragment).getString(R.string.server_error)
                    errorDialog.mDescription = value as String?
                    errorDialog.mNegativeButton = `object`.getString(R.string.okay)
                    val frag: FragmentManager? = `object`.activity?.supportFragmentManager
                    // The fragment's class name is the dialog's transaction tag.
                    val tag = `object`::class.java.simpleName
                    try {
                        // The dialog is created just above, so it is never added at this point and
                        // this check always passes.
                        if (!errorDialog.isAdded) {
                            if (frag != null) {
                                errorDialog.isCancelable = false
                                errorDialog.show(frag, tag)
                            }
                            // Pending transactions run at once so the dialog shows now; an
                            // exception is logged and the error is still logged below.
                            frag?.executePendingTransactions()
                        }
                    } catch (ex: Exception) {
                        Timber.e(ex.localizedMessage)
                    }
                    Timber.i(`object`::class.java.simpleName, "Loading error : "+value as String?)
                }
            }
            // API error: shown in a toast
            1 -> {
                if (value != null) {
                    val context = (`object` as SystemsListFragment).getContext()
                    if (context != null) {
                        try {
                            // An empty string shows no toast, but the error state below is still
                            // shown.
                            if (!TextUtils.isEmpty(value as String)) {
                                Toast.makeText(context, value as String, Toast.LENGTH_LONG).show()
                            }
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                        }
                    }
                    // This runs even when the context is null or the toast fails.
                    `object`.showHideError(R.drawable.ic_error)
                    Timber.i(`object`::class.java.simpleName, "API Error : " + value as String?)
                }
            }
        }
    }

}
