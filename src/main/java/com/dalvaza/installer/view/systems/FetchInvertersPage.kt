/*
 * Wraps the callback-based getInverterList in a suspend call that fetches one page of active
 * inverters. It resumes with the success flag only, so the inverter list itself is not returned to
 * the caller.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.InverterType
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * i is zero-based and is sent as i + 1. For example, i = 0 requests page 1 of perPageSize
 * inverters.
 */
suspend fun SiteDataRepo.fetchInvertersPage(
    scope: CoroutineScope,
    context: Context,
    systemId: Long,
    i: Int,
    perPageSize: Int
) = suspendCoroutine { c ->
    this.getInverterList(
        context,
        systemId,
        i + 1,
        perPageSize,
        type = InverterType.ACTIVE.text,
        callback = object :
            CallCompleteListener<List<Inverter>?> {
            override fun onComplete(success: Boolean, data: List<Inverter>?) {
                // coroutine can be cancelled, ex,. due to back press
                if (scope.isActive) c.resume(success)
            }
        })
}
