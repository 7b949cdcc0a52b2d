/*
 * Handles a dialog button by leaving the time-of-use editor. It logs the given message, sets the
 * fragment's forceQuit flag, hides the soft keyboard when a view has focus, and switches to the
 * systems tab when the host activity is MainActivity.
 */
package com.dalvaza.installer.view.rates

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager

import com.dalvaza.installer.view.home.MainActivity

import timber.log.Timber


class ForceCloseClickListener(private val fragment: EditTimeUseFragment, private val log: String) :
    DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        Timber.i(log)
        fragment.forceQuit = true
        val view = fragment.activity?.currentFocus
        if (view != null) {
            val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.hideSoftInputFromWindow(view.windowToken, 0)
        }
        (fragment.activity as? MainActivity)?.gotoSystemsTab()
    }
}
