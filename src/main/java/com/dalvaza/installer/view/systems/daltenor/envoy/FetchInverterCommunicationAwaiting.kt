/*
 * Turns the callback-based inverter communication fetch into a suspending call that returns the
 * String-to-Int map the listener receives, or null.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context

import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Fetch inverter communication in an asynchronous manner.
 */
suspend fun EnvoyDeviceDetailRepo.fetchInverterCommunicationAwaiting(
    scope: CoroutineScope,
    context: Context
): HashMap<String, Int>? =
    suspendCoroutine {
        fetchInverterCommunication(context, isForceRequest, object : CallCompleteListener<HashMap<String, Int>> {
            override fun onComplete(success: Boolean?, data: HashMap<String, Int>?) {
                // The success flag is ignored, so data, which may be null, is handed back only
                // while scope is still active.
                if (scope.isActive) it.resume(data)
            }
        })
    }
