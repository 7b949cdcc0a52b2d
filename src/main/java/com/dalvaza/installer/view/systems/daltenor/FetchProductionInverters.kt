/*
 * Suspends the caller until the repository's production-inverter fetch delivers its list through a
 * ProductionInvertersListener, using the repository's isForceRequest value.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The member fetchProductionInverters called inside the block takes three arguments, so Kotlin
 * resolves the call to that member and not back to this one-argument extension.
 */
internal suspend fun DeviceAndArrayRepo.fetchProductionInverters(
    context: Context
): List<ProductionStatusResponse> = suspendCancellableCoroutine { continuation ->
    fetchProductionInverters(
        context,
        isForceRequest,
        ProductionInvertersListener<List<ProductionStatusResponse>>(continuation)
    )
}
