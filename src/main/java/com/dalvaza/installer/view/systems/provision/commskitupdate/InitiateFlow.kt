/*
 * Works out the next comms kit update state. It reads the kit info, gets a provisioned serial
 * number, fetches that kit's version from the envoy and checks whether an update is needed. Each
 * use case call that returns Either is bound through one shared effect.
 */
package com.dalvaza.installer.view.systems.provision.commskitupdate

import arrow.continuations.generic.SuspendedScope
import arrow.core.Either
import arrow.core.right

suspend fun SuspendedScope<Either<CommsKitUpdateState.ApiFailed, CommsKitUpdateState>>.initiateFlow(useCase: CommsKitUpdateUseCase): Either<CommsKitUpdateState.ApiFailed, CommsKitUpdateState> {
    val effect = InitiateEffect<CommsKitUpdateState.ApiFailed, CommsKitUpdateState>(this)

    // A Left here, or at any later bind, ends the whole function early with that ApiFailed value.
    val (firstSerialNumber, isOldCommsKit2Provisioned) = with(effect) { useCase.getCommsKitInfo().bind() }
    // An already provisioned comms kit with a known serial number is reused; otherwise provision one first
    val ck2SerialNumber = when {
        firstSerialNumber != null && isOldCommsKit2Provisioned -> firstSerialNumber
        else -> with(effect) { useCase.waitUntilCommsKitIsProvisioned().bind() }
    }

    val envoyVersion = with(effect) { useCase.fetchEnvoyCk2Version(ck2SerialNumber).bind() }
    val parsedVersion = envoyVersion.parseEnvoyCk2Version()
    val state = when {
        // The parsed version, not the raw envoy string, drives both the check and the
        // UpdateRequired payload.
        useCase.isCommsKitUpdateRequired(parsedVersion) -> CommsKitUpdateState.UpdateRequired(ck2SerialNumber, parsedVersion)
        else -> CommsKitUpdateState.Complete
    }
    return state.right()
}
