package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.PreConditionResponse
import com.dalvaza.installer.utils.PreConditionState
import com.dalvaza.installer.utils.PreConditionType
import timber.log.Timber

/***********************************************************************************************
 * RetryEnsembleStatusRunnable - Runnable to handle the retry logic for ensemble status
 * Requires binding to LiveStatusFragment
 **********************************************************************************************/
class RetryEnsembleStatusRunnable(private val fragment: LiveStatusFragment): Runnable{

    /***********************************************************************************************
     * run - on invocation of run, current time is fetched and compared with retryStartTime,
     *       if the retry timeout is not exceeded then the ensemble status precondition is fetched again
     *       else, the ensemble status error UI is shown
     * input :NA
     * output :NA
     ***********************************************************************************************/
    override fun run() {
        // Wall-clock time, so a device clock change can shorten or extend the retry window.
        val currentTime = System.currentTimeMillis()
        // The bound is inclusive: with a 60000 ms timeout, a run exactly 60000 ms after
        // retryStartTime still retries.
        if (currentTime - fragment.retryStartTime <= fragment.ENSEMBLE_STATUS_RETRY_TIMEOUT) {
            Timber.i("retry after delay.. ")
            // The true argument marks this fetch as a retry.
            fragment.viewModel?.fetchFTPreconditionEnsembleStatus(fragment.system, true, fragment.firmwareUpdateInProgress)
        }
        else {
            Timber.i("retry time out exceeds - show reprovision ui")
            // The count is reset so a later attempt starts fresh before the error is shown.
            fragment.retryCount = 0
            val preConditionResponse = PreConditionResponse(PreConditionType.ENSEMBLE_STATUS, PreConditionState.ERROR, this.fragment.getString(R.string.FT_ensemble_status_error),false)
            fragment.updateFunctionalTestPreConditionUIResponse(preConditionResponse)
        }
    }
}
