/*
 * Runs the repository's envoy info retry with a count of 5, then switches to the main thread to
 * clear loading and notify the listener. On failure it also records an envoy error, resets the
 * repo's connection, retry and security flags and the shared site serial.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

// Retries the envoy info request and reports the result to the listener on the main thread.
suspend fun connectToEnvoyRetry(
    repo: SelroBexBaseRepo,
    context: Context,
    serialNumber: String,
    fetchStatus: Boolean,
    isRefreshRequest: Boolean,
    statusListener: SelroBexBaseRepo.StatusListener?,
    response: Any?
) {
    // The result lambda calls withContext, so the repository must invoke it from a coroutine.
    repo.retryEnvoyInfoApiRequest(5, context, serialNumber, fetchStatus, isRefreshRequest,
        statusListener
    ) { isEnvoyConnected ->
        if (isEnvoyConnected) {
            withContext(Dispatchers.Main) {
                repo.setLoading()
                statusListener?.onComplete(true)
            }
            Timber.i("Retry Loop exiting")
        } else {
            Timber.i("Connect to APMode: Called retryEnvoyInfoApiRequest exponential max retry(4 attempts) completed.. ")
            withContext(Dispatchers.Main) {
                repo.setLoading()
                // The exception message is response's toString, or null when response is null.
                repo.setError(
                    context.getString(R.string.envoy_connection_failed),
                    Exception(response?.toString()),
                    ErrorShow.NONE,
                    ErrorType.ENVOY
                )
                // These flags are set before onComplete(false), so the listener observes the final
                // failed state.
                repo.isPhoneEnvoyConnected().value = false
                repo.envoyInfoMaxRetryCompleted = true
                repo.envoyInfoRetryInProgress = false
                SiteDataManager.getInstance().apModeEnvoySN = "NA"
                repo.isEnvoySecurityPackageOutOfDate().value = false
                statusListener?.onComplete(false)
            }
        }
    }
}
