/*
 * Wraps the callback-based grid profile fetch so a coroutine can suspend until the listener
 * reports, then returns the AgfProfilesResponse it got, or null.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context

import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Fetch Grid Profile in an asynchronous manner.
 */
suspend fun EnvoyDeviceDetailRepo.fetchZalleRioAwaiting(
    scope: CoroutineScope,
    context: Context
): AgfProfilesResponse? =
    suspendCoroutine {
        // This passes the repo's own isForceRequest, so whether the fetch is forced is set on the
        // repo before the call, not by this function's arguments.
        fetchZalleRio(context, isForceRequest, object : CallCompleteListener<AgfProfilesResponse> {
            override fun onComplete(success: Boolean?, data: AgfProfilesResponse?) {
                if (scope.isActive) it.resume(data)
            }
        })
    }
