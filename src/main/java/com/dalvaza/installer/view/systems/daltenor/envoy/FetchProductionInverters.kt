/*
 * Suspends until the repo's callback-based fetchProductionInverters overload, which takes a
 * listener, reports production status. It then returns that list or null, using the repo's
 * isForceRequest flag.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun EnvoyDeviceDetailRepo.fetchProductionInverters(scope: CoroutineScope, context: Context) =
    suspendCoroutine<List<ProductionStatusResponse>?> {

        // This call binds to the three-argument overload that takes a listener, not back to this
        // suspending extension.
        fetchProductionInverters(context,
            isForceRequest, object : CallCompleteListener<List<ProductionStatusResponse>> {
                override fun onComplete(
                    success: Boolean?,
                    response: List<ProductionStatusResponse>?,
                ) {
                    // Resumption depends only on the scope still being active, not on success. A
                    // cancelled scope leaves the suspended call without a resume from here.
                    if (scope.isActive) {
                        it.resume(response)
                    }
                }
            }
        )
    }
