/*
 * Reacts to a delete result message by showing a non-cancelable dialog titled for deleting micro
 * inverters. Its button hands off to DeleteErrorPositiveClickListener, which refreshes the system
 * and leaves the screen.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Inverter
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

internal class DeleteResultObserver(val mi: Inverter, val fragment: MicroInverterDetailFragment) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        val es = o as String?
        if (es != null) {
            val errorDialog = ErrorDialogFragment()
            errorDialog.mTitle = fragment.getString(R.string.deleting_microinverters)
            errorDialog.mDescription = es
            errorDialog.mErrorIcon = R.drawable.ic_success_icon_green
            errorDialog.mPositiveButton = fragment.getString(R.string.okay)
            errorDialog.positiveClickListener = DeleteErrorPositiveClickListener(this)
            val fm: FragmentManager? = fragment.activity?.supportFragmentManager
            try {
                if (!errorDialog.isAdded()) {
                    fm?.let {
                        errorDialog.isCancelable = false
                        errorDialog.show(it, "")
                    }
                    // Running the pending transactions at once makes the show take effect here, so
                    // any exception from it is caught below and only logged.
                    fm?.executePendingTransactions()
                }
            } catch (e: java.lang.Exception) {
                Timber.e(e.localizedMessage)
            }
        }
    }
}
