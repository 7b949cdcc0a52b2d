/*
 * Runs four repository loads in parallel: meters, generator detection, inventory and ensemble
 * inventory. It waits for all of them, then switches to the main thread to rebuild the meter list
 * from SiteDataManager, refresh the system data and status, and call setLoading. The generator and
 * ensemble loads resolve to null without a request when the system category is NONE.
 * Callback-based fetches are turned into suspending results with suspendCoroutine. isForceRequest
 * is cleared only after the main-thread update.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.devices.Meter
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun SystemStatusRepo.fetchEnvoyInventory(context: Context) {
    // coroutineScope returns only after every child finishes, and a failure in one child cancels
    // the others.
    coroutineScope {
        val deferred =
            async {
                loadMeters()
            }

        val genStatus =
            async<Boolean?> {
                // The coroutine stays suspended until the callback calls resume, and resuming
                // twice throws IllegalStateException.
                suspendCoroutine { cont ->
                    if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE) {
                        fetchGeneratorData(context, isForceRequest) { detected ->
                            cont.resume(detected)
                        }
                    } else {
                        cont.resume(null)
                    }
                }
            }

        val nonEnsembleInventory =
            async<List<InventoryResponse>?> {
                suspendCoroutine { cont ->
                    fetchInventory(
                        context,
                        isForceRequest,
                        object : CallCompleteListener<Any?> {
                            override fun onComplete(
                                isSuccess: Boolean?,
                                obj: Any?,
                            ) {
                                // A null obj gives null, and a non-List obj throws
                                // ClassCastException here. Element types are not checked.
                                cont.resume(obj as List<InventoryResponse>?)
                            }
                        },
                    )
                }
            }

        val ensembleInventory =
            async<List<EnsembleInventory>?> {
                suspendCoroutine { cont ->
                    if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE) {
                        fetchEnsembleInventory(
                            context,
                            isForceRequest,
                            object : CallCompleteListener<Any?> {
                                override fun onComplete(
                                    isSuccess: Boolean?,
                                    obj: Any?,
                                ) {
                                    cont.resume(obj as List<EnsembleInventory>?)
                                }
                            },
                        )
                    } else {
                        cont.resume(null)
                    }
                }
            }

        // The results are discarded, and await rethrows any child failure.
        deferred.await()
        genStatus.await()
        nonEnsembleInventory.await()
        ensembleInventory.await()
    }
    withContext(Dispatchers.Main) {
        val meterList =
            SiteDataManager.getInstance().meter?.map { meterData ->
                val type =
                    if (meterData.measurementType == MeterMeasurementType.PRODUCTION) {
                        PRODUCTION
                    } else {
                        CONSUMPTION
                    }
                // Unconfigured meters get a null status rather than their state.
                val status = if (meterData.isConfigured()) meterData.state else null
                Meter(type = type, status = status)
            } as ArrayList<Meter>?

        if (!meterList.isNullOrEmpty()) {
            // A null or empty list leaves the existing meters unchanged.
            systemData.value?.meters = meterList
        }

        // The first refresh uses the repository's own context
        systemStatus.value = getSystemStatus(this@fetchEnvoyInventory.context)
        systemData.value = SiteDataManager.getInstance().site
        // This runs again with the caller's context after systemData is replaced, so the status
        // reflects the new site.
        systemStatus.value = getSystemStatus(context)
        setLoading()
    }
    // Later calls are not forced until the flag is set again.
    isForceRequest = false
}
