/*
 * Turns the repo's callback-based fetchInventory into a suspending call that returns the inventory
 * list or null. It passes the repo's isForceRequest flag through unchanged.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun EnvoyDeviceDetailRepo.fetchNonEnsembleInventory(scope: CoroutineScope, context: Context) =
    suspendCoroutine<List<InventoryResponse>?> {

        fetchInventory(context, isForceRequest, object : CallCompleteListener<List<InventoryResponse>> {
                override fun onComplete(
                    success: Boolean?,
                    response: List<InventoryResponse>?,
                )
                {
                    // The success flag is never read, so the caller gets the list or null as
                    // delivered. The continuation is resumed only while the given scope is active;
                    // otherwise the listener returns without resuming it.
                    if (scope.isActive) {
                        it.resume(response)
                    }
                }

            }
        )
    }
