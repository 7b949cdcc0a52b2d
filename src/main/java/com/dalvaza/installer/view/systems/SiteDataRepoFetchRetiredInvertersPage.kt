package com.dalvaza.installer.view.systems

import android.content.Context

import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.InverterType
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope

/**
 * Fetches one page of retired inverters and suspends until the listener reports back. The
 * zero-based index i becomes page i + 1, so i = 0 asks for page 1.
 */
internal suspend fun SiteDataRepo.fetchRetiredInvertersPage(scope: CoroutineScope, context: Context, systemId: Long, i: Int, perPageSize: Int): Boolean {
    return suspendCoroutine { suspCont ->
        getInverterList(context, systemId,
            i + 1, perPageSize, InverterType.RETIRED.text
            , object : CallCompleteListener<List<Inverter>> {
                override fun onComplete(status: Boolean, data: List<Inverter>?) {
                    // Only the status is passed on; the page data is dropped here. The listener
                    // must fire exactly once, or the coroutine never resumes or fails on a second
                    // resume.
                    suspCont.resume(status)
                }
            }
        )
    }
}
