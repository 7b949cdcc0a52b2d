package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus
import com.dalvaza.installer.core.data.envoy.EnchargeRawData
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.math.absoluteValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * This adds one EnchargePowerStatus per serial number to a shared list, then resumes the waiting
 * coroutine with the call's success flag.
 */
internal class EnchargeStatusCompleteListener(
    private val scope: CoroutineScope,
    private val enchargePowerStatusList: ArrayList<EnchargePowerStatus>,
    private val serialNumber: String,
    private val repo: LiveStatusRepo,
    private val context: Context,
    private val continuation: Continuation<Boolean>
) : CallCompleteListener<EnchargeRawData> {
    override fun onComplete(complete: Boolean?, data: EnchargeRawData?) {
        // The lock on scope serialises adds to the shared ArrayList across callbacks. Once the
        // scope is inactive nothing is added, but the continuation is still resumed so the waiting
        // child can finish.
        synchronized(scope) {
            if (scope.isActive) {
                // A missing record gives a null power. The power state is still computed from
                // null, and the magnitude stays null.
                val aggPow = data?.dataRecords?.aggPowKey?.aggPow
                enchargePowerStatusList.add(
                    EnchargePowerStatus(
                        serialNumber,
                        repo.getEnchargePowerState(context, aggPow),
                        aggPow?.absoluteValue
                    )
                )
            }
            // Resuming a continuation twice throws, so each listener must be completed only
            // once.
            continuation.resume(complete == true)
        }
    }
}
