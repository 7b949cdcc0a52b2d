/*
 * When invoked, this restarts a failed comms kit update through FailedUpdateStartAction, inside a
 * coroutine launched in the given scope.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateState
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommsKitFailedUpdateAction(
    private val scope: CoroutineScope,
    private val ckuuc: CommsKitUpdateUseCase,
    private val state: CommsKitUpdateState
) : () -> Unit {

    override fun invoke() {
        // invoke returns at once without waiting for the update. state must be UpdateFailed, or
        // the cast in execute throws inside this coroutine.
        scope.launch {
            FailedUpdateStartAction(ckuuc, state).execute()
        }
    }
}
