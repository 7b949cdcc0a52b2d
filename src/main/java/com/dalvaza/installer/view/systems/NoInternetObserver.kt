/*
 * Reacts to a true no-internet signal by logging events and showing a non-cancelable dialog saying
 * the system was saved locally and will be synchronised later. Pressing the dialog's button
 * refreshes the system status screen for the globally held current system, if it has an id, and
 * then closes the edit screen. Null or false values do nothing.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity

import timber.log.Timber

class NoInternetObserver(private val fragment: EditSystemDetailsFragment) : Observer<Boolean?> {
    override fun onChanged(result: Boolean?) {
        if (result == true) {
            fragment.logEvents()
            val errorDialogFragment = ErrorDialogFragment()
            errorDialogFragment.mTitle = fragment.getString(R.string.no_internet)
            errorDialogFragment.mErrorIcon = R.drawable.ic_success_icon_green
            errorDialogFragment.mDescription =
                fragment.getString(R.string.system_saved_locally_but_there_was_no_connection_it_will_be_synchronised_with_enlighten_later)
            errorDialogFragment.mPositiveButton = fragment.getString(R.string.okay)
            errorDialogFragment.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                override fun onPositiveButtonClicked() {
                    (fragment.activity)?.let {
                        // Uses the shared Constants.enSystem, not the fragment's own system; with
                        // no id the refresh is skipped, but dismissScreen still runs.
                        Constants.enSystem?.systemId?.let { it1 ->
                            (it as? MainActivity)?.refreshSystemStatusScreen(
                                it1
                            )
                        }
                        fragment.dismissScreen()
                    }
                }
            }
            val supportFragmentManager = fragment.activity?.supportFragmentManager
            val tag = fragment.TAG
            try {
                if (!errorDialogFragment.isAdded) {
                    supportFragmentManager?.let {
                        // With cancel disabled, the button is the only way out, so the screen is
                        // always dismissed through it.
                        errorDialogFragment.setCancelable(false)
                        errorDialogFragment.show(it, tag)
                    }
                    // Commits the show right away; with no activity, the safe call makes this do
                    // nothing.
                    supportFragmentManager?.executePendingTransactions()
                }
            } catch (e: Exception) {
                // Any exception from showing is only logged, and the info log below still runs.
                Timber.e(e.localizedMessage)
            }
            Timber.i(fragment.getString(R.string.system_saved_but_there))
        }
    }
}
