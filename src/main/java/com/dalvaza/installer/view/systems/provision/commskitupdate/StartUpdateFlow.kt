/*
 * Runs a comms kit update as three ordered steps: set the ensemble version, send the update to the
 * envoy, then wait until it completes. The first step that returns Left skips the rest, and its
 * UpdateFailed becomes the result.
 */
package com.dalvaza.installer.view.systems.provision.commskitupdate

import arrow.continuations.generic.SuspendedScope
import arrow.core.Either
import arrow.core.right

suspend fun SuspendedScope<Either<CommsKitUpdateState.UpdateFailed, CommsKitUpdateState>>.startUpdateFlow(useCase: CommsKitUpdateUseCase, ck2SerialNumber: String, ck2EnvoyVersion: String): Either<CommsKitUpdateState.UpdateFailed, CommsKitUpdateState> {
    val effect = StartUpdateEffect<CommsKitUpdateState.UpdateFailed, CommsKitUpdateState>(this)

    with(effect) { useCase.setEnsembleVersionTo3Dot0(ck2SerialNumber, ck2EnvoyVersion).bind() }
    with(effect) { useCase.sendCk2UpdateToEnvoy(ck2SerialNumber, ck2EnvoyVersion).bind() }
    with(effect) { useCase.waitUntilCk2UpdateIsComplete(ck2SerialNumber, ck2EnvoyVersion).bind() }

    // This line is reached only if all three steps returned Right.
    return CommsKitUpdateState.UpdateSuccess.right()
}
