package com.dalvaza.installer.view.systems

import android.content.Context

import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.InverterType
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Fetches one page of active inverters and suspends until the listener reports back; the
 * counterpart of fetchRetiredInvertersPage for retired ones. Page i + 1 is asked for.
 */
internal suspend fun SiteDataRepo.fetchActiveInvertersPage(context: Context, systemId: Long, i: Int, perPageSize: Int): Boolean {
    return suspendCoroutine { suspCont ->
        getInverterList(context, systemId,
            i + 1, perPageSize, InverterType.ACTIVE.text
            , object : CallCompleteListener<List<Inverter>> {
                override fun onComplete(status: Boolean, data: List<Inverter>?) {
                    suspCont.resume(status)
                }
            }
        )
    }
}
