/*
 * Reads the repository's Ensemble system data and current Envoy, then fills the Envoy report with
 * matching inventory devices. Depending on the Envoy software version, EnsembleSystemLambda may
 * run first on the main thread. The callback-based inventory request is bridged into a suspending
 * call through EnsembleInventoryCallback, which must resume the continuation. The listener is told
 * the outcome on the main thread.
 */
package com.dalvaza.installer.repository

import android.content.Context

import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import common.helper.version.util.AppUtil

/**
 * Coroutine body that loads the Ensemble inventory and adds matching Solrovo and Encharge devices
 * to the Envoy report.
 */
internal class EnsembleDataFetch(
    private val repo: EnvoySummaryRepo,
    private val callCompleteListener: CallCompleteListener<Any?>?,
    private val context: Context,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With no system data the body ends here and the listener is never called.
        val ensembleInfo = repo.systemData.value ?: return
        // Throws if no Envoy or device is loaded; this is only reached once system data exists.
        val currentEnvoy = repo.envoyInfo.value!!
        val versionString = currentEnvoy.device!!.softwareVersion

        // Runs the system lambda only when compareVersions returns a negative result for 6.0.0
        // against the reported software version.
        if (AppUtil.compareVersions(
                "6.0.0",
                Version(versionString)
            ) < 0
        ) {
            withContext(Dispatchers.Main) {
                EnsembleSystemLambda(ensembleInfo, repo).invoke()
            }
        }

        // Suspends until EnsembleInventoryCallback resumes; a missing client or request resumes at
        // once with null, which leads to the failure branch.
        val ensembleInventory = suspendCoroutine<List<EnsembleInventory>?> { continuation ->
            EnvoyApiClientHelper.getClient(
                context
            )?.getEnsembleInventory()?.enqueue(
                EnsembleInventoryCallback(
                    continuation = continuation,
                    repo = repo,
                    context = context
                )
            ) ?: continuation.resume(null)
        }

        if (ensembleInventory != null) {
            ensembleInfo.solroVo?.let { solrovoList ->
                solrovoList.forEach {
                    // Each Solrovo serial in the system data is looked up in the fetched
                    // inventory; unmatched serials yield null and are skipped.
                    val solrovo = repo.getEnsembleDevice(
                        it.serialNumber,
                        EnsembleInventory.DeviceType.SOLROVO,
                        ensembleInventory
                    )
                    if (solrovo != null) {
                        // Nothing is added when the report or its Solrovo list is null.
                        repo.envoyReport?.solrovo?.add(solrovo)
                    }
                }
            }

            ensembleInfo.encharges?.let { encharges ->
                encharges.forEach {
                    val encharge = repo.getEnsembleDevice(
                        it.serialNumber,
                        EnsembleInventory.DeviceType.ENCHARGE,
                        ensembleInventory
                    )
                    if (encharge != null) {
                        // As with Solrovo, nothing is added when the report or its Encharge list
                        // is null.
                        repo.envoyReport?.encharges?.add(encharge)
                    }
                }
            }

            // Falls back to the failure callback when the success callback produced no result
            withContext(Dispatchers.Main) {
                EnsembleCompleteTrueLambda(callCompleteListener).invoke()
            } ?: withContext(Dispatchers.Main) {
                EnsembleCompleteFalseLambda(callCompleteListener).invoke()
            }
        } else {
            // A null inventory always ends in the failure callback.
            withContext(Dispatchers.Main) {
                EnsembleCompleteFalseLambda(callCompleteListener).invoke()
            }
        }
    }
}
