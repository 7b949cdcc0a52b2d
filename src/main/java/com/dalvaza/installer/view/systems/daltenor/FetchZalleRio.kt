/*
 * Turns the zalle rio fetch callback into a suspend call. It always issues the request with the
 * current isForceRequest flag and resumes with the listener's AgfProfilesResponse, or with null.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.model.data.AgfProfilesResponse
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun DeviceAndArrayRepo.fetchZalleRioOrNull(
    context: Context
): AgfProfilesResponse? =
    suspendCancellableCoroutine { continuation ->
        fetchZalleRio(
            context = context,
            isForceRequest = isForceRequest,
            callCompleteListener = ZalleRioListener(continuation)
        )
    }
