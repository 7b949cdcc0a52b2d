package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.Headers
import timber.log.Timber

class PcsDataFetcher(
    private val repo: EnvoySummaryRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>?
) {

    /**
     * Fetches PCS data from the envoy device.
     *
     * This method retrieves PCS configuration information from the envoy,
     * stores it in the envoy report and then notifies the listener on the main thread.
     */
    suspend fun fetch() {
        // With no system data nothing is fetched and the listener is never called.
        repo.systemData.value?.let {

            // Fetch PCS data from the envoy device
            val pcsEnvoy = suspendCoroutine<PCSEnvoy?> { cont ->
                EnvoyApiClientHelper.getClient(context)?.getPcsDetail()?.enqueue(
                    object : ApiCallback<PCSEnvoy>() {
                        override fun onSuccess(result: PCSEnvoy?, headers: Headers) {
                            cont.resume(result)
                        }

                        override fun onError(errorCode: Int, errorObj: Any?, headers: Headers?) {
                            val message = "Failed to fetch PCS Info - " +
                                    "$errorCode ${errorObj?.toString()}"
                            Timber.i(message)
                            cont.resume(null)
                        }
                    }
                ) ?: cont.resume(null)
            }
            pcsEnvoy?.let {
                repo.envoyReport?.pcsData?.add(it)
            }
            // The API callback may resume on another thread, so the listener is switched to the
            // main dispatcher.
            withContext(Dispatchers.Main) {
                // Reports true even when the PCS fetch failed; failure only shows as missing PCS
                // data.
                callCompleteListener?.onComplete(true, null)
            }
        }
    }
}
