/*
 * Requests comms kit provisioning and waits for it. It returns the new serial number, or the first
 * ApiFailed.
 */
package com.dalvaza.installer.view.systems.provision.commskitupdate

import arrow.continuations.generic.SuspendedScope
import arrow.core.Either
import arrow.core.right

suspend fun SuspendedScope<Either<CommsKitUpdateState.ApiFailed, String>>.waitProvisionFlow(useCase: CommsKitUpdateUseCase): Either<CommsKitUpdateState.ApiFailed, String> {
    val effect = WaitProvisionEffect<CommsKitUpdateState.ApiFailed, String>(this)

    // These two calls are not bound, so their results cannot short-circuit the flow.
    useCase.disableEssUpdate()
    useCase.logEvent("ck2_provisioning_request_sent")
    with(effect) { useCase.provisionCommsKit().bind() }
    val ck2SerialNumber = with(effect) { useCase.waitUntilCk2IsProvisioned().bind() }
    return ck2SerialNumber.right()
}
