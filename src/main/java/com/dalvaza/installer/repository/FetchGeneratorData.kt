/*
 * Fetches the generator configuration and then the generator status from the Envoy API and appends
 * both to the repo's report. Each callback-based call is wrapped in suspendCoroutine, so run
 * suspends until the callback resumes it. The status request starts only after the config result
 * arrives. When done, run notifies the listener on the main dispatcher. run must be called from a
 * coroutine, and it does nothing unless repo.systemData already holds a value.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FetchGeneratorData(
    private val repo: EnvoySummaryRepo,
    private val context: Context,
    private val callCompleteListener: CallCompleteListener<Any?>
) {

    suspend fun run() {
        // When systemData is null, run returns here and callCompleteListener is never notified.
        repo.systemData.value ?: return

        // If the client or call is null, the continuation is resumed with null.
        val generatorConfigResponse: GenConfigResponse? = suspendCoroutine { cont ->
            val webService = EnvoyApiClientHelper.getClient(context)
            val call = webService?.getGeneratorConfig()
            if (call == null) cont.resume(null)
            else call.enqueue(GeneratorConfigContinuationCallback(cont, repo, context))
        }
        if (generatorConfigResponse != null)
            repo.envoyReport?.generatorConfig?.add(generatorConfigResponse)

        // GeneratorStatusCallback resumes with the status string, or with null after recording an
        // error.
        val generatorStatusResponse: String? = suspendCoroutine { cont ->
            val webService = EnvoyApiClientHelper.getClient(context)
            val call = webService?.getGeneratorStatus()
            if (call == null) cont.resume(null)
            else call.enqueue(GeneratorStatusCallback(cont, repo, context))
        }
        val generatorStatus = repo.envoyReport?.generatorStatus
        // If either the response or the report's status list is null, the not-available string is
        // added instead; a null list also makes that fallback add do nothing.
        if (generatorStatusResponse != null &&
            generatorStatus != null
        ) {
            generatorStatus.add(generatorStatusResponse)
        } else
            repo.envoyReport?.generatorStatus?.add(context.getString(R.string.not_available))

        withContext(Dispatchers.Main) {
            // Past the systemData check, success is reported even when both calls produced null.
            callCompleteListener.onComplete(true, null)
        }
    }
}
