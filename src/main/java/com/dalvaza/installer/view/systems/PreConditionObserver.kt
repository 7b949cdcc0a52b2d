/*
 * Passes functional-test precondition results (ensemble, meter and tariff status) to
 * LiveStatusFragment's UI, with `kind` naming the source. Only the ensemble check retries, and it
 * keeps its progress in the fragment's `retryCount` and `retryStartTime`. The first retry fetches
 * again at once; later retries are posted with a delay through RetryEnsembleStatusRunnable. Kind 0
 * casts to a non-null response, so a null value throws there. Kinds 1 and 2 skip nulls.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.os.Handler
import androidx.lifecycle.Observer
import com.dalvaza.installer.utils.PreConditionResponse
import timber.log.Timber

class PreConditionObserver(val kind: Int, val target:Any) : Observer<Any?> {

    override fun onChanged(response: Any?) {
        when(kind) {
            0-> {
                val response = response as PreConditionResponse
                Timber.i("Live status Functional testing - Ensemble status : ${response.responseMsg}")
                with(target as LiveStatusFragment) {
                    // The UI is updated before the retry decision, so retry-flagged responses are
                    // shown too.
                    updateFunctionalTestPreConditionUIResponse(response)

                    if (response.isEnsembleStatusRetry) {
                        Timber.i("retryEnsembleStatus.. ")
                        // The first retry records the start time and fetches again at once. It
                        // passes true and the `firmwareUpdateInProgress` value that
                        // StatusFlagObserver kind 1 keeps current.
                        if (retryCount == 0) {
                            Timber.i("retry first attempt starts.. ")
                            retryStartTime = System.currentTimeMillis()
                            viewModel?.fetchFTPreconditionEnsembleStatus(
                                system,
                                true,
                                firmwareUpdateInProgress
                            )
                            retryCount++
                        } else {
                            // A Handler built without a Looper binds to the current thread's
                            // looper; LiveData delivers observer callbacks on the main thread.
                            val retryHandler = Handler()
                            val ensembleStatusRunnable = RetryEnsembleStatusRunnable(this)
                            // This branch leaves `retryCount` unchanged, so every later
                            // retry-flagged response in the same sequence takes this delayed path.
                            retryHandler.postDelayed(ensembleStatusRunnable, ENSEMBLE_STATUS_RETRY_DELAY)
                        }
                    } else {
                        // Reset on a response that needs no retry, so the next retry sequence
                        // again starts with an immediate fetch.
                        retryCount = 0
                    }
                }
            }
            1-> {
                val response = response as PreConditionResponse?
                response?.let {
                    Timber.i("Live status Functional testing - meter status : ${response.responseMsg}")
                    with(target as LiveStatusFragment) {
                        updateFunctionalTestPreConditionUIResponse(response)
                    }
                }
            }
            2-> {
                val response = response as PreConditionResponse?
                response?.let {
                    Timber.i("Live status Functional testing - tariff status : ${response.responseMsg}")
                    with(target as LiveStatusFragment) {
                        updateFunctionalTestPreConditionUIResponse(response)
                    }
                }
            }
        }
    }
}
