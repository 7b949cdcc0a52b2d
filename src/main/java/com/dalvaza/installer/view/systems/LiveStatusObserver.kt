package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import androidx.lifecycle.Observer
import com.dalvaza.installer.viewmodel.LiveStatusViewModel
import timber.log.Timber

/********************************************************************************************
 * LiveStatusObserver - observer to handle the ESS auto update result
 * requires bindings to the operation
 * fragment : LiveStatusFragment
 * model : LiveStatusViewModel
 ********************************************************************************************/
class LiveStatusObserver (private val fragment: LiveStatusFragment, private val model: LiveStatusViewModel) : Observer<Boolean> {

    /********************************************************************************************
     * onChanged - function to observe the ESS auto update enabled result
     *             if the result is "true", the ESS update is marked as completed and the
     *             commission complete alert is displayed.
     *             if the result is "false", the ESS update is requested again while the
     *             retry count is below 3, otherwise the retry is stopped.
     *  input      : boolean - isEssAutoUpdateEnabled result
     *  output     : NA
     ********************************************************************************************/
    override fun onChanged(isAutoUpdateEnabled: Boolean) {
        // A null emission is ignored entirely, so no progress or retry flag changes for it.
        if (isAutoUpdateEnabled != null) {
            Timber.i("isEssAutoUpdateEnabled : $isAutoUpdateEnabled")
            fragment.apply {
                // Cleared on both outcomes, since any result ends the pending request.
                essUpdateRequestInProgress = false
                if (isAutoUpdateEnabled) {
                    essUpdateCompleted = true
                    // Resetting the count lets a later failure start again with a full set of
                    // retries.
                    retryCountForEssUpdate = 0
                    retryForEssUpdateInProgress = false
                    displayCommissionCompleteAlert()

                } else {
                    // Retries while the count is 0, 1 or 2, so at most three extra requests follow
                    // the first failure; the fourth false leaves the flag false and stops.
                    retryForEssUpdateInProgress = if (retryCountForEssUpdate < 3)  {
                        // Incremented before the request, so the count already reflects this retry
                        // when its own result arrives.
                        retryCountForEssUpdate += 1
                        model.enableEssUpdate()
                        true
                    } else false
                }
            }
        }
    }
}
