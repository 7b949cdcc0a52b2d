/*
 * Wraps the inverter communication callback as a suspend call with no pre-checks. It always issues
 * the request with the repo's isForceRequest flag and resumes with the listener's map, which may
 * be null.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import java.util.HashMap
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun DeviceAndArrayRepo.fetchInverterCommunicationOrNull(
    context: Context
): HashMap<String, Int>? =
    suspendCancellableCoroutine { continuation ->
        fetchInverterCommunication(
            context = context,
            isForceRequest = isForceRequest,
            callCompleteListener = InverterCommunicationListener(continuation)
        )
    }
