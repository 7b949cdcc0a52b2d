/*
 * Starts a required comms kit update by passing the state's serial number and version to the use
 * case's startUpdate.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateState
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateUseCase

class UpdateRequiredStartAction(
    private val ckuuc: CommsKitUpdateUseCase,
    private val state: CommsKitUpdateState
) {
    suspend fun execute() {
        // The cast throws ClassCastException unless state is UpdateRequired; after it, a smart
        // cast lets the next line read ck2EnvoyVersion.
        val ck2SerialNumber = (state as CommsKitUpdateState.UpdateRequired).ck2SerialNumber
        val ck2EnvoyVersion = state.ck2EnvoyVersion
        ckuuc.startUpdate(
            ck2SerialNumber = ck2SerialNumber,
            ck2EnvoyVersion = ck2EnvoyVersion
        )
    }
}
