/*
 * Handles the comms kit being unplugged. It first logs a status event, then launches a coroutine
 * in the given scope that starts the required update through UpdateRequiredStartAction. It does
 * not cancel the helper's state collection job.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateState
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommsKitUnpluggedAction(
    private val helper: PreProvisionValidationFlowHelper,
    private val scope: CoroutineScope,
    private val ckuuc: CommsKitUpdateUseCase,
    private val state: CommsKitUpdateState
) : () -> Unit {
    override fun invoke() {
        ActivationLogUtils.logSimpleStatusEvent(
            helper.applicationContext,
            "ck2_header_unplugged"
        )
        // invoke returns without waiting. state must be UpdateRequired, or the cast in execute
        // throws inside this coroutine.
        scope.launch {
            UpdateRequiredStartAction(ckuuc, state).execute()
        }
    }
}
